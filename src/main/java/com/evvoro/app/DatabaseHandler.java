/*
 * Keeps a local SQLite cache of persons and a call-history log behind one lazily created helper
 * shared by the whole process. Person rows are written through upsert, which updates by id and
 * inserts only when no row matched, so repeated writes keep one row per id. The recommendation
 * sync and the DND update each run in a transaction that first resets a flag on every row and then
 * sets it on listed ids, so an exception midway rolls back the whole pass. Reads map cursor rows
 * back to Person and History objects through the text and number column helpers.
 */
package com.evvoro.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's local store "PersonsManager": every person the app has seen (directory rows, friends,
 * call peers) and the call history. Directory membership is kept apart from a person's profile,
 * so caching a friend never adds or removes a directory row.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "PersonsManager";
    /**
     * Raising this number runs onUpgrade, which drops both tables and all their rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String PERSONS = "persons";
    private static final String HISTORY = "history";

    /**
     * Guarded by the synchronized getInstance, so concurrent first calls still build only one
     * helper.
     */
    private static DatabaseHandler instance;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHandler getInstance(Context context) {
        // The application context lets this long-lived helper hold no reference to the Activity or
        // Service that first asked for it.
        if (instance == null) instance = new DatabaseHandler(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the server's person id, not generated here. in_directory and blocked are NOT
        // NULL with default 0 and are never in values(), so a profile upsert leaves them as they
        // were on update and starts them at 0 on insert.
        db.execSQL("CREATE TABLE " + PERSONS + " (id INTEGER PRIMARY KEY, name TEXT, pic TEXT,"
                + " gender TEXT, gender_verified INTEGER, creator INTEGER, rating TEXT, status TEXT,"
                + " city TEXT, search_per TEXT, online TEXT, availability TEXT, active TEXT, vip TEXT,"
                + " country TEXT, video_enabled TEXT, callrate TEXT, score TEXT, avatar_source TEXT,"
                + " face_swap_enabled TEXT, discover_position INTEGER,"
                + " in_directory INTEGER NOT NULL DEFAULT 0, blocked INTEGER NOT NULL DEFAULT 0)");
        // AUTOINCREMENT ids rise with each insert, which is the order getAllHistory reads back.
        db.execSQL("CREATE TABLE " + HISTORY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " pic TEXT, uac TEXT, hours TEXT, minutes TEXT, seconds TEXT, remote TEXT,"
                + " earned TEXT, charges TEXT, ctime TEXT, callid TEXT)");
    }

    /** Both tables only cache server data and local history, so an upgrade starts them afresh. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both drops come before onCreate because its CREATE TABLE statements have no IF NOT
        // EXISTS and would fail on existing tables.
        db.execSQL("DROP TABLE IF EXISTS " + PERSONS);
        db.execSQL("DROP TABLE IF EXISTS " + HISTORY);
        onCreate(db);
    }

    // Persons

    /** Returns null when no row has this id. */
    public Person getPerson(int id) {
        try (Cursor c = getReadableDatabase().query(PERSONS, null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? person(c) : null;
        }
    }

    /** Inserts the person, or updates the profile fields of the stored row. */
    public void addPerson(Person person) {
        upsert(getWritableDatabase(), values(person));
    }

    public void addPersons(List<Person> persons) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list; if any upsert throws, endTransaction rolls back
        // every row of this call.
        db.beginTransaction();
        try {
            for (Person person : persons) upsert(db, values(person));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Makes the directory exactly the given persons, in their discover order. Blocked ids stay out
     * of it; online and active flags come from the id lists. Persons that left the directory stay
     * stored for friends and history.
     */
    public void syncRecommendationPersons(List<Person> persons, List<String> blocked,
                                          List<String> online, List<String> active) {
        // Ids are matched as the exact strings from String.valueOf(get_id()), so an entry "42"
        // marks person 42 but " 42" does not, unlike the blocked list, which is trimmed.
        Set<String> onlineIds = new HashSet<>(online);
        Set<String> activeIds = new HashSet<>(active);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cleared = new ContentValues();
            cleared.put("in_directory", 0);
            cleared.put("blocked", 0);
            // Resetting every row first is what drops persons missing from the new list out of the
            // directory and lifts blocks that are not in the new blocked list.
            db.update(PERSONS, cleared, null, null);
            for (Person person : persons) {
                String id = String.valueOf(person.get_id());
                ContentValues values = values(person);
                // These lookups override whatever online and active values the Person object
                // carried.
                values.put("online", onlineIds.contains(id) ? "1" : "0");
                values.put("active", activeIds.contains(id) ? "1" : "0");
                // in_directory is added here because values() leaves it out for ordinary profile
                // writes.
                values.put("in_directory", 1);
                upsert(db, values);
            }
            ContentValues block = new ContentValues();
            block.put("blocked", 1);
            // Blocks are applied after the upserts, so an id in both lists stays in the directory
            // but flagged, and getDirectoryPersons hides it. An id with no stored row updates
            // nothing and no row is created.
            for (String id : blocked) db.update(PERSONS, block, "id=?", new String[]{id.trim()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies the DND list from the UDP service: listed ids are unavailable and every other person
     * available again. Blocker ids (users who blocked this one) leave the directory until the next
     * recommendation sync.
     */
    public void updateDndStatuses(String[] blocker, String[] dnd) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues available = new ContentValues();
            available.put("availability", "1");
            // Every stored person is reset to available first, so an id that dropped off the DND
            // list becomes available again.
            db.update(PERSONS, available, null, null);
            ContentValues busy = new ContentValues();
            busy.put("availability", "0");
            for (String id : dnd) db.update(PERSONS, busy, "id=?", new String[]{id.trim()});
            ContentValues block = new ContentValues();
            block.put("blocked", 1);
            // Only the blocked flag changes; in_directory stays 1, and the blocked=0 filter in the
            // directory queries is what hides these persons.
            for (String id : blocker) db.update(PERSONS, block, "id=?", new String[]{id.trim()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Directory persons, blocked ones left out, in discover order. */
    public List<Person> getDirectoryPersons() {
        List<Person> persons = new ArrayList<>();
        // Persons sharing a discover_position are ordered by id, so the order is stable across
        // calls.
        try (Cursor c = getReadableDatabase().query(PERSONS, null, "in_directory=1 AND blocked=0",
                null, null, null, "discover_position, id")) {
            while (c.moveToNext()) persons.add(person(c));
        }
        return persons;
    }

    /** Directory persons that are not blocked and not in DND. */
    public int getAvailablePersonsCount() {
        // availability holds text "1" or "0". A person marked "0" by updateDndStatuses is not
        // counted until a later DND update resets it.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + PERSONS
                + " WHERE in_directory=1 AND blocked=0 AND availability=?", new String[]{"1"})) {
            // COUNT(*) always yields one row; the 0 fallback only covers an empty cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * update returns the number of rows changed; 0 means the id is new, so the same values are
     * inserted. Columns absent from values keep their stored content on update.
     */
    private static void upsert(SQLiteDatabase db, ContentValues values) {
        String id = values.getAsString("id");
        if (db.update(PERSONS, values, "id=?", new String[]{id}) == 0) {
            db.insert(PERSONS, null, values);
        }
    }

    /**
     * Booleans become 1 or 0 here, and person() reads them back by comparing with 1.
     */
    private static ContentValues values(Person p) {
        ContentValues v = new ContentValues();
        v.put("id", p.get_id());
        v.put("name", p.get_name());
        v.put("pic", p.get_pic());
        v.put("gender", p.get_gender());
        v.put("gender_verified", p.is_gender_verified() ? 1 : 0);
        v.put("creator", p.is_creator() ? 1 : 0);
        v.put("rating", p.get_rating());
        v.put("status", p.get_status());
        v.put("city", p.get_city());
        v.put("search_per", p.getSearch_per());
        v.put("online", p.get_onlineuser());
        v.put("availability", p.get_availability());
        v.put("active", p.get_active());
        v.put("vip", p.get_vip());
        v.put("country", p.get_country());
        v.put("video_enabled", p.get_video_enabled());
        v.put("callrate", p.get_callrate());
        v.put("score", p.get_Score());
        v.put("avatar_source", p.get_avatar_source());
        v.put("face_swap_enabled", p.get_face_swap_enabled());
        v.put("discover_position", p.get_discover_position());
        return v;
    }

    /**
     * avatar_source and discover_position are set through setters after the object is built.
     */
    private static Person person(Cursor c) {
        Person p = new Person(c.getInt(c.getColumnIndexOrThrow("id")), text(c, "name"),
                text(c, "pic"), text(c, "gender"), number(c, "gender_verified") == 1,
                number(c, "creator") == 1, text(c, "rating"), text(c, "status"), text(c, "city"),
                text(c, "search_per"), text(c, "online"), text(c, "availability"),
                text(c, "active"), text(c, "vip"), text(c, "country"), text(c, "video_enabled"),
                text(c, "callrate"), text(c, "score"), text(c, "face_swap_enabled"));
        p.set_avatar_source(text(c, "avatar_source"));
        p.set_discover_position(number(c, "discover_position"));
        return p;
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow raises IllegalArgumentException if the column is missing.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    // Call history

    public void addHistory(History h) {
        // No id is put, so SQLite assigns the next AUTOINCREMENT value.
        ContentValues v = new ContentValues();
        v.put("name", h.get_name());
        v.put("pic", h.get_pic());
        v.put("uac", h.get_uac());
        v.put("hours", h.get_hours());
        v.put("minutes", h.get_minutes());
        v.put("seconds", h.get_seconds());
        v.put("remote", h.get_remote());
        v.put("earned", h.get_earned());
        v.put("charges", h.get_charges());
        v.put("ctime", h.get_time());
        v.put("callid", h.get_callid());
        getWritableDatabase().insert(HISTORY, null, v);
    }

    /** Oldest call first. */
    public List<History> getAllHistory() {
        List<History> list = new ArrayList<>();
        // Ascending id equals insertion order because AUTOINCREMENT never reuses an id.
        try (Cursor c = getReadableDatabase().query(HISTORY, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                list.add(new History(number(c, "id"), text(c, "name"), text(c, "pic"),
                        text(c, "uac"), text(c, "hours"), text(c, "minutes"), text(c, "seconds"),
                        text(c, "remote"), text(c, "earned"), text(c, "charges"), text(c, "ctime"),
                        text(c, "callid")));
            }
        }
        return list;
    }

    public void deleteallcall() {
        // Deleting rows does not reset the AUTOINCREMENT counter, so later calls get ids above the
        // deleted ones and keep oldest-first order.
        getWritableDatabase().delete(HISTORY, null, null);
    }
}
