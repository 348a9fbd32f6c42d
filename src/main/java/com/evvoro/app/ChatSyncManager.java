/*
 * Keeps one signed-in user's local chat store in step with the server. An HTTP catch-up first
 * either bootstraps thread summaries or drains the server event log page by page, and then a
 * Firebase inbox listener streams live events. All mutable state is static and guarded by LOCK,
 * while store reads and network calls run outside it. A generation counter is bumped when the user
 * changes, the cache is recreated or the session stops, and each async callback carries the uid
 * and generation it began with, so stale results fail the isCurrent checks. Failures fall back to
 * jittered exponential retries on the main handler.
 */
package com.evvoro.app;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.VolleyError;

final class ChatSyncManager {
    /**
     * Number of events asked for in each chat/sync page.
     */
    private static final int HTTP_PAGE_SIZE = 100;
    /**
     * Retry backoff starts at 5 s, doubles per attempt, is capped at 5 minutes, and gets up to
     * 2000 ms of per-account jitter added.
     */
    private static final long HTTP_RETRY_BASE_MS = 5_000L;
    private static final long HTTP_RETRY_MAX_MS = 5 * 60_000L;
    private static final int HTTP_RETRY_JITTER_WINDOW_MS = 2_000;
    /**
     * The inbox query is limited to the first 100 keys after the cursor, so after 80 events it is
     * rebuilt from the advanced cursor before the window fills.
     */
    private static final int REALTIME_WINDOW_SIZE = 100;
    private static final int REALTIME_REATTACH_AFTER = 80;

    private static final String TAG = "ChatSyncManager";
    /**
     * Guards every mutable static field below, including callbacks that arrive on other threads.
     */
    private static final Object LOCK = new Object();
    private static Context appContext;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static boolean foreground;
    private static boolean sessionAvailable;
    private static String sessionUserId = "";
    /**
     * Bumped to invalidate in-flight HTTP and realtime work; callbacks compare their captured
     * value with it.
     */
    private static long generation;
    /**
     * True from the start of a catch-up until it finishes or fails, so beginIfReady never starts a
     * second overlapping one.
     */
    private static boolean httpSyncInFlight;
    private static int httpRetryAttempt;
    /**
     * The single pending retry; non-null blocks scheduling another one.
     */
    private static Runnable httpRetryRunnable;
    /**
     * Elapsed-realtime time of the last reauthentication after a cancelled listener, with 0
     * meaning none yet.
     */
    private static long lastRealtimeAuthRetryAtMs;
    /**
     * Non-zero while a cache rebuild is waiting for a fresh sync to finish before
     * ChatCacheRecovery.complete is called.
     */
    private static long cacheRecoveryGeneration;
    private static Query inboxQuery;
    private static ChildEventListener inboxListener;
    private static int realtimeEventsSinceAttach;

    private ChatSyncManager() {
    }

    /**
     * Going to the background tears down the listener and pending retries but keeps the session
     * and generation, so a later foreground call restarts sync through beginIfReady. beginIfReady
     * runs outside the lock because it touches the store.
     */
    public static void setForeground(Context context, boolean isForeground) {
        Context applicationContext = context.getApplicationContext();
        synchronized (LOCK) {
            appContext = applicationContext == null ? context : applicationContext;
            foreground = isForeground;
            trace("Foreground=" + isForeground);
            if (!isForeground) {
                detachRealtimeLocked();
                cancelHttpRetryLocked(true);
                return;
            }
        }
        beginIfReady();
    }

    public static void sessionAvailable(Context context) {
        Context applicationContext = context.getApplicationContext();
        synchronized (LOCK) {
            appContext = applicationContext == null ? context : applicationContext;
            String userId = KarmaCommunicationsApi.currentUserId(appContext);
            // An unusable uid or a logged-out app stops and clears the whole session.
            if (!ChatPaths.isUsableUserId(userId) || MyApplication.isUserLoggedOut()) {
                stopLocked(true);
                return;
            }
            // A different user bumps the generation so callbacks still running for the previous
            // user are ignored. The same user only re-marks the session available.
            if (!userId.equals(sessionUserId)) {
                detachRealtimeLocked();
                cancelHttpRetryLocked(true);
                generation++;
                sessionUserId = userId;
                httpSyncInFlight = false;
                lastRealtimeAuthRetryAtMs = 0L;
            }
            sessionAvailable = true;
            trace("Session available for uid=" + userId);
        }
        beginIfReady();
    }

