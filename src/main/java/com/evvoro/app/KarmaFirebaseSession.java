/*
 * Keeps the Firebase Auth user in step with the backend's current user id by fetching a custom
 * token from the backend and signing in with it. ensureSignedIn records the wanted uid under LOCK,
 * queues the caller and may start a Request. launch checks that the Request is still wanted,
 * requestToken posts to the backend, onTokenResponse checks the reply and signs in, and
 * onSignInTaskComplete passes the outcome to finishAttempt. finishAttempt then settles the queued
 * callbacks or starts the next Request. A generation counter is bumped on every uid change and
 * sign-out so that late results from older requests are recognised and dropped, and callbacks
 * always run outside the lock.
 */
package com.evvoro.app;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide, serialized Firebase custom-token session.
 * <p>
 * At most one Firebase sign-in request runs at a time. New ensureSignedIn() requests
 * queue behind the active request and are dispatched only after that request finishes.
 */
final class KarmaFirebaseSession {

    private KarmaFirebaseSession() {
    }

    private static final String TAG = "KarmaFirebaseSession";
    private static final Object LOCK = new Object();
    private static final List<Callback> WAITERS = new ArrayList<>();
    private static boolean requestInFlight;
    /**
     * Generation and uid of the request currently in flight, so finishAttempt can ignore reports
     * from any other request.
     */
    private static long activeGeneration;
    private static String activeUid = "";
    /**
     * Incremented whenever the desired user changes or on signOut; a Request whose generation
     * differs is stale.
     */
    private static long generation;
    /**
     * Empty means no sign-in is wanted; startDesiredRequestLocked will not start anything then.
     */
    private static String desiredUid = "";
    private static Context desiredContext;
    /**
     * Set only when an attempt succeeds for the still-desired uid, and cleared on every user
     * change, failure or sign-out.
     */
    private static volatile String establishedUid = "";

    public interface Callback {
        void onComplete(boolean ok);
    }

    /**
     * Snapshot taken when an attempt starts, compared later against the active and desired state
     * to tell whether the attempt still matters.
     */
    public static final class Request {
        final long generation;
        final Context context;
        final String uid;

        public Request(long generation, Context context, String uid) {
            this.generation = generation;
            this.context = context;
            this.uid = uid;
        }
    }

    public static void ensureSignedIn(Context context, Callback cb) {
        // Keeping the application context means the stored desiredContext does not hold a
        // shorter-lived context while requests wait.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        final String uid = KarmaCommunicationsApi.currentUserId(context);
        if (!ChatPaths.isUsableUserId(uid)) {
            cb.onComplete(false);
            return;
        }

        FirebaseAuth auth;
        try {
            auth = FirebaseAuth.getInstance();
        } catch (Throwable t) {
            cb.onComplete(false);
            return;
        }

        List<Callback> callbacksToComplete = null;
        Request requestToLaunch = null;
        boolean completeSuccess = false;

        // Succeeds at once only if Firebase holds this uid and this session confirmed it; a
        // Firebase user left over from elsewhere does not count.
        synchronized (LOCK) {
            FirebaseUser current = auth.getCurrentUser();
            if (current != null
                    && uid.equals(current.getUid())
                    && uid.equals(establishedUid)) {
                completeSuccess = true;
            } else {
                // A different uid fails every earlier waiter, and the generation bump makes any
                // in-flight request stale. A repeat of the same uid just joins the queue, and
                // startDesiredRequestLocked returns null if a request is already running.
                if (!uid.equals(desiredUid)) {
                    callbacksToComplete = drainWaitersLocked();
                    generation++;
                    desiredUid = uid;
                    desiredContext = context;
                    establishedUid = "";
                    safeFirebaseSignOutLocked();
                }
                WAITERS.add(cb);
                requestToLaunch = startDesiredRequestLocked();
            }
        }

        if (completeSuccess) {
            cb.onComplete(true);
            return;
        }

        // Done outside the lock so a callback may call back into this class without blocking on
        // LOCK.
        notifyCallbacks(callbacksToComplete, false);
        launch(requestToLaunch);
    }

    public static void signOut() {
        List<Callback> callbacksToComplete;
        synchronized (LOCK) {
            generation++;
            desiredUid = "";
            desiredContext = null;
            establishedUid = "";
            callbacksToComplete = drainWaitersLocked();
            safeFirebaseSignOutLocked();
        }
        notifyCallbacks(callbacksToComplete, false);
    }

    /**
     * Fails all current waiters first, then always starts a fresh token fetch, even for the same
     * uid.
     */
    public static void reauthenticate(Context context, Callback cb) {
        signOut();
        ensureSignedIn(context, cb);
    }

