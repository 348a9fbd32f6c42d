/*
 * Keeps a per-owner on-device copy of chat messages, thread summaries and sync cursors in one
 * SQLite database, reached through a process-wide singleton. Public methods check or clamp their
 * arguments, then pass the work to recoverable. recoverable runs the work, and when SQLite reports
 * corruption, or a repair is under way, it deletes the database file and runs the work again on a
 * freshly created schema. Reads and writes synchronize on the store's lock object. Every table
 * carries owner_id, so several accounts share one file. Storing a message updates its thread row
 * in the same transaction, and several writers then post a ChatDataChangedEvent on the default
 * EventBus.
 */
package com.evvoro.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

// Local SQLite cache of chat messages, threads and sync cursors, with self-repair on corruption.
public final class ChatLocalStore extends SQLiteOpenHelper {
    /**
     * A unit of database work with no result, for the recoverable overload that returns nothing.
     */
    public interface DatabaseAction { void run(); }
    /**
     * A unit of database work that yields a value. recoverable may execute it a second time, after
     * a repair or when recovery reports the cache readable again, so an implementation must give a
     * correct result when run twice.
     */
    public interface DatabaseOperation<T> { T execute(); }

    private static final String TAG = "ChatLocalStore";

    /**
     * Both recovery paths, deleteOnlyChatCache and the error handler, delete the file that
     * getDatabasePath resolves from this name.
     */
    private static final String DATABASE_NAME = "karma_chat_prod_v1.db";
    /**
     * onUpgrade has one step for each oldVersion below 2, 3 and 4, so raising this number needs a
     * matching step there and the same change in onCreate.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Values of the delivery_state column. A row in the pending or failed state has remote_id 0
     * until the server copy replaces it, and the column itself defaults to DELIVERY_SENT.
     */
    public static final int DELIVERY_PENDING = 0;
    public static final int DELIVERY_SENT = 1;
    public static final int DELIVERY_FAILED = 2;
    /**
     * Page sizes used by the overloads that take no limit.
     */
    private static final int DEFAULT_MESSAGE_LIMIT = 50;
    private static final int DEFAULT_THREAD_LIMIT = 50;
    /**
     * Upper bound for caller limits, which are clamped to 1..10000; a limit of 0 becomes 1 and
     * 20000 becomes 10000.
     */
    private static final int MAX_VISIBLE_ROWS = 10000;
    /**
     * Created once by get and shared by every caller afterwards.
     */
    private static ChatLocalStore instance;
    private final Context appContext;
    /**
     * Monitor held around each read-then-write sequence, such as comparing a cursor before saving
     * it, so that two threads cannot interleave between the read and the write. Java monitors are
     * reentrant, so a locked method may call another method that takes the same lock.
     */
    private final Object lock = new Object();
    /**
     * Runs each time a connection is opened, before onCreate or onUpgrade, and turns foreign key
     * enforcement off for that connection.
     */
    @Override public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(false);
    }

    /**
     * Private so that instances come only from get. The error handler deletes the file when SQLite
     * finds it corrupt, and write-ahead logging is requested for every connection the helper
     * opens.
     */
    private ChatLocalStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION,
                new ChatCacheDatabaseErrorHandler(context));
        appContext = context;
        setWriteAheadLoggingEnabled(true);
    }

    /**
     * The context passed on the first call decides the instance; later calls ignore their argument
     * and return the same store.
     */
    public static synchronized ChatLocalStore get(Context context) {
        if (instance == null) instance = new ChatLocalStore(applicationContext(context));
        return instance;
    }

    /**
     * Falls back to the given context when getApplicationContext returns null, so the store always
     * receives a usable context.
     */
    private static Context applicationContext(Context source) {
        Context applied = source.getApplicationContext();
        return applied != null ? applied : source;
    }

    /**
     * Builds all three tables and their indexes on first open, and again after a recovery has
     * deleted the file. Its result must match what onUpgrade produces for older databases.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chat_messages ("
                + "owner_id TEXT NOT NULL,"
                + "local_id TEXT NOT NULL,"
                + "remote_id INTEGER NOT NULL DEFAULT 0,"
                + "client_id TEXT NOT NULL DEFAULT '',"
                + "event_id INTEGER NOT NULL DEFAULT 0,"
                + "thread_id TEXT NOT NULL,"
                + "sender_id TEXT NOT NULL,"
                + "recipient_id TEXT NOT NULL,"
                + "body TEXT NOT NULL,"
                + "created_at_ms INTEGER NOT NULL,"
                + "delivery_state INTEGER NOT NULL DEFAULT " + DELIVERY_SENT + ","
                + "is_read INTEGER NOT NULL DEFAULT 0,"
                + "PRIMARY KEY(owner_id, local_id))");
        // Partial unique index: each server message id appears at most once per owner. Rows with
        // remote_id 0 are exempt, so any number of pending messages can coexist. Together with
        // CONFLICT_REPLACE in insertMessage, a conflict on this index replaces the older row.
        db.execSQL("CREATE UNIQUE INDEX chat_messages_remote_uniq "
                + "ON chat_messages(owner_id, remote_id) WHERE remote_id > 0");
        // A non-empty client id identifies at most one row per owner and sender. Empty client ids
        // are exempt.
        db.execSQL("CREATE UNIQUE INDEX chat_messages_client_uniq "
                + "ON chat_messages(owner_id, sender_id, client_id) WHERE client_id <> ''");
        // Matches the owner, thread and time order that recentMessagesLocked sorts by.
        db.execSQL("CREATE INDEX chat_messages_thread_order_idx "
                + "ON chat_messages(owner_id, thread_id, created_at_ms, remote_id)");
        // Serves the MIN and MAX remote_id lookups per thread.
        db.execSQL("CREATE INDEX chat_messages_thread_remote_idx "
                + "ON chat_messages(owner_id, thread_id, remote_id)");
        db.execSQL("CREATE INDEX chat_messages_event_idx "
                + "ON chat_messages(owner_id, event_id)");

        // One summary row per owner and thread. history_has_more defaults to 1, so a thread with
        // no recorded history page counts as having older messages.
        db.execSQL("CREATE TABLE chat_threads ("
                + "owner_id TEXT NOT NULL,"
                + "thread_id TEXT NOT NULL,"
                + "peer_id TEXT NOT NULL,"
                + "peer_name TEXT NOT NULL DEFAULT 'Anonymous',"
                + "peer_pic TEXT NOT NULL DEFAULT '',"
                + "last_message_id INTEGER NOT NULL DEFAULT 0,"
                + "last_message_text TEXT NOT NULL DEFAULT '',"
                + "last_message_sender_id TEXT NOT NULL DEFAULT '',"
                + "last_message_at_ms INTEGER NOT NULL DEFAULT 0,"
                + "unread_count INTEGER NOT NULL DEFAULT 0,"
                + "last_read_message_id INTEGER NOT NULL DEFAULT 0,"
                + "history_initialized INTEGER NOT NULL DEFAULT 0,"
                + "history_has_more INTEGER NOT NULL DEFAULT 1,"
                + "oldest_remote_id INTEGER NOT NULL DEFAULT 0,"
                + "PRIMARY KEY(owner_id, thread_id))");
        // Matches the order that recentThreadsLocked sorts by.
        db.execSQL("CREATE INDEX chat_threads_recent_idx "
                + "ON chat_threads(owner_id, last_message_at_ms DESC, last_message_id DESC)");
        // Allows only one thread row per owner and peer. A conflict here is ignored by the
        // CONFLICT_IGNORE inserts, but makes insertOrThrow in updateThreadForMessage throw.
        db.execSQL("CREATE UNIQUE INDEX chat_threads_peer_uniq "
                + "ON chat_threads(owner_id, peer_id)");

        // One cursor row per owner. A missing row reads as all defaults through the fallbacks
        // passed to queryLong.
        db.execSQL("CREATE TABLE chat_sync_state ("
                + "owner_id TEXT PRIMARY KEY,"
                + "initialized INTEGER NOT NULL DEFAULT 0,"
                + "last_event_id INTEGER NOT NULL DEFAULT 0,"
                + "last_realtime_event_id INTEGER NOT NULL DEFAULT 0,"
                + "thread_pages_initialized INTEGER NOT NULL DEFAULT 0,"
                + "thread_pages_has_more INTEGER NOT NULL DEFAULT 1,"
                + "thread_before_message_id INTEGER NOT NULL DEFAULT 0,"
                + "thread_before_membership_id INTEGER NOT NULL DEFAULT 0,"
                + "updated_at_ms INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * Steps add up. A version 1 database runs all three steps, while a version 3 database runs
     * only the version 4 step.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // The added columns use the same defaults as onCreate, so upgraded and fresh databases
            // behave alike.
            db.execSQL("ALTER TABLE chat_sync_state ADD COLUMN thread_pages_initialized INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE chat_sync_state ADD COLUMN thread_pages_has_more INTEGER NOT NULL DEFAULT 1");
            db.execSQL("ALTER TABLE chat_sync_state ADD COLUMN thread_before_message_id INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE chat_sync_state ADD COLUMN thread_before_membership_id INTEGER NOT NULL DEFAULT 0");
        }
        if (oldVersion < 3) {
            // IF NOT EXISTS lets the step run even when the index is already there.
            db.execSQL("CREATE INDEX IF NOT EXISTS chat_messages_thread_remote_idx "
                    + "ON chat_messages(owner_id, thread_id, remote_id)");
        }
        if (oldVersion < 4) {
            // The index is dropped and built again so that it ends up with the same partial WHERE
            // clause that onCreate uses.
            db.execSQL("DROP INDEX IF EXISTS chat_messages_client_uniq");
            db.execSQL("CREATE UNIQUE INDEX chat_messages_client_uniq "
                    + "ON chat_messages(owner_id, sender_id, client_id) WHERE client_id <> ''");
        }
    }

    /**
     * Creates the thread row only if it is missing. An existing row keeps its picture, and its name
     * unless that is still the default; blank hints become the defaults.
     */
    public void ensureThread(String owner, String peer, String name, String pic) {
        // Unusable ids return at once. No row is written and no event is posted.
        if (!ChatPaths.isUsableUserId(owner) || !ChatPaths.isUsableUserId(peer)) return;
        String threadId = ChatPaths.threadId(owner, peer);
        // No change event is posted after this write.
        recoverable(new ChatTask(this, owner, peer, threadId, name, pic));
    }

    /**
     * Caller supplies the thread id already derived from owner and peer. The insert and the
     * follow-up update run under the store lock, but not in a transaction.
     */
    static void ensureThread(ChatLocalStore store, String owner, String peer, String threadId,
                             String name, String pic) {
        synchronized (store.lock) {
            ContentValues values = new ContentValues();
            values.put("owner_id", owner);
            values.put("thread_id", threadId);
            values.put("peer_id", peer);
            values.put("peer_name", clean(name, "Anonymous"));
            values.put("peer_pic", clean(pic, ""));
            // CONFLICT_IGNORE leaves any existing row untouched, whether the clash is on the
            // primary key or on the peer index, so its last-message fields and picture survive.
            store.getWritableDatabase().insertWithOnConflict("chat_threads", null,
                    values, SQLiteDatabase.CONFLICT_IGNORE);
            // Matches only while the stored name is still the default. If the hint was blank too,
            // this writes 'Anonymous' over 'Anonymous', which changes nothing.
            ContentValues named = new ContentValues();
            named.put("peer_name", values.getAsString("peer_name"));
            store.getWritableDatabase().update("chat_threads", named,
                    "owner_id=? AND thread_id=? AND peer_name=?", new String[]{owner, threadId, "Anonymous"});
        }
    }

    /**
     * thread must be non-null. Its peerId must be a usable id, otherwise nothing is stored.
     */
    public void saveThreadSummary(String owner, ChatThreadSummary thread) {
        if (!ChatPaths.isUsableUserId(owner) || !ChatPaths.isUsableUserId(thread.peerId)) return;
        recoverable(new KarmaTaskCallback(this, owner, thread, 1));
        notifyChanged(owner, thread.threadId);
    }

    /**
     * Merges a server-side thread summary into the stored row. Names and pictures are always
     * written; last-message fields only if the summary is at least as recent.
     */
    static void saveThreadSummaryLocked(ChatLocalStore store, String owner, ChatThreadSummary thread) {
        synchronized (store.lock) {
            SQLiteDatabase db = store.getWritableDatabase();
            // Reads the stored last-message position and read cursor first, so the merge below can
            // compare against them.
            Cursor cursor = db.query("chat_threads",
                    new String[]{"last_message_id", "last_message_at_ms", "last_read_message_id"},
                    "owner_id=? AND thread_id=?", new String[]{owner, thread.threadId},
                    null, null, null);
            boolean exists;
            long existingLastId = 0L;
            long existingLastAt = 0L;
            long existingLastRead = 0L;
            try {
                exists = cursor.moveToFirst();
                if (exists) {
                    existingLastId = cursor.getLong(0);
                    existingLastAt = cursor.getLong(1);
                    existingLastRead = cursor.getLong(2);
                }
            } finally {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put("owner_id", owner);
            values.put("thread_id", thread.threadId);
            values.put("peer_id", thread.peerId);
            values.put("peer_name", clean(thread.peerName, "Anonymous"));
            values.put("peer_pic", clean(thread.peerPic, ""));
            // The summary wins on a later timestamp, or on the same timestamp with an id that is
            // not smaller. For a stored pair (1000 ms, id 7), a summary with (1000, 7) replaces
            // it, while (1000, 6) and (999, 9) leave it. unread_count is taken only together with
            // these fields.
            if (!exists || thread.lastMessageAtMs > existingLastAt
                    || (thread.lastMessageAtMs == existingLastAt
                    && thread.lastMessageId >= existingLastId)) {
                values.put("last_message_id", Math.max(0L, thread.lastMessageId));
                values.put("last_message_text", clean(thread.lastMessageText, ""));
                values.put("last_message_sender_id", clean(thread.lastMessageSenderId, ""));
                values.put("last_message_at_ms", Math.max(0L, thread.lastMessageAtMs));
                values.put("unread_count", Math.max(0, thread.unreadCount));
            }
            // The read cursor never moves backwards.
            values.put("last_read_message_id",
                    Math.max(existingLastRead, Math.max(0L, thread.lastReadMessageId)));
            // The insert creates a missing row and is ignored for an existing one; the update then
            // writes the same values in both cases. Unlike updateThreadForMessage, a blank name in
            // the summary writes 'Anonymous' over a stored name.
            db.insertWithOnConflict("chat_threads", null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            db.update("chat_threads", values, "owner_id=? AND thread_id=?",
                    new String[]{owner, thread.threadId});
        }
    }

    /**
     * The local id is "local-" plus the client id, so saving the same client id again replaces the
     * earlier pending row. For client id "c1", positiveLong("local-c1") is 0, so the row is stored
     * with remote_id 0 and local_id "local-c1".
     */
    public void putPendingMessage(String owner, String peer, String name, String pic,
                                  String clientId, String text, long createdAtMs) {
        ChatMessage message = new ChatMessage("local-" + clientId, ChatPaths.threadId(owner, peer),
                owner, peer, text, createdAtMs, false, null);
        message.clientMessageId = clientId;
        message.deliveryState = DELIVERY_PENDING;
        recoverable(new ChatTask(this, owner, message, peer, name, pic));
        notifyChanged(owner, message.threadId);
    }

    /**
     * Takes the store lock, then delegates to the private transaction below.
     */
    static void putPendingMessage(ChatLocalStore store, String owner, ChatMessage message,
                                  String peer, String name, String pic) {
        synchronized (store.lock) {
            store.putPendingMessageLocked(owner, message, peer, name, pic);
        }
    }

    /**
     * Returns true only if no row with this server id was stored before. A non-positive id, or
     * text that ChatTextValidator rejects, returns false with nothing written and no event posted.
     * The message object is changed in place: its delivery state, event id and read flag.
     */
    public boolean upsertRemoteMessage(String owner, ChatMessage message, long eventId,
                                       String peerNameHint, String peerPicHint, boolean incrementUnread) {
        long remote = positiveLong(message.messageId);
        if (remote <= 0 || !ChatTextValidator.isValidMessage(message.text)) return false;
        message.deliveryState = DELIVERY_SENT;
        message.eventId = eventId;
        // The peer is whichever party is not the owner.
        String peer = owner.equals(message.senderId) ? message.receiverId : message.senderId;
        boolean changed = recoverable(() -> {
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    // Looks up an earlier copy before inserting, because the insert replaces that
                    // row and would lose its event id and read flag.
                    ExistingMessageState existing = remoteMessageState(db,
                            owner, remote);
                    boolean inserted = existing == null;
                    boolean clearedOutgoing = false;
                    // When the owner sent the message with a client id, the optimistic pending row
                    // (remote_id 0) is deleted, so the server copy takes its place.
                    // clearedOutgoing then forces the thread to show this message as its latest.
                    if (owner.equals(message.senderId) && message.clientMessageId != null
                            && !message.clientMessageId.trim().isEmpty()) {
                        clearedOutgoing = db.delete("chat_messages",
                                "owner_id=? AND sender_id=? AND client_id=? AND remote_id=0",
                                new String[]{owner, message.senderId,
                                        message.clientMessageId.trim()}) > 0;
                    }
                    // A re-delivery never lowers the stored event id and never clears a read flag.
                    // A stored event id of 40 redelivered with 35 stays 40.
                    long stableEvent = eventId;
                    if (existing != null) {
                        stableEvent = Math.max(stableEvent, existing.eventId);
                        message.read = message.read || existing.read;
                    }
                    message.eventId = stableEvent;
                    insertMessage(db, owner, message, stableEvent);
                    // Unread grows only for a first insert, when the caller asks for it and the
                    // owner is the recipient, so a duplicate delivery is not counted twice.
                    updateThreadForMessage(db, owner, peer, peerNameHint, peerPicHint,
                            message, inserted && incrementUnread && owner.equals(message.receiverId),
                            clearedOutgoing);
                    db.setTransactionSuccessful();
                    return inserted;
                } finally {
                    db.endTransaction();
                }
            }
        });
        // Posted whenever the operation returns, including for a duplicate that returned false.
        notifyChanged(owner, message.threadId);
        return changed;
    }

    /**
     * No change event is posted for this write.
     */
    public void markHistoryPage(String owner, String thread, boolean hasMore) {
        recoverable(new ChatDatabaseActionHandler(this, hasMore, owner, thread));
    }

    /**
     * Records that a history page was loaded, whether older pages remain, and the smallest stored
     * server id of the thread, which is 0 when the thread holds only pending rows or none. Only an
     * existing thread row is updated.
     */
    static void markHistoryPageLocked(ChatLocalStore store, boolean hasMore, String owner, String thread) {
        synchronized (store.lock) {
            ContentValues values = new ContentValues();
            values.put("history_initialized", 1);
            values.put("history_has_more", hasMore ? 1 : 0);
            // oldestRemoteMessageId takes the same lock again, which is allowed because Java
            // monitors are reentrant.
            values.put("oldest_remote_id", store.oldestRemoteMessageId(owner, thread));
            store.getWritableDatabase().update("chat_threads", values,
                    "owner_id=? AND thread_id=?", new String[]{owner, thread});
        }
    }

    public List<ChatMessage> recentMessages(String owner, String thread) {
        return recentMessages(owner, thread, DEFAULT_MESSAGE_LIMIT);
    }

    public List<ChatMessage> recentMessages(String owner, String thread, int limit) {
        final int safeLimit = Math.max(1, Math.min(MAX_VISIBLE_ROWS, limit));
        return recoverable((DatabaseOperation<List<ChatMessage>>) new BuddyProfileTask(safeLimit, this, owner, thread));
    }

    /**
     * The inner query picks the newest rows by time, then server id, then local id. The outer
     * query reverses them to oldest first. With 120 stored rows and a limit of 50, the 50 newest
     * come back in ascending order. At equal timestamps, a pending row (remote_id 0) sorts before
     * a server row.
     */
    static List<ChatMessage> recentMessagesLocked(int safeLimit, ChatLocalStore store, String owner, String thread) {
        List<ChatMessage> result = new ArrayList<>();
        synchronized (store.lock) {
            Cursor cursor = store.getReadableDatabase().rawQuery(
                    "SELECT * FROM (SELECT * FROM chat_messages "
                            + "WHERE owner_id=? AND thread_id=? "
                            + "ORDER BY created_at_ms DESC, remote_id DESC, local_id DESC "
                            + "LIMIT ?) ORDER BY created_at_ms ASC, remote_id ASC, local_id ASC",
                    new String[]{owner, thread, String.valueOf(safeLimit)});
            try {
                while (cursor.moveToNext()) result.add(store.messageFromCursor(cursor));
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Uses the default limit of 50 threads.
     */
    public List<ChatThreadSummary> recentThreads(String owner) {
        return recentThreads(owner, DEFAULT_THREAD_LIMIT);
    }

    public List<ChatThreadSummary> recentThreads(String owner, int limit) {
        final int safeLimit = Math.max(1, Math.min(MAX_VISIBLE_ROWS, limit));
        return recoverable((DatabaseOperation<List<ChatThreadSummary>>) new ChatOperationCallback(this, owner, safeLimit));
    }

    /**
     * Lists only threads whose last_message_id is positive, that is, threads with at least one
     * server message recorded. Threads made only by ensureThread, or holding only pending
     * messages, stay hidden.
     */
    static List<ChatThreadSummary> recentThreadsLocked(ChatLocalStore store, String owner, int safeLimit) {
        List<ChatThreadSummary> result = new ArrayList<>();
        synchronized (store.lock) {
            Cursor cursor = store.getReadableDatabase().query("chat_threads", null,
                    "owner_id=? AND last_message_id>0", new String[]{owner},
                    null, null, "last_message_at_ms DESC, last_message_id DESC",
                    String.valueOf(safeLimit));
            try {
                while (cursor.moveToNext()) {
                    String thread = string(cursor, "thread_id");
                    String peer = string(cursor, "peer_id");
                    String name = string(cursor, "peer_name");
                    String pic = string(cursor, "peer_pic");
                    String lastText = string(cursor, "last_message_text");
                    String lastSender = string(cursor, "last_message_sender_id");
                    long lastAt = number(cursor, "last_message_at_ms");
                    long lastRead = number(cursor, "last_read_message_id");
                    int unread = (int) number(cursor, "unread_count");
                    ChatThreadSummary summary =
                            new ChatThreadSummary(thread, peer, name, pic,
                            lastText, lastSender, lastAt, lastRead, unread);
                    // last_message_id is not a constructor argument, so it is set on the summary
                    // after construction.
                    summary.lastMessageId = number(cursor, "last_message_id");
                    summary.lastReadMessageId = number(cursor, "last_read_message_id");
                    result.add(summary);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sets both cursors to appliedEventId without comparing, so this can also lower them.
     */
    public void initializeSync(String owner, long appliedEventId) {
        recoverable(new ChatStoreTask(this, owner, appliedEventId, ChatStoreTask.KIND_INITIALIZE_COUNTER));
    }

    static void initializeSync(ChatLocalStore store, String owner, long appliedEventId) {
        synchronized (store.lock) {
            store.saveSyncState(owner, true, appliedEventId, appliedEventId);
        }
    }

    /**
     * A missing row reads as 0, which means not initialized.
     */
    public boolean syncInitialized(String owner) {
        synchronized (lock) {
            return queryLong("SELECT initialized FROM chat_sync_state WHERE owner_id=?", new String[]{owner}, 0L) == 1L;
        }
    }

    /**
     * Forward-only update of the sync cursor, handed to recoverable.
     */
    public void advanceEventCursor(String owner, long eventId) {
        recoverable(new ChatStoreTask(this, owner, eventId, 2));
    }

    /**
     * The repair branch returns before any comparison. Opening the database recreates its tables
     * through onCreate when the file has been deleted.
     */
    static void advanceEventCursor(ChatLocalStore store, String owner, long eventId) {
        synchronized (store.lock) {
            if (ChatCacheRecovery.isRepairing(store.appContext)) {
                // While the cache is being rebuilt only reopen the database.
                store.getWritableDatabase();
                return;
            }
            // Only a larger id moves the cursor. With 100 stored, 90 is ignored and 101 is saved.
            // A missing row reads as 0, so the first positive id creates it.
            if (eventId <= store.queryLong("SELECT last_event_id FROM chat_sync_state WHERE owner_id=?",
                    new String[]{owner}, 0L)) {
                return;
            }
            // Re-reads the realtime cursor and writes it back unchanged, since saveSyncState
            // writes both cursors together.
            store.saveSyncState(owner, true, eventId,
                    store.queryLong("SELECT last_realtime_event_id FROM chat_sync_state WHERE owner_id=?",
                            new String[]{owner}, 0L));
        }
    }

    /**
     * Returns 0 when the owner has no sync row.
     */
    public long lastEventId(String owner) {
        synchronized (lock) {
            return queryLong("SELECT last_event_id FROM chat_sync_state WHERE owner_id=?", new String[]{owner}, 0L);
        }
    }

    public void advanceRealtimeCursor(String owner, long eventId) {
        recoverable(new ChatStoreTask(this, owner, eventId, ChatStoreTask.KIND_UPDATE_LAST_RESPONSE));
    }

    /**
     * Same rules as advanceEventCursor, applied to the realtime cursor, and the sync cursor is
     * kept unchanged.
     */
    static void advanceRealtimeCursor(ChatLocalStore store, String owner, long eventId) {
        synchronized (store.lock) {
            if (ChatCacheRecovery.isRepairing(store.appContext)) {
                // While the cache is being rebuilt only reopen the database.
                store.getWritableDatabase();
                return;
            }
            if (eventId <= store.queryLong("SELECT last_realtime_event_id FROM chat_sync_state WHERE owner_id=?",
                    new String[]{owner}, 0L)) {
                return;
            }
            store.saveSyncState(owner, true,
                    store.queryLong("SELECT last_event_id FROM chat_sync_state WHERE owner_id=?",
                            new String[]{owner}, 0L), eventId);
        }
    }

    public void alignRealtimeCursorToSync(String owner) {
        recoverable(new ChatStoreAction(this, owner, 1));
    }

    /**
     * Raises the realtime cursor to the sync cursor when it lags behind, and never lowers it. Sync
     * 120 with realtime 100 gives 120 for both. A realtime value of 130 is left alone.
     */
    static void alignRealtimeCursorToSyncLocked(ChatLocalStore store, String owner) {
        synchronized (store.lock) {
            if (ChatCacheRecovery.isRepairing(store.appContext)) {
                // While the cache is being rebuilt only reopen the database.
                store.getWritableDatabase();
                return;
            }
            long synced = store.queryLong("SELECT last_event_id FROM chat_sync_state WHERE owner_id=?",
                    new String[]{owner}, 0L);
            if (synced <= store.queryLong("SELECT last_realtime_event_id FROM chat_sync_state WHERE owner_id=?",
                    new String[]{owner}, 0L)) {
                return;
            }
            store.saveSyncState(owner, true, synced, synced);
        }
    }

    public long lastRealtimeEventId(String owner) {
        synchronized (lock) {
            return queryLong("SELECT last_realtime_event_id FROM chat_sync_state WHERE owner_id=?", new String[]{owner}, 0L);
        }
    }

    public boolean threadPagesInitialized(String owner) {
        synchronized (lock) {
            return queryLong("SELECT thread_pages_initialized FROM chat_sync_state WHERE owner_id=?", new String[]{owner}, 0L) == 1L;
        }
    }

    /**
     * Records the thread-list paging position. When hasMore is false, both "before" ids are reset
     * to 0. Negative ids are stored as 0.
     */
    public void markThreadPage(String owner, boolean hasMore, long beforeMessageId,
                               long beforeMembershipId) {
        recoverable(() -> {
            synchronized (lock) {
                ContentValues sync = new ContentValues();
                sync.put("owner_id", owner);
                // Makes sure a row exists, so that the update below always has a row to change.
                getWritableDatabase().insertWithOnConflict("chat_sync_state", null,
                        sync, SQLiteDatabase.CONFLICT_IGNORE);
                ContentValues values = new ContentValues();
                values.put("thread_pages_initialized", 1);
                values.put("thread_pages_has_more", hasMore ? 1 : 0);
                values.put("thread_before_message_id", hasMore ? Math.max(0, beforeMessageId) : 0L);
                values.put("thread_before_membership_id", hasMore ? Math.max(0, beforeMembershipId) : 0L);
                values.put("updated_at_ms", System.currentTimeMillis());
                getWritableDatabase().update("chat_sync_state", values, "owner_id=?", new String[]{owner});
            }
        });
        // An empty thread id in the event means owner-wide data changed.
        notifyChanged(owner, "");
    }

    /**
     * Defaults to true when there is no row, so an owner never paged is treated as having more
     * pages.
     */
    public boolean threadPagesHaveMore(String owner) {
        synchronized (lock) {
            return queryLong("SELECT thread_pages_has_more FROM chat_sync_state WHERE owner_id=?", new String[]{owner}, 1L) == 1L;
        }
    }

    /**
     * Returns 0 when no row exists or no page is pending.
     */
    public long threadPageBeforeMessageId(String owner) {
        synchronized (lock) {
            return queryLong("SELECT thread_before_message_id FROM chat_sync_state WHERE owner_id=?", new String[]{owner}, 0L);
        }
    }

    public long threadPageBeforeMembershipId(String owner) {
        synchronized (lock) {
            return queryLong("SELECT thread_before_membership_id FROM chat_sync_state WHERE owner_id=?", new String[]{owner}, 0L);
        }
    }

    /**
     * Shortcut for markPendingState with DELIVERY_FAILED.
     */
    public void markPendingFailed(String owner, String clientId) {
        markPendingState(owner, clientId, DELIVERY_FAILED);
    }

    public boolean historyInitialized(String owner, String thread) {
        synchronized (lock) {
            return queryLong("SELECT history_initialized FROM chat_threads WHERE owner_id=? AND thread_id=?", new String[]{owner, thread}, 0L) == 1L;
        }
    }

    /**
     * Defaults to true for an unknown thread.
     */
    public boolean historyHasMore(String owner, String thread) {
        synchronized (lock) {
            return queryLong("SELECT history_has_more FROM chat_threads WHERE owner_id=? AND thread_id=?", new String[]{owner, thread}, 1L) == 1L;
        }
    }

    /**
     * Uses the same filter as recentThreadsLocked, so the count matches the threads that can be
     * listed. It is capped to fit an int.
     */
    public int threadCount(String owner) {
        synchronized (lock) {
            return (int) Math.min(Integer.MAX_VALUE,
                    queryLong("SELECT COUNT(*) FROM chat_threads WHERE owner_id=? AND last_message_id>0",
                            new String[]{owner}, 0L));
        }
    }

    /**
     * Counts pending and failed rows as well as server rows.
     */
    public int messageCount(String owner, String thread) {
        synchronized (lock) {
            return (int) Math.min(Integer.MAX_VALUE,
                    queryLong("SELECT COUNT(*) FROM chat_messages WHERE owner_id=? AND thread_id=?",
                            new String[]{owner, thread}, 0L));
        }
    }

    /**
     * MIN over no rows gives NULL, which readLong turns into the fallback 0.
     */
    public long oldestRemoteMessageId(String owner, String thread) {
        synchronized (lock) {
            return queryLong("SELECT MIN(remote_id) FROM chat_messages WHERE owner_id=? AND thread_id=? AND remote_id>0", new String[]{owner, thread}, 0L);
        }
    }

    public long latestRemoteMessageId(String owner, String thread) {
        synchronized (lock) {
            return queryLong("SELECT MAX(remote_id) FROM chat_messages WHERE owner_id=? AND thread_id=? AND remote_id>0", new String[]{owner, thread}, 0L);
        }
    }

    /**
     * Posts a change event for the thread after the write.
     */
    public void markThreadRead(String owner, String thread, long lastReadMessageId) {
        recoverable((DatabaseAction) new ChatStoreTask2(lastReadMessageId, this, owner, thread));
        notifyChanged(owner, thread);
    }

    /**
     * Clears the unread count and writes the given read id as is, so unlike saveThreadSummary a
     * smaller id lowers the cursor. Only an existing thread row is changed.
     */
    static void markThreadReadLocked(long lastReadMessageId, ChatLocalStore store, String owner, String thread) {
        synchronized (store.lock) {
            SQLiteDatabase db = store.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("unread_count", 0);
                values.put("last_read_message_id", Math.max(0L, lastReadMessageId));
                db.update("chat_threads", values, "owner_id=? AND thread_id=?",
                        new String[]{owner, thread});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Posts a change event for the thread after the write.
     */
    public void applyPeerReceipt(String owner, String thread, long lastDeliveredMessageId) {
        recoverable((DatabaseAction) new ChatStoreTask2(this, owner, thread, lastDeliveredMessageId, 0));
        notifyChanged(owner, thread);
    }

    /**
     * Flags the owner's own server messages up to the given id as read. With 42, rows with
     * remote_id 1 to 42 sent by the owner get is_read 1, and pending rows are untouched.
     */
    static void applyPeerReceiptLocked(long lastDeliveredMessageId, ChatLocalStore store, String owner, String thread) {
        synchronized (store.lock) {
            ContentValues values = new ContentValues();
            values.put("is_read", 1);
            store.getWritableDatabase().update("chat_messages", values,
                    "owner_id=? AND thread_id=? AND sender_id=? AND remote_id>0 AND remote_id<=?",
                    new String[]{owner, thread, owner, String.valueOf(lastDeliveredMessageId)});
        }
    }

    /**
     * Any state other than DELIVERY_PENDING becomes DELIVERY_FAILED, so passing DELIVERY_SENT
     * stores FAILED.
     */
    public void markPendingState(String owner, String clientId, int state) {
        int safeState = state == DELIVERY_PENDING ? DELIVERY_PENDING : DELIVERY_FAILED;
        recoverable((DatabaseAction) new BuddyProfileTask(safeState, this, owner, clientId));
        notifyChanged(owner, "");
    }

    /**
     * Touches only the owner's own rows that are still unsent (remote_id 0), so a message already
     * confirmed by the server keeps its state.
     */
    static void markPendingStateLocked(int safeState, ChatLocalStore store, String owner, String clientId) {
        synchronized (store.lock) {
            ContentValues values = new ContentValues();
            values.put("delivery_state", safeState);
            store.getWritableDatabase().update("chat_messages", values,
                    "owner_id=? AND sender_id=? AND client_id=? AND remote_id=0",
                    new String[]{owner, owner, clientId});
        }
    }

    public void deleteThread(String owner, String thread) {
        recoverable(new KarmaTaskCallback(this, owner, thread, 5));
        notifyChanged(owner, thread);
    }

    /**
     * Both deletes run in one transaction, so messages and their summary go together or not at
     * all.
     */
    static void deleteThreadLocked(ChatLocalStore store, String owner, String thread) {
        synchronized (store.lock) {
            SQLiteDatabase db = store.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("chat_messages", "owner_id=? AND thread_id=?", new String[]{owner, thread});
                db.delete("chat_threads", "owner_id=? AND thread_id=?", new String[]{owner, thread});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Keeps the owner's sync cursors; only clearAccount removes them.
     */
    public void deleteAllThreads(String owner) {
        recoverable(new ChatStoreAction(this, owner, 2));
        notifyChanged(owner, "");
    }

    static void deleteAllThreadsLocked(ChatLocalStore store, String owner) {
        synchronized (store.lock) {
            SQLiteDatabase db = store.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("chat_messages", "owner_id=?", new String[]{owner});
                db.delete("chat_threads", "owner_id=?", new String[]{owner});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every row for the owner in all three tables. No change event is posted.
     */
    public void clearAccount(String owner) {
        recoverable(new ChatStoreAction(this, owner, 0));
    }

    static void clearAccountLocked(ChatLocalStore store, String owner) {
        synchronized (store.lock) {
            SQLiteDatabase db = store.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("chat_messages", "owner_id=?", new String[]{owner});
                db.delete("chat_threads", "owner_id=?", new String[]{owner});
                db.delete("chat_sync_state", "owner_id=?", new String[]{owner});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Caller must hold the lock. The message is stored with event id 0. Passing true for the last
     * argument forces it to become the thread's latest message whatever its timestamp, and the
     * unread count is never raised for the owner's own send.
     */
    private void putPendingMessageLocked(String owner, ChatMessage message, String peer,
                                                String peerNameHint, String peerPicHint) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertMessage(db, owner, message, 0L);
            updateThreadForMessage(db, owner, peer,
                    peerNameHint, peerPicHint, message, false, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null when the owner has no row with this server id.
     */
    private ExistingMessageState remoteMessageState(SQLiteDatabase db, String owner, long remote) {
        Cursor cursor = db.rawQuery(
                "SELECT event_id, is_read FROM chat_messages WHERE owner_id=? AND remote_id=? LIMIT 1",
                new String[]{owner, String.valueOf(remote)});
        try {
            if (!cursor.moveToFirst()) return null;
            return new ExistingMessageState(cursor.getLong(0), cursor.getInt(1) == 1);
        } finally {
            cursor.close();
        }
    }

    /**
     * Server messages get the local id "r-" plus their id: " 123 " becomes remote 123 and local_id
     * "r-123". Other messages keep their message id as local id. CONFLICT_REPLACE deletes any row
     * that clashes on the primary key or on either unique index before inserting. created_at_ms is
     * at least 1.
     */
    private void insertMessage(SQLiteDatabase db, String owner, ChatMessage message, long eventId) {
        long remote = positiveLong(message.messageId);
        String localId = remote > 0 ? "r-" + remote : message.messageId;
        ContentValues values = new ContentValues();
        values.put("owner_id", owner);
        values.put("local_id", localId);
        values.put("remote_id", remote);
        values.put("client_id", clean(message.clientMessageId, ""));
        values.put("event_id", Math.max(0L, eventId));
        values.put("thread_id", message.threadId);
        values.put("sender_id", message.senderId);
        values.put("recipient_id", message.receiverId);
        values.put("body", ChatTextValidator.normalize(message.text));
        values.put("created_at_ms", Math.max(1L, message.createdAtMs));
        values.put("delivery_state", message.deliveryState);
        values.put("is_read", message.read ? 1 : 0);
        db.insertWithOnConflict("chat_messages", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Caller must hold the lock and an open transaction. Reads the stored last-message position
     * and unread count, decides whether this message is the newest, then inserts or updates the
     * thread row.
     */
    private void updateThreadForMessage(SQLiteDatabase db, String owner, String peer,
                                               String peerNameHint, String peerPicHint,
                                               ChatMessage message, boolean incrementUnread,
                                               boolean preserveReadCursor) {
        long messageId = positiveLong(message.messageId);
        long existingLastAt = 0L;
        long existingLastId = 0L;
        int existingUnread = 0;
        Cursor cursor = db.query("chat_threads", new String[]{"last_message_at_ms",
                        "last_message_id", "unread_count"},
                "owner_id=? AND thread_id=?", new String[]{owner, message.threadId},
                null, null, null);
        boolean exists;
        try {
            exists = cursor.moveToFirst();
            if (exists) {
                existingLastAt = cursor.getLong(0);
                existingLastId = cursor.getLong(1);
                existingUnread = cursor.getInt(2);
            }
        } finally {
            cursor.close();
        }

        // At equal timestamps a pending message (id 0) loses to a stored server id unless the
        // caller forces it.
        boolean newer = preserveReadCursor || message.createdAtMs > existingLastAt
                || (message.createdAtMs == existingLastAt && messageId >= existingLastId);
        ContentValues values = new ContentValues();
        values.put("owner_id", owner);
        values.put("thread_id", message.threadId);
        values.put("peer_id", peer);
        // The default name is no hint: it never replaces a stored name.
        if (!clean(peerNameHint, "Anonymous").equals("Anonymous")) {
            values.put("peer_name", peerNameHint.trim());
        }
        // A blank picture hint leaves the stored picture in place.
        if (peerPicHint != null && !peerPicHint.trim().isEmpty()) {
            values.put("peer_pic", peerPicHint.trim());
        }
        if (newer) {
            // Keeps the highest server id seen. A pending message with id 0 changes the text and
            // time but leaves last_message_id at its previous value, for example 55.
            values.put("last_message_id", Math.max(messageId, existingLastId));
            values.put("last_message_text", ChatTextValidator.normalize(message.text));
            values.put("last_message_sender_id", message.senderId);
            values.put("last_message_at_ms", message.createdAtMs);
        }
        // Based on the count read inside the same transaction, so two increments cannot read the
        // same starting value.
        if (incrementUnread) values.put("unread_count", existingUnread + 1);
        // A new row gets explicit name and picture defaults. insertOrThrow throws if the owner
        // already has a row for this peer under another thread id.
        if (!exists) {
            if (!values.containsKey("peer_name")) values.put("peer_name", "Anonymous");
            if (!values.containsKey("peer_pic")) values.put("peer_pic", "");
            db.insertOrThrow("chat_threads", null, values);
        } else {
            db.update("chat_threads", values, "owner_id=? AND thread_id=?",
                    new String[]{owner, message.threadId});
        }
    }

    /**
     * Columns are read by name, so the column order of SELECT * does not matter. A server row gets
     * its numeric id as message id; any other row gets its local id, such as "local-c1".
     */
    private ChatMessage messageFromCursor(Cursor cursor) {
        long remote = number(cursor, "remote_id");
        ChatMessage message = new ChatMessage(
                remote > 0 ? String.valueOf(remote) : string(cursor, "local_id"),
                string(cursor, "thread_id"), string(cursor, "sender_id"),
                string(cursor, "recipient_id"), string(cursor, "body"),
                number(cursor, "created_at_ms"), false, null);
        message.clientMessageId = string(cursor, "client_id");
        message.eventId = number(cursor, "event_id");
        message.deliveryState = (int) number(cursor, "delivery_state");
        message.read = number(cursor, "is_read") == 1;
        return message;
    }

    /**
     * Caller must hold the lock. Inserts a default row if none exists, then overwrites both
     * cursors, the initialized flag and the timestamp. Negative ids are stored as 0.
     */
    private void saveSyncState(String owner, boolean initialized, long eventId, long realtimeEventId) {
        ContentValues values = new ContentValues();
        values.put("owner_id", owner);
        values.put("initialized", initialized ? 1 : 0);
        values.put("last_event_id", Math.max(0L, eventId));
        values.put("last_realtime_event_id", Math.max(0L, realtimeEventId));
        values.put("updated_at_ms", System.currentTimeMillis());
        ContentValues row = new ContentValues();
        row.put("owner_id", owner);
        getWritableDatabase().insertWithOnConflict("chat_sync_state", null,
                row, SQLiteDatabase.CONFLICT_IGNORE);
        getWritableDatabase().update("chat_sync_state", values, "owner_id=?", new String[]{owner});
    }

    /**
     * Wraps the action so it goes through the generic overload, and discards the result.
     */
    private void recoverable(DatabaseAction action) {
        recoverable(new CallbackDispatcher(action, 1));
    }

    /**
     * Runs the action and returns null, so a result-less action fits the DatabaseOperation shape.
     */
    static Object runAction(DatabaseAction action) {
        action.run();
        return null;
    }

    /**
     * A corruption exception always leads to delete-and-retry. Any other SQLiteException is
     * retried only while a repair is under way, otherwise it is rethrown. When recovery reports
     * the cache readable again, the operation runs a second time and that result is returned.
     */
    private <T> T recoverable(DatabaseOperation<T> operation) {
        try {
            T value = operation.execute();
            if (ChatCacheRecovery.cacheIsReadableAgain(appContext)) return operation.execute();
            return value;
        } catch (SQLiteDatabaseCorruptException databaseDeletedUnderUs) {
            return retryAfterCorruption(operation, databaseDeletedUnderUs);
        } catch (SQLiteException firstError) {
            if (!ChatCacheRecovery.isRepairing(appContext)) throw firstError;
            return retryAfterCorruption(operation, firstError);
        }
    }

    /**
     * Deletes the file only when no repair has started yet, so a further failure during the same
     * repair does not delete the rebuilt file. If the retry fails too, its exception carries the
     * first one as suppressed.
     */
    private <T> T retryAfterCorruption(DatabaseOperation<T> operation, SQLiteException firstError) {
        if (!ChatCacheRecovery.isRepairing(appContext)) {
            ChatCacheRecovery.begin(appContext);
            deleteOnlyChatCache();
        }
        try {
            T value = operation.execute();
            if (ChatCacheRecovery.cacheIsReadableAgain(appContext)) return operation.execute();
            return value;
        } catch (SQLiteException retryError) {
            retryError.addSuppressed(firstError);
            throw retryError;
        }
    }

    /**
     * Closes the helper first, so the next getWritableDatabase opens a new file and runs onCreate.
     * SQLiteDatabase.deleteDatabase also removes the journal, shared-memory and WAL side files.
     */
    private void deleteOnlyChatCache() {
        try { close(); } catch (Throwable ignored) {}
        File database = appContext.getDatabasePath(DATABASE_NAME);
        if (!SQLiteDatabase.deleteDatabase(database)) database.exists();
    }

    /**
     * Single-value read routed through recoverable, so that a corrupt file is repaired before the
     * fallback is used.
     */
    private long queryLong(String sql, String[] args, long fallback) {
        return recoverable((DatabaseOperation<Long>) new ChatStoreTask2(this, sql, args, fallback, 0));
    }

    static Long queryLongOf(ChatLocalStore store, String sql, String[] args, long fallback) {
        return store.readLong(sql, args, fallback);
    }

    /**
     * Returns the fallback when no row comes back or the first column is NULL.
     */
    private Long readLong(String sql, String[] args, long fallback) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : fallback;
        } finally {
            cursor.close();
        }
    }

    /**
     * A missing column or a NULL value reads as 0.
     */
    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : 0L;
    }

    /**
     * A missing column or a NULL value reads as an empty string.
     */
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getString(index) : "";
    }

    /**
     * Null, blank, non-numeric and negative input all give 0: "local-c1" gives 0, "-5" gives 0 and
     * " 42 " gives 42.
     */
    private static long positiveLong(String value) {
        try { return Math.max(0L, Long.parseLong(value == null ? "" : value.trim())); }
        catch (NumberFormatException ignored) { return 0L; }
    }

    /**
     * Null or blank input gives the fallback; anything else is returned trimmed.
     */
    private static String clean(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /**
     * Any Throwable from posting is swallowed, so the database change already made stands even if
     * notification fails.
     */
    private static void notifyChanged(String owner, String thread) {
        try { EventBus.getDefault().post(new Events.ChatDataChangedEvent(owner, thread)); }
        catch (Throwable ignored) {}
    }

    /**
     * Called by SQLite when it finds the file corrupt. Marks a repair as started before closing
     * and deleting the file, so recoverable treats later SQLite errors as part of that repair.
     */
    public static final class ChatCacheDatabaseErrorHandler implements DatabaseErrorHandler {
        private final Context appContext;
        public ChatCacheDatabaseErrorHandler(Context context) {
            appContext = applicationContext(context);
        }
        @Override public void onCorruption(SQLiteDatabase db) {
            ChatCacheRecovery.begin(appContext);
            try {
                if (db != null && db.isOpen()) db.close();
            } catch (Throwable ignored) {}
            File database = appContext.getDatabasePath(DATABASE_NAME);
            if (!SQLiteDatabase.deleteDatabase(database)) {
                database.exists();
            }
        }
    }

    /**
     * Event id and read flag of an already stored server message. upsertRemoteMessage uses them to
     * keep the larger event id and a read flag once set.
     */
    public static final class ExistingMessageState {
        final long eventId;
        final boolean read;
        public ExistingMessageState(long eventId, boolean read) {
            this.eventId = eventId;
            this.read = read;
        }
    }
}