    /**
     * Has the same effect as sessionAvailable, so a catch-up starts unless one is already running
     * or the app is in the background.
     */
    public static void requestCatchUp(Context context) {
        sessionAvailable(context);
    }

    public static void onFirebaseSessionResult(String uid, long sessionGeneration, boolean success) {
        handleFirebaseSessionResult(uid, sessionGeneration, success);
    }

    public static void onReauthResult(String uid, long sessionGeneration, boolean success) {
        handleReauthResult(uid, sessionGeneration, success);
    }

    public static void stopSession() {
        synchronized (LOCK) {
            stopLocked(true);
        }
    }

    /**
     * Invalidates all in-flight work, then either wipes the account's cached rows and resyncs in
     * repair mode, or completes the recovery at once when no usable account exists.
     */
    public static void cacheRecreated(Context context, long recoveryGeneration) {
        Context applicationContext = context.getApplicationContext();
        Context persistentContext = applicationContext == null ? context : applicationContext;
        String userId;
        boolean accountReady;
        synchronized (LOCK) {
            appContext = persistentContext;
            detachRealtimeLocked();
            cancelHttpRetryLocked(true);
            generation++;
            httpSyncInFlight = false;
            String resolvedUserId = KarmaCommunicationsApi.currentUserId(persistentContext);
            accountReady = ChatPaths.isUsableUserId(resolvedUserId)
                    && !MyApplication.isUserLoggedOut();
            userId = accountReady ? resolvedUserId : "";
            if (accountReady) {
                sessionUserId = resolvedUserId;
                sessionAvailable = true;
                cacheRecoveryGeneration = recoveryGeneration;
            } else {
                sessionUserId = "";
                sessionAvailable = false;
                cacheRecoveryGeneration = 0L;
            }
        }

        if (!accountReady) {
            ChatCacheRecovery.complete(persistentContext, recoveryGeneration);
            return;
        }

        // When the cache is not readable yet, recovery goes back to ChatCacheRecovery to retry
        // later. cacheRecoveryGeneration stays set, so the next sync still repairs.
        try {
            ChatLocalStore.get(persistentContext).clearAccount(userId);
        } catch (SQLiteException ignored) {
            ChatCacheRecovery.retryWhenCacheIsReadable(persistentContext, recoveryGeneration);
            return;
        }
        // With a non-zero recoveryGeneration, beginIfReady sees repairRequired and reinitializes
        // sync from thread summaries.
        beginIfReady();
    }

    private static void beginIfReady() {
        Context context;
        String uid;
        long sessionGeneration;
        boolean repairRequired;
        synchronized (LOCK) {
            // Any one of these blocks a start: in background, no session, a catch-up already in
            // flight, no context, or no usable uid.
            if (!foreground || !sessionAvailable || httpSyncInFlight
                    || appContext == null || !ChatPaths.isUsableUserId(sessionUserId)) {
                return;
            }
            context = appContext;
            uid = sessionUserId;
            sessionGeneration = generation;
            repairRequired = cacheRecoveryGeneration > 0L;
            // Removes a pending retry without resetting the attempt count, so repeated failures
            // keep lengthening the backoff until a Firebase sign-in succeeds.
            cancelHttpRetryLocked(false);
            httpSyncInFlight = true;
            trace("HTTP catch-up started for uid=" + uid);
        }

        // Store reads happen outside the lock, so the generation is rechecked after each read in
        // case the session changed meanwhile.
        ChatLocalStore store = ChatLocalStore.get(context);
        boolean initialized = store.syncInitialized(uid);
        if (!isCurrent(uid, sessionGeneration)) {
            return;
        }
        boolean threadPagesInitialized = store.threadPagesInitialized(uid);
        if (!isCurrent(uid, sessionGeneration)) {
            return;
        }
        // No thread pages yet means the summaries are bootstrapped, and sync is initialized if a
        // repair is pending or sync was never set up. Pages plus an initialized sync drain events
        // from the cursor. Pages without initialized sync mean bootstrapping again with
        // initialization.
        if (!threadPagesInitialized) {
            bootstrapThreadSummaries(
                    context,
                    uid,
                    sessionGeneration,
                    repairRequired || !initialized
            );
        } else if (initialized) {
            drainHttpEvents(context, uid, sessionGeneration);
        } else {
            bootstrapThreadSummaries(context, uid, sessionGeneration, true);
        }
    }