    static void onTokenResponse(Request request, JSONObject data) {
        String token = data.optString("firebase_token", "").trim();
        String uidFromServer = data.optString("firebase_uid", "").trim();
        String environment = data.optString("environment", "").trim();

        // The reply must name the same uid the request was for, report the "prod" environment and
        // carry a token of the right shape.
        if (!request.uid.equals(uidFromServer)
                || !"prod".equals(environment)
                || !looksLikeCustomToken(token)) {
            finishAttempt(request, false);
            return;
        }

        // The network call may have taken long enough for the user to change or sign out; the
        // state is checked again before touching Firebase.
        if (!isAttemptDesired(request)) {
            finishAttempt(request, false);
            return;
        }

        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();

            FirebaseUser current = auth.getCurrentUser();
            // A different Firebase user is signed out first so the new sign-in does not run while
            // another user is still active.
            if (current != null && !uidFromServer.equals(current.getUid())) {
                auth.signOut();
            }

            auth.signInWithCustomToken(token)
                    .addOnCompleteListener(
                            new KarmaTaskCallback(auth, uidFromServer, request, 0));
        } catch (Throwable t) {
            finishAttempt(request, false);
        }
    }

    static void onSignInTaskComplete(
            FirebaseAuth auth,
            String uidFromServer,
            Request request,
            Task<com.google.firebase.auth.AuthResult> task) {
        FirebaseUser newUser = auth.getCurrentUser();

        boolean ok = task.isSuccessful()
                && newUser != null
                && uidFromServer.equals(newUser.getUid());

        // The backend user is checked again because it may have changed while the sign-in task
        // ran.
        boolean successfulForCallback = ok
                && request.uid.equals(KarmaCommunicationsApi.currentUserId(request.context));

        finishAttempt(request, successfulForCallback);
    }

    /**
     * Returns null when a request is already running or no usable uid is desired; otherwise marks
     * one as in flight and snapshots it.
     */
    private static Request startDesiredRequestLocked() {
        if (requestInFlight
                || desiredContext == null
                || !ChatPaths.isUsableUserId(desiredUid)) {
            return null;
        }

        requestInFlight = true;
        activeGeneration = generation;
        activeUid = desiredUid;
        return new Request(generation, desiredContext, desiredUid);
    }

    /**
     * Returns null instead of an empty list; notifyCallbacks treats null as nothing to do.
     */
    private static List<Callback> drainWaitersLocked() {
        if (WAITERS.isEmpty()) {
            return null;
        }
        List<Callback> callbacks = new ArrayList<>(WAITERS);
        WAITERS.clear();
        return callbacks;
    }

    private static void notifyCallbacks(List<Callback> callbacks, boolean ok) {
        if (callbacks == null) {
            return;
        }
        // Each callback's exception is swallowed so the remaining callbacks are still told.
        for (Callback callback : callbacks) {
            try {
                callback.onComplete(ok);
            } catch (Throwable ignored) {
            }
        }
    }

    static void finishAttempt(Request request, boolean ok) {
        List<Callback> callbacksToComplete;
        Request requestToLaunch;
        boolean completeSuccess;

        synchronized (LOCK) {
            // Reports for a request that is not the active one, or a second report for the same
            // request, are dropped here.
            if (!requestInFlight
                    || activeGeneration != request.generation
                    || !request.uid.equals(activeUid)) {
                return;
            }

            requestInFlight = false;
            activeGeneration = 0;
            activeUid = "";

            // Example: gen 3 for "a" is in flight and the user switches to "b" (gen 4), which
            // waits. When gen 3 finishes, stillDesired is false, so Firebase is signed out and gen
            // 4 starts without touching b's waiters.
            boolean stillDesired = request.generation == generation
                    && request.uid.equals(desiredUid);
            boolean usableForWaiters = ok
                    && request.uid.equals(KarmaCommunicationsApi.currentUserId(request.context));

            if (stillDesired && usableForWaiters) {
                establishedUid = request.uid;
                desiredUid = "";
                desiredContext = null;
                callbacksToComplete = drainWaitersLocked();
                requestToLaunch = null;
                completeSuccess = true;
            } else if (!stillDesired) {
                establishedUid = "";
                callbacksToComplete = null;
                safeFirebaseSignOutLocked();
                requestToLaunch = startDesiredRequestLocked();
                completeSuccess = false;
            } else {
                establishedUid = "";
                desiredUid = "";
                desiredContext = null;
                callbacksToComplete = drainWaitersLocked();
                completeSuccess = false;
                safeFirebaseSignOutLocked();
                requestToLaunch = null;
            }
        }

        notifyCallbacks(callbacksToComplete, completeSuccess);
        launch(requestToLaunch);
    }

    private static boolean isAttemptDesired(Request request) {
        synchronized (LOCK) {
            return requestInFlight
                    && activeGeneration == request.generation
                    && request.uid.equals(activeUid)
                    && request.generation == generation
                    && request.uid.equals(desiredUid);
        }
    }

    /**
     * A request that stopped being wanted before dispatch is finished as a failure, which clears
     * the in-flight flag and lets the newer desired request start.
     */
    private static void launch(Request request) {
        if (request == null) {
            return;
        }
        if (isAttemptDesired(request)) {
            requestToken(request);
        } else {
            finishAttempt(request, false);
        }
    }

    private static void requestToken(Request request) {
        JSONObject body = new JSONObject();
        try {
            // The request asks for "prod", matching the environment that onTokenResponse insists
            // on.
            body.put("environment", "prod");
        } catch (Exception e) {
            finishAttempt(request, false);
            return;
        }

        KarmaCommunicationsApi.post(
                request.context,
                "firebase/token/",
                body,
                new SessionRequestCallback(request),
                new SessionRequestCallback(request));
    }

    /**
     * Runs while LOCK is held; any error from Firebase is ignored so state changes still complete.
     */
    private static void safeFirebaseSignOutLocked() {
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Accepts 20 to 4096 characters with exactly two dots, the three-part JWT shape;
     * "aaaaaaa.bbbbbbb.ccccccc" (23 chars, 2 dots) passes.
     */
    private static boolean looksLikeCustomToken(String token) {
        if (token.length() < 20 || token.length() > 4096) {
            return false;
        }
        int dots = 0;
        for (int i = 0; i < token.length(); i++) {
            if (token.charAt(i) == '.') {
                dots++;
            }
        }
        return dots == 2;
    }

}
