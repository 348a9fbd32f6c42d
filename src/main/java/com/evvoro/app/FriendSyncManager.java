/*
 * Keeps a per-account set of friend ids in SharedPreferences and reconciles it with a server
 * through a chain of Volley requests. Toggles from setFriend change the local set at once and are
 * also stored in a per-account pending map. A sync cycle then posts the local list once if the
 * account is not yet marked imported, sends pending changes one at a time, and applies the
 * server's friends array over still-pending changes. Static flags guarded by STATE_LOCK let only
 * one cycle start at a time and collapse extra start requests into a single follow-up run. A
 * non-forced sync within 30 seconds of a success is skipped, and callers hear outcomes through
 * sync callbacks and per-toggle operation callbacks handed to MyApplication.runOnMain.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FriendSyncManager {
    /**
     * Snapshot of the signed-in account built by credentials(), which normalizes the id and trims
     * the token before storing them here.
     */
    public static final class Credentials {
        final String userId;
        final String token;
        final boolean loggedOut;

        public Credentials(String userId, String token, boolean loggedOut) {
            this.userId = userId;
            this.token = token;
            this.loggedOut = loggedOut;
        }

        /**
         * Usable for network calls only when not logged out and both id and token are non-empty.
         * An account with an id but logged out still gets local toggles and pending entries; it
         * just cannot sync them yet.
         */
        public boolean isValid() {
            return !loggedOut && !userId.isEmpty() && !token.isEmpty();
        }
    }

    /**
     * The per-account keys below are suffixed with the account id, giving each account its own
     * friend list, pending map and imported flag, while PREF_LEGACY_OWNER and PREF_LEGACY_IDS are
     * single shared keys.
     */
    private static final String PREF_IDS_PREFIX = "friend_ids_v2_";
    private static final String PREF_PENDING_PREFIX = "friend_pending_v2_";
    private static final String PREF_MIGRATED_PREFIX = "friend_legacy_imported_v2_";
    private static final String PREF_LEGACY_OWNER = "friend_legacy_owner_v2";
    private static final String PREF_LEGACY_IDS = "favourite";
    private static final String REQUEST_TAG = "FriendSyncManager";
    private static final String TAG = "FriendSync";

    /**
     * A non-forced sync for the same account is skipped when the last success was less than this
     * long ago and nothing is pending.
     */
    private static final long MIN_SYNC_INTERVAL_MS = 30_000L;
    private static final int REQUEST_TIMEOUT_MS = 8_000;
    /**
     * Guards every mutable static field below and all reads and writes of the friend and pending
     * preferences. Java monitors are reentrant, so helpers that lock again while the caller
     * already holds it do not block.
     */
    private static final Object STATE_LOCK = new Object();
    /**
     * One worker thread for parsing server lists and writing to the database, so those jobs run
     * one after another in submission order, off the network callback thread.
     */
    private static final ExecutorService CACHE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Set when a cycle is started and cleared in finishCycle; a second start while it is set only
     * records syncRequested.
     */
    private static boolean syncInFlight;
    /**
     * Marks that a start arrived during a running cycle; finishCycle turns it into one forced
     * follow-up run unless that cycle ended asking for retry, and clears it either way.
     */
    private static boolean syncRequested;
    /**
     * Elapsed realtime of the last successful cycle, 0 before any; paired with
     * lastSuccessfulSyncUser so a recent success for one account does not count for another.
     */
    private static long lastSuccessfulSyncElapsed;
    private static String lastSuccessfulSyncUser = "";
    /**
     * Waiting sync callbacks tagged with their account; they are answered together when a cycle
     * for that account ends or is found fresh.
     */
    private static final List<ScopedSyncCallback> SYNC_CALLBACKS = new ArrayList<ScopedSyncCallback>();
    /**
     * Operation callbacks grouped by operationKey, for example "42:7:1" for account 42 adding 7;
     * insertion order is kept, so a prefix scan visits keys in registration order.
     */
    private static final Map<String, List<OperationCallback>> OPERATION_CALLBACKS =
            new LinkedHashMap<String, List<OperationCallback>>();

    private FriendSyncManager() {
    }

    /**
     * Outcome given to an OperationCallback: SYNCED after the server accepted the change, PENDING
     * while it stays stored for a later sync, REVERTED when it was refused, superseded or rejected
     * before being stored.
     */
    public enum OperationResult {
        SYNCED,
        PENDING,
        REVERTED
    }

    /**
     * Answers from local preferences only, never the network; an id that normalizes to empty is
     * never a friend. With no signed-in id the shared legacy list is consulted.
     */
    public static boolean isFriend(@Nullable Context context, @Nullable String personId) {
        String normalizedId = FriendStateCodec.normalizeId(personId);
        if (context == null || normalizedId.isEmpty()) return false;
        Credentials credentials = credentials(context);
        return localFriendIds(context, credentials.userId).contains(normalizedId);
    }

    public static LinkedHashSet<String> localFriendIds(@Nullable Context context) {
        if (context == null) return new LinkedHashSet<String>();
        return localFriendIds(context, credentials(context).userId);
    }

    /**
     * Counts a network only if it offers internet and the system has validated it, so a link that
     * is up but not validated reads as offline; any exception from the platform also yields false.
     */
    public static boolean isNetworkAvailable(@Nullable Context context) {
        if (context == null) return false;
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }

            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }

            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork);
            return capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Forced: runs even if a recent sync succeeded. When a cycle is already running, the callback
     * is answered when that running cycle ends, not the follow-up run.
     */
    public static void syncNow(@Nullable Context context, @Nullable SyncCallback callback) {
        startSync(context, true, callback);
    }

    /**
     * Unforced and without a callback: does nothing when the same account synced successfully in
     * the last 30 seconds and has nothing pending.
     */
    public static void syncIfDue(@Nullable Context context) {
        startSync(context, false, null);
    }

    /**
     * Records a friend toggle for the signed-in account and reports it through callback, changing
     * the local set before any network work. Toggling oneself, an empty target, or having no
     * signed-in id is answered with REVERTED and changes nothing.
     */
    public static void setFriend(
            @Nullable Context context,
            @Nullable String targetUserId,
            boolean isFriend,
            @Nullable OperationCallback callback
    ) {
        if (context == null) {
            deliverOperationCallback(callback, OperationResult.REVERTED);
            return;
        }

        Context appContext = context.getApplicationContext();
        String target = FriendStateCodec.normalizeId(targetUserId);
        Credentials credentials = credentials(appContext);
        if (target.isEmpty() || credentials.userId.isEmpty() || target.equals(credentials.userId)) {
            deliverOperationCallback(callback, OperationResult.REVERTED);
            return;
        }

        // Local state changes first so reads reflect the toggle at once. The pending entry records
        // it for the server, and the callback is registered before any delivery below looks it up.
        // Both are written under one lock, so a list merge on the cache thread sees neither or both.
        synchronized (STATE_LOCK) {
            setLocalFriend(appContext, credentials.userId, target, isFriend);
            putPending(appContext, credentials.userId, target, isFriend);
        }
        registerOperationCallback(credentials.userId, target, isFriend, callback);
        // The opposite state for this target is superseded by this toggle, so its callers are
        // answered now rather than waiting for a change that will not be sent on its own.
        deliverRegisteredOperationCallbacks(
                credentials.userId,
                target,
                !isFriend,
                OperationResult.REVERTED
        );

        // Offline or logged out: the toggle stays in preferences and this target's waiters hear
        // PENDING now; the entry remains for a later sync to send.
        if (!credentials.isValid() || !isNetworkAvailable(appContext)) {
            deliverRegisteredOperationCallbacks(
                    credentials.userId,
                    target,
                    isFriend,
                    OperationResult.PENDING
            );
            return;
        }

        // The toggle is picked up either by a running cycle's next flush, since the pending map is
        // re-read each time, or by the run this call starts or queues.
        syncNow(appContext, null);
    }

    /**
     * Decides whether to start, join or skip a cycle. Without valid credentials or network it
     * fails the callback and answers every waiting operation callback of the account with PENDING.
     */
    private static void startSync(
            @Nullable Context context,
            boolean force,
            @Nullable SyncCallback callback
    ) {
        if (context == null) {
            deliverSyncCallback(callback, false);
            return;
        }
        Context appContext = context.getApplicationContext();
        Credentials credentials = credentials(appContext);
        if (!credentials.isValid()) {
            deliverSyncCallback(callback, false);
            notifyPendingCallbacks(credentials.userId, OperationResult.PENDING);
            return;
        }
        if (!isNetworkAvailable(appContext)) {
            deliverSyncCallback(callback, false);
            notifyPendingCallbacks(credentials.userId, OperationResult.PENDING);
            return;
        }

        boolean shouldRun = false;
        boolean alreadyFresh = false;
        synchronized (STATE_LOCK) {
            // The callback is queued before the decision, so a fresh skip, a new cycle or an
            // already running cycle all answer it through deliverSyncCallbacks.
            if (callback != null) {
                SYNC_CALLBACKS.add(new ScopedSyncCallback(credentials.userId, callback));
            }
            // Example: last success at elapsed 100000 ms for the same account, now 120000 ms,
            // nothing pending and not forced gives 20000 < 30000, so the run is skipped and
            // reported as success. Any pending entry or force makes it run.
            boolean hasPending = !pending(appContext, credentials.userId).isEmpty();
            boolean fresh = SystemClock.elapsedRealtime() - lastSuccessfulSyncElapsed
                    < MIN_SYNC_INTERVAL_MS;
            // The lastSuccessfulSyncElapsed > 0 test stops a device whose elapsed clock is still
            // under 30 seconds from counting as fresh before any sync has succeeded.
            alreadyFresh = !force && !hasPending
                    && credentials.userId.equals(lastSuccessfulSyncUser)
                    && lastSuccessfulSyncElapsed > 0L
                    && fresh;
            // Only the caller that finds syncInFlight false starts beginSync; others leave a rerun
            // request, so concurrent starts never launch two request chains.
            if (!alreadyFresh && syncInFlight) {
                syncRequested = true;
            } else if (!alreadyFresh) {
                syncInFlight = true;
                shouldRun = true;
            }
        }
        // Answers every queued callback for this account, not just this caller's.
        if (alreadyFresh) {
            deliverSyncCallbacks(credentials.userId, true);
            return;
        }
        if (shouldRun) {
            beginSync(appContext, credentials);
        }
    }

    /**
     * Chooses a source under the lock: no account id uses the shared legacy list; an existing
     * per-account key wins; otherwise the legacy list is used when it has no owner yet or its
     * owner is this account, and any other account starts empty.
     */
    private static LinkedHashSet<String> localFriendIds(
            @Nullable Context context,
            String userId
    ) {
        synchronized (STATE_LOCK) {
            SharedPreferences preferences = preferences(context);
            if (userId.isEmpty()) {
                return FriendStateCodec.decodeIds(preferences.getString(PREF_LEGACY_IDS, ""));
            }

            String scopedKey = PREF_IDS_PREFIX.concat(userId);
            if (preferences.contains(scopedKey)) {
                return FriendStateCodec.decodeIds(preferences.getString(scopedKey, ""));
            }

            String legacyOwner = FriendStateCodec.normalizeId(
                    preferences.getString(PREF_LEGACY_OWNER, "")
            );
            if (legacyOwner.isEmpty()) {
                // Claiming ownership here means the first account to read without its own key
                // inherits the legacy list, while a different account later gets an empty set
                // instead of that list.
                preferences.edit().putString(PREF_LEGACY_OWNER, userId).apply();
                return FriendStateCodec.decodeIds(preferences.getString(PREF_LEGACY_IDS, ""));
            }
            if (userId.equals(legacyOwner)) {
                return FriendStateCodec.decodeIds(preferences.getString(PREF_LEGACY_IDS, ""));
            }
            return new LinkedHashSet<String>();
        }
    }

    /**
     * Encodes once and commits all keys through one editor, so the per-account and legacy copies
     * change together; apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    private static void writeLocalFriendIds(
            Context context,
            String userId,
            Iterable<String> ids
    ) {
        synchronized (STATE_LOCK) {
            SharedPreferences preferences = preferences(context);
            String encoded = FriendStateCodec.encodeIds(ids);
            SharedPreferences.Editor editor = preferences.edit();
            if (!userId.isEmpty()) {
                editor.putString(PREF_IDS_PREFIX.concat(userId), encoded);
            }

            // Keep the legacy key in sync for the currently authenticated user only.
            String current = credentials(context).userId;
            if (userId.isEmpty() || userId.equals(current)) {
                editor.putString(PREF_LEGACY_IDS, encoded);
                if (!userId.isEmpty()) {
                    editor.putString(PREF_LEGACY_OWNER, userId);
                }
            }
            editor.apply();
        }
    }

    /**
     * Read, change and write happen in one lock hold, so toggles from different threads cannot
     * drop each other's change. Adding an id already present or removing an absent one still
     * rewrites the same list.
     */
    private static void setLocalFriend(
            Context context,
            String userId,
            String targetUserId,
            boolean isFriend
    ) {
        synchronized (STATE_LOCK) {
            LinkedHashSet<String> ids = localFriendIds(context, userId);
            if (isFriend) {
                ids.add(targetUserId);
            } else {
                ids.remove(targetUserId);
            }
            writeLocalFriendIds(context, userId, ids);
        }
    }

    /**
     * Maps target id to the wanted state, true for add; decoded from preferences on every call,
     * and an empty account id has no pending entries.
     */
    private static LinkedHashMap<String, Boolean> pending(Context context, String userId) {
        synchronized (STATE_LOCK) {
            if (userId.isEmpty()) return new LinkedHashMap<String, Boolean>();
            return FriendStateCodec.decodePending(
                    preferences(context).getString(PREF_PENDING_PREFIX.concat(userId), "")
            );
        }
    }

    /**
     * A later toggle of the same target replaces the earlier one, so only the last wanted state is
     * sent: add then remove leaves one false entry, not two requests.
     */
    private static void putPending(
            Context context,
            String userId,
            String targetUserId,
            boolean isFriend
    ) {
        synchronized (STATE_LOCK) {
            LinkedHashMap<String, Boolean> pending = pending(context, userId);
            pending.put(targetUserId, isFriend);
            preferences(context)
                    .edit()
                    .putString(
                            PREF_PENDING_PREFIX.concat(userId),
                            FriendStateCodec.encodePending(pending)
                    )
                    .apply();
        }
    }

    /**
     * Removes the entry only if it still holds the state that was sent. Example: true is sent for
     * target 7, the user removes 7 while the request is out so pending holds false; the success
     * for true leaves false in place and the next flush sends it.
     */
    private static void removePendingIfMatches(
            Context context,
            String userId,
            String targetUserId,
            boolean isFriend
    ) {
        synchronized (STATE_LOCK) {
            LinkedHashMap<String, Boolean> pending = pending(context, userId);
            Boolean current = pending.get(targetUserId);
            if (current == null || current.booleanValue() != isFriend) return;
            pending.remove(targetUserId);
            preferences(context)
                    .edit()
                    .putString(
                            PREF_PENDING_PREFIX.concat(userId),
                            FriendStateCodec.encodePending(pending)
                    )
                    .apply();
        }
    }

    /**
     * All state lives in the app's default preferences; the application context is used so no
     * activity is held.
     */
    private static SharedPreferences preferences(Context context) {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext()
        );
    }

    /**
     * Pairs a sync callback with the account it was queued for, so finishing one account's cycle
     * never answers another account's callers.
     */
    public static final class ScopedSyncCallback {
        final String userId;
        final SyncCallback callback;

        public ScopedSyncCallback(String userId, SyncCallback callback) {
            this.userId = userId;
            this.callback = callback;
        }
    }

    public interface SyncCallback {
        void onComplete(boolean success);
    }

    public interface OperationCallback {
        void onResult(OperationResult result);
    }

    /**
     * Told whether a server list was applied; applyCanonicalAndNotify passes false when the
     * response had no friends array.
     */
    public interface CanonicalCallback {
        void onComplete(boolean isRegisterUser);
    }

    /**
     * Hands the call to MyApplication.runOnMain rather than invoking it here; a null callback is
     * skipped.
     */
    private static void deliverSyncCallback(
            @Nullable SyncCallback callback,
            boolean success
    ) {
        if (callback == null) return;
        MyApplication.runOnMain(new DeferredCallRunnable(3, callback, success));
    }

    /**
     * Walks backwards so removing index i never shifts an entry not yet visited; callbacks are
     * therefore answered newest first, and only after the lock is released.
     */
    private static void deliverSyncCallbacks(String userId, boolean success) {
        List<SyncCallback> callbacks = new ArrayList<SyncCallback>();
        synchronized (STATE_LOCK) {
            for (int i = SYNC_CALLBACKS.size() - 1; i >= 0; i--) {
                ScopedSyncCallback scopedCallback = SYNC_CALLBACKS.get(i);
                if (userId.equals(scopedCallback.userId)) {
                    callbacks.add(scopedCallback.callback);
                    SYNC_CALLBACKS.remove(i);
                }
            }
        }
        for (SyncCallback callback : callbacks) {
            deliverSyncCallback(callback, success);
        }
    }

    /**
     * Several callers may wait on the same key; each gets its own entry in that key's list.
     */
    private static void registerOperationCallback(
            String userId,
            String targetUserId,
            boolean isFriend,
            @Nullable OperationCallback callback
    ) {
        if (callback == null) return;
        synchronized (STATE_LOCK) {
            String key = operationKey(userId, targetUserId, isFriend);
            OPERATION_CALLBACKS
                    .computeIfAbsent(key, new FunctionMapper(1))
                    .add(callback);
        }
    }

    static List<OperationCallback> newCallbackList(String key) {
        return new ArrayList<OperationCallback>();
    }

    /**
     * Removing the whole list under the lock means each callback is answered at most once, even if
     * two threads deliver the same key.
     */
    private static void deliverRegisteredOperationCallbacks(
            String userId,
            String targetUserId,
            boolean isFriend,
            OperationResult result
    ) {
        List<OperationCallback> callbacks;
        synchronized (STATE_LOCK) {
            callbacks = OPERATION_CALLBACKS.remove(operationKey(userId, targetUserId, isFriend));
        }
        if (callbacks == null) return;
        for (OperationCallback callback : callbacks) {
            deliverOperationCallback(callback, result);
        }
    }

    /**
     * Answers every waiting toggle of the account, whatever target or direction. The prefix ends
     * in a colon so account 12 does not match keys of account 123 such as "123:7:1". Keys are
     * collected first and removed after the loop, because removing during iteration would fail.
     */
    private static void notifyPendingCallbacks(String userId, OperationResult result) {
        if (userId == null || userId.isEmpty()) return;
        List<OperationCallback> callbacks = new ArrayList<OperationCallback>();
        synchronized (STATE_LOCK) {
            String prefix = userId.concat(":");
            List<String> keys = new ArrayList<String>();
            for (Map.Entry<String, List<OperationCallback>> entry : OPERATION_CALLBACKS.entrySet()) {
                if (!entry.getKey().startsWith(prefix)) {
                    continue;
                }
                callbacks.addAll(entry.getValue());
                keys.add(entry.getKey());
            }
            for (String key : keys) {
                OPERATION_CALLBACKS.remove(key);
            }
        }
        for (OperationCallback callback : callbacks) {
            deliverOperationCallback(callback, result);
        }
    }

    private static void deliverOperationCallback(
            @Nullable OperationCallback callback,
            OperationResult result
    ) {
        if (callback == null) return;
        MyApplication.runOnMain(new DispatchRunnable2(24, callback, result));
    }

    /**
     * Example: account 42 removing 7 gives "42:7:0"; the last digit keeps add and remove waiters
     * apart for the same target.
     */
    private static String operationKey(String userId, String targetUserId, boolean isFriend) {
        return userId + ':' + targetUserId + ':' + (isFriend ? '1' : '0');
    }

    /**
     * Reads the account fresh on every call, so a sign-out or account switch is seen by the next
     * method that asks. Logged out only when the logout value is exactly "1"; a missing value
     * defaults to a space and counts as signed in.
     */
    private static Credentials credentials(Context context) {
        SharedPreferences pref = preferences(context);
        String uid = FriendStateCodec.normalizeId(pref.getString("USER_ID", ""));
        String token = pref.getString("TOKEN_1", "");
        token = token == null ? "" : token.trim();
        boolean loggedOut = "1".equals(pref.getString("logout", " "));
        return new Credentials(uid, token, loggedOut);
    }

    /**
     * Per-account flag, set after a successful import response or a successful check-led fetch;
     * once set, beginSync skips the import step.
     */
    private static boolean isLegacyImported(Context context, String userId) {
        return !userId.isEmpty()
                && preferences(context).getBoolean(
                        PREF_MIGRATED_PREFIX.concat(userId),
                        false
                );
    }

    private static void markLegacyImported(Context context, String userId) {
        if (userId.isEmpty()) return;
        preferences(context)
                .edit()
                .putBoolean(PREF_MIGRATED_PREFIX.concat(userId), true)
                .apply();
    }

    /**
     * Turns the server's friends array into Person rows and the id set; entries personFromJson
     * rejects are skipped, so each id is the parsed integer as text. A missing array returns false
     * and changes nothing.
     */
    private static boolean applyCanonical(
            Context context,
            String userId,
            JSONObject response
    ) {
        JSONArray friends = response.optJSONArray("friends");
        if (friends == null) {
            return false;
        }

        LinkedHashSet<String> canonicalIds = new LinkedHashSet<String>();
        List<Person> persons = new ArrayList<Person>();
        for (int index = 0; index < friends.length(); index++) {
            Person person = personFromJson(friends.optJSONObject(index));
            if (person == null) {
                continue;
            }
            canonicalIds.add(String.valueOf(person.get_id()));
            persons.add(person);
        }

        // A database failure is ignored so the id list is still stored even when profile caching
        // fails.
        try {
            DatabaseHandler.getInstance(context).addPersons(persons);
        } catch (Throwable ignored) {
        }

        // Pending is read and the merged list written in one lock hold;
        // FriendStateCodec.overlayPending combines the server ids with the pending map, so toggles
        // the server has not seen yet are kept in the stored list.
        synchronized (STATE_LOCK) {
            Iterable<String> merged = FriendStateCodec.overlayPending(
                    canonicalIds,
                    pending(context, userId)
            );
            writeLocalFriendIds(context, userId, merged);
        }
        return true;
    }

    /**
     * Moves parsing and database work onto CACHE_EXECUTOR through a DispatchTask, so the network
     * callback thread returns at once.
     */
    private static void applyCanonicalAsync(
            Context context,
            String userId,
            JSONObject response,
            CanonicalCallback callback
    ) {
        CACHE_EXECUTOR.execute(new DispatchTask(context, userId, response, callback,
                DispatchTask.KIND_APPLY_CANONICAL));
    }

    /**
     * Runs on the executor: applies the list, then hands whether it was applied to the callback
     * through MyApplication.runOnMain.
     */
    static void applyCanonicalAndNotify(
            Context context,
            String userId,
            JSONObject response,
            CanonicalCallback callback
    ) {
        boolean applied = applyCanonical(context, userId, response);
        MyApplication.runOnMain(new DeferredCallRunnable(0, callback, applied));
    }

    /**
     * Rejects entries with no user_id or one that is not a decimal int, since Person ids are ints:
     * "12a" or "99999999999" give null. Missing fields get fixed defaults, and booleans are stored
     * as "1" or "0" strings.
     */
    private static Person personFromJson(@Nullable JSONObject json) {
        if (json == null) return null;

        String userId = FriendStateCodec.normalizeId(json.optString("user_id", ""));
        if (userId.isEmpty()) {
            return null;
        }
        final int intId;
        try {
            intId = Integer.parseInt(userId);
        } catch (NumberFormatException ignored) {
            return null;
        }

        Person person = new Person();
        person.set_id(intId);
        person.set_name(json.optString("profile_name", "Anonymous"));
        person.set_pic(json.optString("profile_image_url", ""));
        person.set_gender(json.optString("gender", ""));
        person.set_gender_verified(json.optBoolean("gender_verified", false));
        person.set_creator(json.optBoolean("is_creator", false));
        person.set_rating(json.optString("rating", "0"));
        person.set_status(json.optString("status", "Love is life"));
        person.set_city(json.optString("city", ""));
        person.set_onlineuser(json.optBoolean("online", false) ? "1" : "0");
        person.set_availability(json.optBoolean("is_available", true) ? "1" : "0");
        person.set_active("0");
        person.set_vip(json.optString("vip", "0"));
        person.set_video_enabled(json.optBoolean("video_enabled", false) ? "1" : "0");
        person.set_country(json.optString("country", "India"));
        person.set_callrate(json.optString("call_rate", "3.50"));
        person.set_Score("0");
        person.set_face_swap_enabled(json.optBoolean("face_swap_enabled", false) ? "1" : "0");
        person.setSearch_per("0");
        return person;
    }

    /**
     * Queued on CACHE_EXECUTOR, so it runs after any list application already submitted.
     */
    private static void cacheSingleFriendAsync(Context context, JSONObject json) {
        CACHE_EXECUTOR.execute(new DispatchRunnable2(23, json, context));
    }

    /**
     * Skips entries personFromJson rejects and ignores database errors, so a failed cache write
     * does not affect the sync chain.
     */
    static void cacheSingleFriend(@Nullable JSONObject json, Context context) {
        Person person = personFromJson(json);
        if (person == null) return;
        try {
            DatabaseHandler.getInstance(context).addPerson(person);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Every request body starts with the account token; request-specific fields are added
     * afterwards with put.
     */
    private static JSONObject authenticatedBody(Credentials credentials) {
        JSONObject payload = new JSONObject();
        put(payload, "token", credentials.token);
        return payload;
    }

    private static JsonObjectRequest request(
            int method,
            String url,
            JSONObject body,
            com.android.volley.Response.Listener<JSONObject> listener,
            com.android.volley.Response.ErrorListener errorListener
    ) {
        JsonObjectRequest request =
                new JsonObjectRequest(method, url, body, listener, errorListener);
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        // Volley retry policy: 8 s first timeout and one retry; Volley adds timeout times
        // multiplier per retry, so the retry waits 16 s. Caching is off so each request reaches
        // the server, and the tag groups all these requests.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 1, 1f));
        return request;
    }

    private static void enqueue(Context context, JsonObjectRequest request) {
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * First step of a cycle. Once the account is marked imported it goes straight to pending
     * changes; with an empty local list there is nothing to post, so runCheck is set for the rest
     * of the cycle; otherwise the whole local list is posted first.
     */
    private static void beginSync(Context context, Credentials credentials) {
        if (isLegacyImported(context, credentials.userId)) {
            flushNextPending(context, credentials, false);
            return;
        }

        LinkedHashSet<String> local = localFriendIds(context, credentials.userId);
        if (local.isEmpty()) {
            flushNextPending(context, credentials, true);
            return;
        }

        JSONObject payload = authenticatedBody(credentials);
        // The posted set already contains pending adds and lacks pending removals, because
        // setFriend applied them locally.
        put(payload, "friend_ids", new JSONArray(local));
        enqueue(context, request(
                Request.Method.POST,
                "https://api.app.example/profile/friends/import/",
                payload,
                new FriendSyncCallback2(context, credentials, 1),
                new FriendSyncCallback2(context, credentials, 1)
        ));
    }

    /**
     * A false isRegisterUser ends the cycle as failed without retry; otherwise pending changes are
     * sent without another check.
     */
    static void continueAfterCheck(
            Context context,
            Credentials credentials,
            boolean isRegisterUser
    ) {
        if (!isRegisterUser) {
            finishCycle(context, credentials, false, false);
            return;
        }
        flushNextPending(context, credentials, false);
    }

    /**
     * A body without status success ends the cycle as failed and not retryable. On success the
     * account is marked imported before the returned list is applied, so later cycles skip this
     * step even if that application finds no friends array.
     */
    static void handleImportResponse(
            Context context,
            Credentials credentials,
            JSONObject response
    ) {
        if (!isSuccessfulResponse(response)) {
            finishCycle(context, credentials, false, false);
            return;
        }
        markLegacyImported(context, credentials.userId);
        applyCanonicalAsync(
                context,
                credentials.userId,
                response,
                new FriendSyncCallback2(context, credentials, 1)
        );
    }

    /**
     * Failures of the posted import follow the cycle error rules in handleCycleError.
     */
    static void handleImportError(
            Context context,
            Credentials credentials,
            VolleyError error
    ) {
        handleCycleError(context, credentials, error);
    }

    /**
     * Sends one pending change per call and passes runCheck on to the handler; while pending is
     * non-empty, handleSetFriendResponse and the refusal path of handleSetFriendError call back
     * here, until the map is empty and the list fetch runs. The map is re-read each time, so
     * toggles added mid-cycle are sent in the same cycle.
     */
    private static void flushNextPending(
            Context context,
            Credentials credentials,
            boolean runCheck
    ) {
        LinkedHashMap<String, Boolean> pending = pending(context, credentials.userId);
        if (pending.isEmpty()) {
            fetchCanonical(context, credentials, runCheck);
            return;
        }

        Map.Entry<String, Boolean> next = pending.entrySet().iterator().next();
        final String targetUserId = next.getKey();
        // Boolean.TRUE.equals treats a null value as a removal.
        final boolean isFriend = Boolean.TRUE.equals(next.getValue());
        JSONObject payload = authenticatedBody(credentials);
        put(payload, "friend_id", targetUserId);
        put(payload, "is_friend", isFriend);
        FriendSyncResponseHandler handler = new FriendSyncResponseHandler(
                context, credentials, targetUserId, isFriend, runCheck);

        enqueue(context, request(
                Request.Method.POST,
                "https://api.app.example/profile/friends/set/",
                payload,
                handler,
                handler
        ));
    }

    /**
     * Last request of a cycle; runCheck is handed to the SyncCallbackAdapter together with the
     * response.
     */
    private static void fetchCanonical(
            Context context,
            Credentials credentials,
            boolean runCheck
    ) {
        JSONObject payload = authenticatedBody(credentials);
        enqueue(context, request(
                Request.Method.POST,
                "https://api.app.example/profile/friends/list/",
                payload,
                new SyncCallbackAdapter(context, credentials, runCheck),
                new FriendSyncCallback2(context, credentials, 0)
        ));
    }

    /**
     * A non-success status ends the cycle as failed without retry; otherwise the list is applied
     * on the executor and the cycle continues from the adapter passed as callback.
     */
    static void handleFetchCanonicalResponse(
            Context context,
            Credentials credentials,
            boolean runCheck,
            JSONObject response
    ) {
        if (!isSuccessfulResponse(response)) {
            finishCycle(context, credentials, false, false);
            return;
        }
        applyCanonicalAsync(
                context,
                credentials.userId,
                response,
                new SyncCallbackAdapter(runCheck, context, credentials)
        );
    }

    /**
     * A non-success status is final for this change: it is reverted and the chain moves on. On
     * success the entry is dropped only if unchanged, the returned profile is cached for adds, and
     * this target's waiters hear SYNCED.
     */
    static void handleSetFriendResponse(
            Context context,
            Credentials credentials,
            String targetUserId,
            boolean isFriend,
            boolean runCheck,
            JSONObject response
    ) {
        if (!isSuccessfulResponse(response)) {
            handleTerminalOperation(context, credentials, targetUserId, isFriend);
            flushNextPending(context, credentials, runCheck);
            return;
        }
        removePendingIfMatches(context, credentials.userId, targetUserId, isFriend);
        JSONObject friend = response.optJSONObject("friend");
        if (isFriend && friend != null) {
            cacheSingleFriendAsync(context, friend);
        }
        deliverRegisteredOperationCallbacks(
                credentials.userId,
                targetUserId,
                isFriend,
                OperationResult.SYNCED
        );
        flushNextPending(context, credentials, runCheck);
    }

    /**
     * 400, 404 and 409 are treated as refusals of this change and the chain continues. Any other
     * failure, including no response (-1), keeps all pending entries, tells every waiter of the
     * account PENDING and ends the cycle with retry set, so a queued rerun is dropped.
     */
    static void handleSetFriendError(
            Context context,
            Credentials credentials,
            String targetUserId,
            boolean isFriend,
            boolean runCheck,
            VolleyError error
    ) {
        int statusCode = statusCode(error);
        if (statusCode == 400 || statusCode == 404 || statusCode == 409) {
            handleTerminalOperation(context, credentials, targetUserId, isFriend);
            flushNextPending(context, credentials, runCheck);
            return;
        }
        notifyPendingCallbacks(
                credentials.userId,
                OperationResult.PENDING
        );
        finishCycle(context, credentials, false, true);
    }

    /**
     * Drops a refused change: a refused add is undone locally, while a refused removal is not
     * re-added, so the id stays absent. Waiters for this exact change hear REVERTED.
     */
    private static void handleTerminalOperation(
            Context context,
            Credentials credentials,
            String targetUserId,
            boolean isFriend
    ) {
        removePendingIfMatches(context, credentials.userId, targetUserId, isFriend);
        if (isFriend) {
            setLocalFriend(context, credentials.userId, targetUserId, false);
        }
        deliverRegisteredOperationCallbacks(
                credentials.userId,
                targetUserId,
                isFriend,
                OperationResult.REVERTED
        );
    }

    /**
     * Failures of the list fetch follow the same cycle error rules as the import.
     */
    static void handleFetchCanonicalError(
            Context context,
            Credentials credentials,
            VolleyError error
    ) {
        handleCycleError(context, credentials, error);
    }

    /**
     * Only a cycle that began with an empty local list marks the account imported here. The cycle
     * counts as a success only when isRegisterUser is true, which also starts the 30-second
     * freshness window.
     */
    static void onFetchCanonicalResult(
            boolean runCheck,
            Context context,
            Credentials credentials,
            boolean isRegisterUser
    ) {
        if (isRegisterUser && runCheck) {
            markLegacyImported(context, credentials.userId);
        }
        finishCycle(context, credentials, isRegisterUser, false);
    }

    /**
     * Example: a 503 or no response (-1) gives retry true; a 401 gives false. Every waiting toggle
     * of the account hears PENDING either way, since the pending entries stay stored.
     */
    private static void handleCycleError(
            Context context,
            Credentials credentials,
            VolleyError error
    ) {
        int statusCode = statusCode(error);
        notifyPendingCallbacks(
                credentials.userId,
                OperationResult.PENDING
        );
        boolean retry = statusCode <= 0 || statusCode >= 500;
        finishCycle(context, credentials, false, retry);
    }

    /**
     * Ends a cycle. Only a success moves the freshness stamp and its account. With retry true a
     * queued rerun request is cleared instead of run. Callbacks for the cycle's account are
     * answered after the lock is released.
     */
    private static void finishCycle(
            Context context,
            Credentials credentials,
            boolean success,
            boolean retry
    ) {
        boolean scheduleAnother = false;
        synchronized (STATE_LOCK) {
            if (success) {
                lastSuccessfulSyncElapsed = SystemClock.elapsedRealtime();
                lastSuccessfulSyncUser = credentials.userId;
            }
            syncInFlight = false;
            if (syncRequested && !retry) {
                syncRequested = false;
                scheduleAnother = true;
            } else {
                syncRequested = false;
            }
        }
        deliverSyncCallbacks(credentials.userId, success);

        // Credentials are re-read because the cycle worked from a snapshot: if a different, valid
        // account is now signed in, a forced sync starts for it.
        Credentials currentCredentials = credentials(context);
        boolean accountChanged = !currentCredentials.userId.equals(credentials.userId)
                && currentCredentials.isValid();

        if (scheduleAnother || accountChanged) {
            startSync(context, true, null);
        }
    }

    /**
     * A body counts as success only when its status equals success ignoring case; a null body or
     * missing status fails.
     */
    private static boolean isSuccessfulResponse(@Nullable JSONObject response) {
        return response != null && "success".equalsIgnoreCase(response.optString("status", ""));
    }

    /**
     * -1 stands for no HTTP response at all, such as a timeout or no connection, and
     * handleCycleError treats it as retryable.
     */
    private static int statusCode(@Nullable VolleyError error) {
        return (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : -1;
    }

    /**
     * JSONObject.put throws JSONException for a null name or a non-finite number; the exception is
     * dropped so building a body never throws.
     */
    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (Exception ignored) {
        }
    }
}