    /**
     * Requests the first 50 thread summaries. The success listener is built with initializeSync
     * and the captured uid and generation, and the error callback carries the same uid and
     * generation.
     */
    private static void bootstrapThreadSummaries(
            Context context,
            String uid,
            long sessionGeneration,
            boolean initializeSync
    ) {
        KarmaCommunicationsApi.get(
                context,
                "chat/threads/?limit=50",
                new ChatSyncSuccessListener(context, uid, sessionGeneration, initializeSync),
                new ChatSyncCallback(uid, 1, sessionGeneration)
        );
    }

    /**
     * Pulls events after the stored event cursor one page at a time, applying each to the store
     * and advancing the cursor. It re-requests while the server reports has_more, then hands off
     * to realtime.
     */
    private static void drainHttpEvents(Context context, String uid, long sessionGeneration) {
        if (!isCurrent(uid, sessionGeneration)) {
            return;
        }
        ChatLocalStore store = ChatLocalStore.get(context);
        long afterEventId = store.lastEventId(uid);
        if (!isCurrent(uid, sessionGeneration)) {
            return;
        }
        String relativeUrl = "chat/sync/?after_event_id=" + afterEventId
                + "&limit=" + HTTP_PAGE_SIZE;
        KarmaCommunicationsApi.get(
                context,
                relativeUrl,
                json -> {
                    if (!isCurrent(uid, sessionGeneration)) {
                        return;
                    }
                    // Events must arrive in strictly increasing id order. With cursor 40 and
                    // events 41, 42, 42, the first two are applied, and the repeated 42 stops the
                    // catch-up and schedules a retry.
                    long lastAppliedEventId = afterEventId;
                    JSONArray events = json.optJSONArray("events");
                    if (events != null) {
                        for (int i = 0; i < events.length(); i++) {
                            JSONObject item = events.optJSONObject(i);
                            long eventId = ChatWire.eventId(item);
                            ChatMessage message = ChatWire.serverMessage(
                                    item == null ? null : item.optJSONObject("message"),
                                    uid
                            );
                            if (eventId <= lastAppliedEventId || message == null) {
                                finishHttpWithoutRealtime(uid, sessionGeneration);
                                return;
                            }
                            // The last flag is true only when this user received the message and
                            // its thread is not currently visible.
                            store.upsertRemoteMessage(
                                    uid,
                                    message,
                                    eventId,
                                    null,
                                    null,
                                    uid.equals(message.receiverId)
                                            && !ChatVisibilityTracker.isThreadVisible(message.threadId)
                            );
                            if (!isCurrent(uid, sessionGeneration)) {
                                return;
                            }
                            // The cursor is advanced after every event, so a page cut short by a
                            // bad event or a session change still keeps the progress made.
                            store.advanceEventCursor(uid, eventId);
                            if (!isCurrent(uid, sessionGeneration)) {
                                return;
                            }
                            lastAppliedEventId = eventId;
                        }
                    }
                    // next_event_id falls back to the last applied id, so a missing field leaves
                    // the cursor where the loop left it.
                    long nextEventId = ChatWire.positiveLong(json.optString(
                            "next_event_id",
                            String.valueOf(lastAppliedEventId)
                    ));
                    // A next id behind what was already applied is treated as a failure rather
                    // than moving the cursor backwards.
                    if (nextEventId < lastAppliedEventId) {
                        finishHttpWithoutRealtime(uid, sessionGeneration);
                        return;
                    }
                    store.advanceEventCursor(uid, nextEventId);
                    if (json.optBoolean("has_more", false)) {
                        // Each further page is a new request that reads the cursor just advanced.
                        drainHttpEvents(context, uid, sessionGeneration);
                    } else {
                        // Moves the realtime cursor up to the HTTP cursor so the listener starts
                        // after the events already fetched over HTTP.
                        store.alignRealtimeCursorToSync(uid);
                        finishHttpAndAttach(context, uid, sessionGeneration);
                    }
                },
                new ChatSyncCallback(uid, 0, sessionGeneration)
        );
    }

    /**
     * Handles one page of thread summaries. It saves them and records the paging cursor, then
     * either initializes sync at the server's latest event or drains events from the existing
     * cursor.
     */
    static void onThreadsPageReceived(
            String uid,
            long sessionGeneration,
            Context context,
            boolean initializeSync,
            JSONObject json
    ) {
        if (!isCurrent(uid, sessionGeneration)) {
            return;
        }
        ChatLocalStore store = ChatLocalStore.get(context);
        JSONArray threads = json.optJSONArray("threads");
        if (threads != null) {
            for (int i = 0; i < threads.length(); i++) {
                ChatThreadSummary summary = ChatWire.threadSummary(threads.optJSONObject(i), uid);
                if (summary != null) store.saveThreadSummary(uid, summary);
                if (!isCurrent(uid, sessionGeneration)) return;
            }
        }
        boolean pageHasMore = json.optBoolean("has_more", false);
        JSONObject cursor = json.optJSONObject("next_cursor");
        long beforeMessageId = ChatWire.positiveLong(cursor == null
                ? ""
                : cursor.optString("before_message_id", ""));
        long beforeMembershipId = ChatWire.positiveLong(cursor == null
                ? ""
                : cursor.optString("before_membership_id", ""));
        // A page that claims more results must give both positive cursor ids; otherwise paging
        // cannot continue and the catch-up fails into a retry.
        if (pageHasMore && (beforeMessageId <= 0L || beforeMembershipId <= 0L)) {
            finishHttpWithoutRealtime(uid, sessionGeneration);
            return;
        }
        store.markThreadPage(uid, pageHasMore, beforeMessageId, beforeMembershipId);
        if (!isCurrent(uid, sessionGeneration)) return;

        // latest_event_id defaults to "0" when absent.
        long latestEventId = ChatWire.positiveLong(json.optString("latest_event_id", "0"));
        // When initializing, the event cursor is set to the latest id instead of replaying
        // history, and a pending cache recovery is completed before realtime attaches.
        if (initializeSync) {
            store.initializeSync(uid, latestEventId);
            completeCacheRecoveryIfCurrent(context, uid, sessionGeneration);
            finishHttpAndAttach(context, uid, sessionGeneration);
        } else {
            drainHttpEvents(context, uid, sessionGeneration);
        }
    }

    /**
     * Reads and zeroes the pending recovery generation under the lock, so a given recovery is
     * passed to complete only once, and only for the current session.
     */
    private static void completeCacheRecoveryIfCurrent(
            Context context,
            String uid,
            long sessionGeneration
    ) {
        long recoveryGeneration;
        synchronized (LOCK) {
            if (!isCurrentLocked(uid, sessionGeneration)) {
                return;
            }
            recoveryGeneration = cacheRecoveryGeneration;
            cacheRecoveryGeneration = 0L;
        }
        ChatCacheRecovery.complete(context, recoveryGeneration);
    }

    /**
     * Ends the HTTP phase, then asks KarmaFirebaseSession to ensure sign-in, passing a forwarder
     * that carries the uid and generation.
     */
    private static void finishHttpAndAttach(
            Context context,
            String uid,
            long sessionGeneration
    ) {
        synchronized (LOCK) {
            if (!isCurrentLocked(uid, sessionGeneration)) return;
            httpSyncInFlight = false;
        }
        KarmaFirebaseSession.ensureSignedIn(
                context,
                new ChatSyncCompleteForwarder(uid, sessionGeneration, 1)
        );
    }

    /**
     * Store access happens between two locked checks. The state is read under the lock, the cursor
     * is read without it, and everything is rechecked before the listener is installed.
     */
    private static void attachRealtime(String uid, long sessionGeneration) {
        Context context;
        synchronized (LOCK) {
            if (!isCurrentLocked(uid, sessionGeneration) || !foreground
                    || appContext == null || inboxListener != null) {
                return;
            }
            context = appContext;
        }
        long afterEventId = ChatLocalStore.get(context).lastRealtimeEventId(uid);
        final Query query;
        final ChildEventListener listener;
        synchronized (LOCK) {
            // State may have changed while the store was read outside the lock.
            if (!isCurrentLocked(uid, sessionGeneration) || !foreground
                    || appContext == null || inboxListener != null) {
                return;
            }
            // Inbox query for this user, starting after the last realtime event.
            query = KarmaFirebase.root().child("inbox").child(uid)
                    .orderByKey()
                    .startAt(ChatWire.eventKeyAfter(afterEventId))
                    .limitToFirst(REALTIME_WINDOW_SIZE);
            listener = realtimeListener(uid, sessionGeneration);
            inboxQuery = query;
            // The query and listener are recorded before addChildEventListener, so a concurrent
            // attach sees inboxListener set and returns.
            inboxListener = listener;
            realtimeEventsSinceAttach = 0;
        }
        trace("Realtime listener attached for uid=" + uid + " after event=" + afterEventId
                + " target=" + query.getRef());
        query.addChildEventListener(listener);
    }

    /**
     * Builds a listener bound to one uid and generation. Only added children are processed, and a
     * cancellation starts reauthentication.
     */
    private static ChildEventListener realtimeListener(String uid, long sessionGeneration) {
        return new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot payload, String previousChildName) {
                Context context;
                synchronized (LOCK) {
                    if (!isCurrentLocked(uid, sessionGeneration) || appContext == null) {
                        return;
                    }
                    context = appContext;
                }
                long eventId = ChatWire.compactEventId(payload);
                String expectedKey = payload.getKey();
                ChatMessage message = ChatWire.compactMessage(payload, uid);
                // An event is dropped unless its id is positive, its key is exactly the key
                // encoded from that id, and its message parses and is addressed to this user.
                if (eventId <= 0L || !ChatWire.eventKey(eventId).equals(expectedKey)
                        || message == null || !uid.equals(message.receiverId)) {
                    return;
                }
                trace("Realtime event received for uid=" + uid + " event=" + eventId);
                ChatLocalStore store = ChatLocalStore.get(context);
                store.upsertRemoteMessage(
                        uid,
                        message,
                        eventId,
                        null,
                        null,
                        !ChatVisibilityTracker.isThreadVisible(message.threadId)
                );
                if (!isCurrent(uid, sessionGeneration)) return;
                // Advances the realtime cursor, which attachRealtime reads as its starting point.
                store.advanceRealtimeCursor(uid, eventId);
                if (!isCurrent(uid, sessionGeneration)) return;

                // Re-attach the listener after a fixed number of events.
                boolean reattach = false;
                synchronized (LOCK) {
                    if (isCurrentLocked(uid, sessionGeneration)) {
                        realtimeEventsSinceAttach++;
                        reattach = realtimeEventsSinceAttach >= REALTIME_REATTACH_AFTER;
                    }
                }
                if (reattach) {
                    // The reattach is posted to the main handler instead of running inside this
                    // callback.
                    MAIN.post(() -> reattachRealtime(uid, sessionGeneration));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot payload, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot payload) {
            }

            @Override
            public void onChildMoved(DataSnapshot payload, String previousChildName) {
            }

            // A cancelled listener is treated as a rejected Firebase session.
            @Override
            public void onCancelled(DatabaseError error) {
                recoverRejectedFirebaseSession(uid, sessionGeneration);
            }
        };
    }

    /**
     * Rebuilds the listener so the query starts from the current realtime cursor. It does nothing
     * in the background or for a stale generation.
     */
    private static void reattachRealtime(String uid, long sessionGeneration) {
        synchronized (LOCK) {
            if (!isCurrentLocked(uid, sessionGeneration) || !foreground) {
                return;
            }
            detachRealtimeLocked();
        }
        attachRealtime(uid, sessionGeneration);
    }

    /**
     * Always detaches the listener, but reauthenticates at most once per 60 s. A cancel 10 s after
     * a retry leaves the listener detached with no new attempt.
     */
    private static void recoverRejectedFirebaseSession(String uid, long sessionGeneration) {
        Context context;
        long now = SystemClock.elapsedRealtime();
        synchronized (LOCK) {
            if (!isCurrentLocked(uid, sessionGeneration) || appContext == null) {
                return;
            }
            context = appContext;
            detachRealtimeLocked();
            if (lastRealtimeAuthRetryAtMs > 0L
                    && now - lastRealtimeAuthRetryAtMs < 60_000L) {
                return;
            }
            lastRealtimeAuthRetryAtMs = now;
        }
        KarmaFirebaseSession.reauthenticate(
                context,
                new ChatSyncCompleteForwarder(uid, sessionGeneration, 0)
        );
    }

    private static void detachRealtimeLocked() {
        if (inboxQuery != null || inboxListener != null) {
            trace("Realtime listener detached");
        }
        // removeEventListener is called only when both the query and the listener are present,
        // while both references and the event count are always cleared.
        if (inboxQuery != null && inboxListener != null) {
            inboxQuery.removeEventListener(inboxListener);
        }
        inboxQuery = null;
        inboxListener = null;
        realtimeEventsSinceAttach = 0;
    }

    /**
     * Schedules at most one delayed beginIfReady for the current session. The runnable compares
     * itself with httpRetryRunnable, so one that was cancelled or replaced exits even if it still
     * runs.
     */
    private static void scheduleHttpRetry(String uid, long sessionGeneration) {
        // Lets the runnable check that it is still the pending retry.
        final Runnable[] runnableHolder = new Runnable[1];
        long delayMs;
        synchronized (LOCK) {
            if (!isCurrentLocked(uid, sessionGeneration) || !foreground
                    || httpSyncInFlight || httpRetryRunnable != null) {
                return;
            }
            delayMs = httpRetryDelayMs(httpRetryAttempt, uid);
            // The attempt count stops at Integer.MAX_VALUE instead of overflowing to negative.
            if (httpRetryAttempt < Integer.MAX_VALUE) {
                httpRetryAttempt++;
            }
            Runnable runnable = () -> {
                synchronized (LOCK) {
                    if (httpRetryRunnable != runnableHolder[0]) {
                        return;
                    }
                    httpRetryRunnable = null;
                    if (!isCurrentLocked(uid, sessionGeneration) || !foreground) {
                        return;
                    }
                }
                beginIfReady();
            };
            runnableHolder[0] = runnable;
            httpRetryRunnable = runnable;
            MAIN.postDelayed(runnable, delayMs);
        }
        trace("HTTP catch-up retry scheduled in " + delayMs + "ms for uid=" + uid);
    }

    /**
     * Passing false keeps the backoff count, so only successes and session resets restart it at 5
     * s.
     */
    private static void cancelHttpRetryLocked(boolean resetAttempt) {
        if (httpRetryRunnable != null) {
            MAIN.removeCallbacks(httpRetryRunnable);
            httpRetryRunnable = null;
        }
        if (resetAttempt) {
            httpRetryAttempt = 0;
        }
    }

    /**
     * Invalidates all work. Clearing the session also signs out of Firebase and completes any
     * pending cache recovery, so ChatCacheRecovery is not left waiting.
     */
    private static void stopLocked(boolean clearSession) {
        detachRealtimeLocked();
        cancelHttpRetryLocked(true);
        generation++;
        httpSyncInFlight = false;
        if (clearSession) {
            sessionAvailable = false;
            sessionUserId = "";
            lastRealtimeAuthRetryAtMs = 0L;
            long pendingRecovery = cacheRecoveryGeneration;
            cacheRecoveryGeneration = 0L;
            KarmaFirebaseSession.signOut();
            if (pendingRecovery > 0L && appContext != null) {
                ChatCacheRecovery.complete(appContext, pendingRecovery);
            }
        }
    }

    /**
     * Attempt 0 gives 5000 ms, attempt 3 gives 40000 ms, and attempt 6 doubles to 320000 ms, which
     * is capped at 300000 ms. A negative attempt counts as 0, and the loop stops once the cap is
     * reached.
     */
    public static long httpRetryDelayMs(int attempt, String uid) {
        long delay = HTTP_RETRY_BASE_MS;
        for (int i = 0; i < Math.max(0, attempt) && delay < HTTP_RETRY_MAX_MS; i++) {
            delay = Math.min(HTTP_RETRY_MAX_MS, delay * 2L);
        }
        // Stable per-account jitter of 0..HTTP_RETRY_JITTER_WINDOW_MS.
        int jitter = Math.floorMod(uid.hashCode(), HTTP_RETRY_JITTER_WINDOW_MS + 1);
        // The cap is applied again so the jitter never pushes the delay past 5 minutes.
        return Math.min(HTTP_RETRY_MAX_MS, delay + jitter);
    }

    private static void handleReauthResult(
            String uid,
            long sessionGeneration,
            boolean success
    ) {
        // A failed reauthentication leaves the listener detached.
        if (success) {
            attachRealtime(uid, sessionGeneration);
        }
    }

    private static void handleFirebaseSessionResult(
            String uid,
            long sessionGeneration,
            boolean success
    ) {
        trace("Firebase session result for uid=" + uid + ": " + success);
        // A successful sign-in resets the backoff and attaches realtime. A failure goes to the
        // HTTP retry path, which can schedule because the in-flight flag is already cleared.
        if (success) {
            synchronized (LOCK) {
                if (isCurrentLocked(uid, sessionGeneration)) {
                    cancelHttpRetryLocked(true);
                }
            }
            attachRealtime(uid, sessionGeneration);
        } else {
            scheduleHttpRetry(uid, sessionGeneration);
        }
    }

    /**
     * The error is not inspected, so every sync failure takes the same retry path.
     */
    private static void handleSyncFailure(
            String uid,
            long sessionGeneration,
            VolleyError error
    ) {
        finishHttpWithoutRealtime(uid, sessionGeneration);
    }

    private static void handleThreadsFailure(
            String uid,
            long sessionGeneration,
            VolleyError error
    ) {
        finishHttpWithoutRealtime(uid, sessionGeneration);
    }

    /**
     * Clears the in-flight flag and schedules a backoff retry, but only while in the foreground.
     */
    private static void finishHttpWithoutRealtime(String uid, long sessionGeneration) {
        boolean shouldRetry;
        synchronized (LOCK) {
            if (!isCurrentLocked(uid, sessionGeneration)) return;
            httpSyncInFlight = false;
            shouldRetry = foreground;
        }
        trace("HTTP catch-up stopped without realtime for uid=" + uid);
        if (shouldRetry) {
            scheduleHttpRetry(uid, sessionGeneration);
        }
    }

    public static void onFirebaseSessionRejected(String uid, long sessionGeneration) {
        recoverRejectedFirebaseSession(uid, sessionGeneration);
    }

    public static void onRealtimeReattachRequested(String uid, long sessionGeneration) {
        reattachRealtime(uid, sessionGeneration);
    }

    public static void onSyncFailed(String uid, long sessionGeneration, VolleyError error) {
        handleSyncFailure(uid, sessionGeneration, error);
    }

    public static void onThreadsFailed(
            String uid,
            long sessionGeneration,
            VolleyError error
    ) {
        handleThreadsFailure(uid, sessionGeneration, error);
    }

    public static boolean isGenerationCurrent(String uid, long sessionGeneration) {
        return isCurrent(uid, sessionGeneration);
    }

    /**
     * The caller must already hold the lock returned by getLock.
     */
    public static boolean isCurrentSessionLocked(String uid, long sessionGeneration) {
        return isCurrentLocked(uid, sessionGeneration);
    }

    public static Object getLock() {
        return LOCK;
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    private static boolean isCurrent(String uid, long sessionGeneration) {
        synchronized (LOCK) {
            return isCurrentLocked(uid, sessionGeneration);
        }
    }

    private static boolean isCurrentLocked(String uid, long sessionGeneration) {
        return sessionGeneration == generation
                && sessionAvailable
                && uid.equals(sessionUserId);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getRealtimeEventsSinceAttach() {
        return realtimeEventsSinceAttach;
    }

    public static void setRealtimeEventsSinceAttach(int realtimeEventsSinceAttach) {
        ChatSyncManager.realtimeEventsSinceAttach = realtimeEventsSinceAttach;
    }

    public static void logTrace(String message) {
        trace(message);
    }

    private static void trace(String message) {
    }
}
