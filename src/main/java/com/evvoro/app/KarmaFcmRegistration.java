/*
 * Keeps a per-installation record, in a private preferences file, of which user, FCM token and
 * auth-token hash were last registered with the backend, and refuses pushes unless that record
 * matches the current session. prepareEnvironment runs first and wipes the record while demanding
 * a token delete when forced, when the stored environment is not prod, or when the Firebase app id
 * changes. registerAfterLogin then either deletes or fetches the token, and fetched or rotated
 * tokens go through registerToken to a devices/register/ POST. Atomic flags allow one fetch, one
 * delete and one registration at a time, with the newest token parked for the next round. The
 * completion methods at the end clear those flags and continue the chain.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Ties the FCM token registration to the current user, auth token and the prod environment.
 * Firebase token rotation, account switches, or auth changes invalidate an older registration before any
 * push can be accepted.
 */
final class KarmaFcmRegistration {
    private static final String TAG = "KarmaFcmRegistration";
    /**
     * The preference keys below all live in this one private file, separate from the default
     * preferences that isLoggedIn reads.
     */
    private static final String STATE_PREFERENCES = "karma_fcm_registration_v1";
    private static final String STATE_ENVIRONMENT = "environment";
    private static final String STATE_FIREBASE_APP_ID = "firebase_app_id";
    private static final String STATE_INSTALLATION_ID = "installation_id";
    private static final String STATE_REGISTERED_UID = "registered_uid";
    private static final String STATE_REGISTERED_TOKEN = "registered_token";
    private static final String STATE_REGISTERED_AUTH_FINGERPRINT = "registered_auth_fingerprint";
    private static final String STATE_REGISTERED_AT_MS = "registered_at_ms";
    /**
     * Set when the FCM token must be deleted before any fetch or registration may run; cleared
     * only after a successful delete.
     */
    private static final String STATE_RESET_REQUIRED = "reset_required";
    /**
     * True only after the backend accepted the current token for the current user and auth
     * fingerprint; shouldAcceptPush requires it.
     */
    private static final String STATE_PUSH_READY = "push_ready";

    /**
     * Each flag admits one request of its kind at a time and is set with compareAndSet, then
     * cleared in the matching completion method or when starting the request throws.
     */
    private static final AtomicBoolean TOKEN_FETCH_IN_FLIGHT = new AtomicBoolean(false);
    private static final AtomicBoolean TOKEN_RESET_IN_FLIGHT = new AtomicBoolean(false);
    private static final AtomicBoolean REGISTRATION_IN_FLIGHT = new AtomicBoolean(false);
    /**
     * Newest token still waiting to be registered; "" means nothing is queued, and a later token
     * overwrites an earlier one.
     */
    private static final AtomicReference<String> PENDING_REGISTRATION_TOKEN = new AtomicReference<>("");

    /**
     * Retry backoff starts at 30 seconds and is capped at one hour; a registration older than 24
     * hours is sent again even when nothing else changed.
     */
    private static final long TOKEN_RETRY_BASE_MS = 30_000L;
    private static final long TOKEN_RETRY_MAX_MS = 60L * 60L * 1_000L;
    private static final long REGISTRATION_REFRESH_MS = 24L * 60L * 60L * 1_000L;
    /**
     * Guards tokenRetryHandler, tokenRetryTask and tokenFetchFailures, which are read and written
     * from both the fetch path and the main-looper retry.
     */
    private static final Object TOKEN_RETRY_LOCK = new Object();
    private static Handler tokenRetryHandler;
    private static Runnable tokenRetryTask;
    private static int tokenFetchFailures;

    private KarmaFcmRegistration() {
    }

    /** Reads the google_app_id resource, or empty if it is missing. */
    private static String firebaseAppId(Context context) {
        try {
            // getIdentifier returns 0 when the resource is absent, which yields "" rather than an
            // exception.
            int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
            return id == 0 ? "" : clean(context.getString(id));
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static boolean firebaseIdentityChanged(String storedAppId, String currentAppId) {
        String current = clean(currentAppId);
        // Only a non-empty current id can signal a change: stored "a" with current "b" is a
        // change, while stored "a" with current "" is not.
        return !current.isEmpty() && !current.equals(clean(storedAppId));
    }

    public static void prepareEnvironment(Context rawContext, boolean forceReset) {
        Context context = appContext(rawContext);
        SharedPreferences state = state(context);
        String stored = clean(state.getString(STATE_ENVIRONMENT, ""));
        String currentAppId = firebaseAppId(context);
        String storedAppId = clean(state.getString(STATE_FIREBASE_APP_ID, ""));
        // On a first run no environment is stored yet, so a different app id there is recorded
        // rather than treated as a reset.
        boolean firebaseAppChanged = !stored.isEmpty() && firebaseIdentityChanged(storedAppId, currentAppId);
        // commit writes synchronously, so the cleared record and reset flag are on disk before
        // this method returns.
        if (forceReset || (!stored.isEmpty() && !"prod".equals(stored)) || firebaseAppChanged) {
            state.edit()
                    .remove(STATE_REGISTERED_UID)
                    .remove(STATE_REGISTERED_TOKEN)
                    .remove(STATE_REGISTERED_AUTH_FINGERPRINT)
                    .remove(STATE_REGISTERED_AT_MS)
                    .putString(STATE_ENVIRONMENT, "prod")
                    .putString(STATE_FIREBASE_APP_ID, currentAppId)
                    .putBoolean(STATE_RESET_REQUIRED, true)
                    .putBoolean(STATE_PUSH_READY, false)
                    .commit();
        } else if (stored.isEmpty() || storedAppId.isEmpty()) {
            state.edit()
                    .putString(STATE_ENVIRONMENT, "prod")
                    .putString(STATE_FIREBASE_APP_ID, currentAppId)
                    .apply();
        }
        // Called for its side effect of creating and storing an installation id if none is valid
        // yet.
        installationId(context);
    }

    public static void registerAfterLogin(Context rawContext) {
        Context context = appContext(rawContext);
        if (!isLoggedIn(context)) return;
        // A pending reset takes priority; the fetch follows from onResetTokenComplete once the
        // delete succeeds.
        if (requiresTokenReset(context)) {
            resetTokenIfRequired(context);
            return;
        }
        fetchCurrentToken(context);
    }

    public static void onNewToken(Context rawContext, String rawToken) {
        Context context = appContext(rawContext);
        String token = clean(rawToken);
        if (token.isEmpty()) return;
        // A new token ends any scheduled retry and resets the failure count, and the registered
        // token is dropped so pushes are refused until the new one is registered.
        clearTokenFetchRetry();
        state(context).edit().putBoolean(STATE_PUSH_READY, false).remove(STATE_REGISTERED_TOKEN).apply();
        registerToken(context, token);
    }

    static void onTokenFetchRetryDue(Context context) {
        // The retry fields are cleared first, otherwise fetchCurrentToken would see a scheduled
        // task and return without fetching.
        synchronized (TOKEN_RETRY_LOCK) {
            tokenRetryTask = null;
            tokenRetryHandler = null;
        }
        if (isLoggedIn(context) && !requiresTokenReset(context)) {
            fetchCurrentToken(context);
        }
    }

    public static boolean requiresTokenReset(Context rawContext) {
        return state(appContext(rawContext)).getBoolean(STATE_RESET_REQUIRED, false);
    }

    public static boolean shouldAcceptPush(Context rawContext, Map<String, String> data) {
        Context context = appContext(rawContext);
        if (!isLoggedIn(context)) return false;
        SharedPreferences state = state(context);
        String currentUid = KarmaCommunicationsApi.currentUserId(context);
        String registeredUid = clean(state.getString(STATE_REGISTERED_UID, ""));
        String currentFingerprint = authFingerprint(context);
        String registeredFingerprint = clean(state.getString(STATE_REGISTERED_AUTH_FINGERPRINT, ""));
        // Comparing fingerprints means that a new auth token refuses pushes until the token has
        // been registered again under it.
        boolean active = "prod".equals(clean(state.getString(STATE_ENVIRONMENT, "")))
                && !state.getBoolean(STATE_RESET_REQUIRED, false)
                && state.getBoolean(STATE_PUSH_READY, false)
                && currentUid.equals(registeredUid)
                && !currentFingerprint.isEmpty()
                && currentFingerprint.equals(registeredFingerprint);
        return active && KarmaFcmPayloadGuard.matchesCurrentEnvironment(data, currentUid);
    }

    public static void resetTokenIfRequired(Context rawContext) {
        Context context = appContext(rawContext);
        // Does nothing unless a reset is pending, and compareAndSet lets only one delete run at a
        // time.
        if (!requiresTokenReset(context) || !TOKEN_RESET_IN_FLIGHT.compareAndSet(false, true)) return;
        try {
            FirebaseMessaging.getInstance()
                    .deleteToken()
                    .addOnCompleteListener(new FcmRegistrationCallback(context, 0));
        } catch (Throwable ignored) {
            TOKEN_RESET_IN_FLIGHT.set(false);
        }
    }

    public static void unregisterBeforeLogout(Context rawContext) {
        Context context = appContext(rawContext);
        // With no usable session there is no server call, only the local record is cleared.
        if (!isLoggedIn(context)) {
            clearRegistrationState(context);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("installation_id", installationId(context));
            body.put("environment", "prod");
        } catch (Exception ignored) {
            clearRegistrationState(context);
            return;
        }
        KarmaCommunicationsApi.post(context, "devices/unregister/", body,
                new FcmRegistrationCallback(context, 0), new FcmRegistrationCallback(context, 0));
    }

    private static void fetchCurrentToken(Context context) {
        synchronized (TOKEN_RETRY_LOCK) {
            // A scheduled retry suppresses immediate fetches until it fires.
            if (tokenRetryTask != null) return;
        }
        if (!TOKEN_FETCH_IN_FLIGHT.compareAndSet(false, true)) return;
        try {
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(new FcmRegistrationCallback(context, 1));
        } catch (Throwable ignored) {
            TOKEN_FETCH_IN_FLIGHT.set(false);
        }
    }

    private static void registerToken(Context context, String token) {
        if (!isLoggedIn(context) || requiresTokenReset(context)) return;
        String uid = KarmaCommunicationsApi.currentUserId(context);
        String fingerprint = authFingerprint(context);
        SharedPreferences state = state(context);
        // Without an auth token no registration can be tied to it, so pushes are marked not ready
        // and nothing is sent.
        if (fingerprint.isEmpty()) {
            state.edit().putBoolean(STATE_PUSH_READY, false).apply();
            return;
        }
        long registeredAtMs = state.getLong(STATE_REGISTERED_AT_MS, 0L);
        // The server call is skipped only when user, token and fingerprint all match, push_ready
        // is set and the last registration is under 24 hours old.
        boolean registrationStillCurrent = uid.equals(clean(state.getString(STATE_REGISTERED_UID, "")))
                && token.equals(clean(state.getString(STATE_REGISTERED_TOKEN, "")))
                && fingerprint.equals(clean(state.getString(STATE_REGISTERED_AUTH_FINGERPRINT, "")))
                && state.getBoolean(STATE_PUSH_READY, false)
                && registrationIsFresh(registeredAtMs, System.currentTimeMillis());
        if (registrationStillCurrent) return;
        // The token is always queued; when a registration is already in flight, finishRegistration
        // picks this one up afterwards.
        PENDING_REGISTRATION_TOKEN.set(token);
        if (REGISTRATION_IN_FLIGHT.compareAndSet(false, true)) registerPendingToken(context);
    }

    public static boolean registrationIsFresh(long registeredAtMs, long nowMs) {
        long age = nowMs - registeredAtMs;
        // A zero timestamp or a clock that went backwards counts as stale; with registeredAtMs
        // 1000, now 1000 plus 86,399,999 is still fresh and one more millisecond is not.
        return registeredAtMs > 0L && age >= 0L && age < REGISTRATION_REFRESH_MS;
    }

    private static void registerPendingToken(Context context) {
        // getAndSet consumes the queued token, so a token arriving during this request is queued
        // anew and sent after it.
        String token = clean(PENDING_REGISTRATION_TOKEN.getAndSet(""));
        if (token.isEmpty() || !isLoggedIn(context) || requiresTokenReset(context)) {
            REGISTRATION_IN_FLIGHT.set(false);
            return;
        }
        String uid = KarmaCommunicationsApi.currentUserId(context);
        String fingerprint = authFingerprint(context);
        if (fingerprint.isEmpty()) {
            finishRegistration(context);
            return;
        }
        // Pushes stay refused while the request is outstanding, since the server may not yet know
        // this token.
        state(context).edit().putBoolean(STATE_PUSH_READY, false).apply();
        JSONObject body = new JSONObject();
        try {
            body.put("fcm_token", token);
            body.put("installation_id", installationId(context));
            body.put("environment", "prod");
            body.put("app_version", "1.0");
        } catch (Exception ignored) {
            finishRegistration(context);
            return;
        }
        KarmaCommunicationsApi.post(context, "devices/register/", body,
                new KarmaResponseListener(context, uid, fingerprint, token, 1),
                new FcmRegistrationCallback(context, 1));
    }

    static void onRegisterPendingTokenSuccess(Context context, String uid, String fingerprint, String token, JSONObject response) {
        String currentUid = KarmaCommunicationsApi.currentUserId(context);
        String currentFingerprint = authFingerprint(context);
        // The result is stored only if the same user and auth token are still active; if the user
        // changed, the token is dropped.
        if (uid.equals(currentUid) && fingerprint.equals(currentFingerprint) && isLoggedIn(context)) {
            // An empty queue means this token is the newest, so pushes may be accepted; otherwise
            // push_ready stays false until the newer token is registered.
            boolean stableTokenPending = clean(PENDING_REGISTRATION_TOKEN.get()).isEmpty();
            state(context).edit()
                    .putString(STATE_ENVIRONMENT, "prod")
                    .putString(STATE_REGISTERED_UID, uid)
                    .putString(STATE_REGISTERED_TOKEN, token)
                    .putString(STATE_REGISTERED_AUTH_FINGERPRINT, fingerprint)
                    .putLong(STATE_REGISTERED_AT_MS, System.currentTimeMillis())
                    .putBoolean(STATE_PUSH_READY, stableTokenPending)
                    .apply();
            if (stableTokenPending) ChatSyncManager.sessionAvailable(context);
        } else if (uid.equals(currentUid) && isLoggedIn(context)) {
            // Auth changed while registering: queue the token again unless a newer one is already pending.
            PENDING_REGISTRATION_TOKEN.compareAndSet("", token);
        }
        finishRegistration(context);
    }

    static void finishRegistration(Context context) {
        // Runs after every attempt, successful or not, and starts the next round for any token
        // queued meanwhile.
        REGISTRATION_IN_FLIGHT.set(false);
        String pending = clean(PENDING_REGISTRATION_TOKEN.get());
        if (!pending.isEmpty()) registerToken(context, pending);
    }

    static void clearRegistrationState(Context context) {
        clearTokenFetchRetry();
        PENDING_REGISTRATION_TOKEN.set("");
        state(context).edit()
                .putBoolean(STATE_PUSH_READY, false)
                .remove(STATE_REGISTERED_UID)
                .remove(STATE_REGISTERED_TOKEN)
                .remove(STATE_REGISTERED_AUTH_FINGERPRINT)
                .remove(STATE_REGISTERED_AT_MS)
                .apply();
        // Besides wiping the record, any retry and queued token, the chat session is stopped.
        ChatSyncManager.stopSession();
    }

    /** Doubles the base delay per failure, capped at the maximum. */
    public static long tokenRetryDelayMs(int failureCount) {
        long delay = TOKEN_RETRY_BASE_MS;
        // Failure n gives 30 s times 2 to the n minus 1: 1 gives 30 s, 2 gives 60 s, 7 gives 1,920
        // s, and 8 or more is capped at 3,600 s; counts of zero or less give the base.
        for (int i = 1; i < Math.max(1, failureCount) && delay < TOKEN_RETRY_MAX_MS; i++) {
            delay = Math.min(TOKEN_RETRY_MAX_MS, delay * 2L);
        }
        return delay;
    }

    private static void scheduleTokenFetchRetry(Context context) {
        Context appContext = appContext(context);
        if (!isLoggedIn(appContext) || requiresTokenReset(appContext)) return;
        synchronized (TOKEN_RETRY_LOCK) {
            if (tokenRetryTask != null) return;
            // The count is raised before use, so the first failure waits the base delay.
            long backoff = tokenRetryDelayMs(++tokenFetchFailures);
            // Per-installation jitter of up to a quarter of the backoff spreads retries across devices.
            long jitterBound = Math.max(1L, backoff / 4L);
            // floorMod keeps the jitter non-negative; for a 30 s backoff the bound is 7,500 ms,
            // and because the installation id is stable each device keeps its own offset, which
            // the one-hour cap can swallow.
            long jitter = Math.floorMod(installationId(appContext).hashCode(), jitterBound);
            long delay = Math.min(TOKEN_RETRY_MAX_MS, backoff + jitter);
            Handler handler = new Handler(appContext.getMainLooper());
            Runnable task = new StartupRunnable(appContext, 0);
            tokenRetryHandler = handler;
            tokenRetryTask = task;
            // postDelayed returns false when the looper is exiting; the fields are cleared then so
            // later fetches are not blocked by a task that will never run.
            if (!handler.postDelayed(task, delay)) {
                tokenRetryHandler = null;
                tokenRetryTask = null;
            }
        }
    }

    private static void clearTokenFetchRetry() {
        synchronized (TOKEN_RETRY_LOCK) {
            if (tokenRetryHandler != null && tokenRetryTask != null) tokenRetryHandler.removeCallbacks(tokenRetryTask);
            tokenRetryHandler = null;
            tokenRetryTask = null;
            // Resetting the count makes the next failure start again at the base delay.
            tokenFetchFailures = 0;
        }
    }

    private static boolean isLoggedIn(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // All four must hold: the login flag, no logout flag, a usable user id and a non-empty
        // auth token.
        return "1".equals(preferences.getString("LOGIN_STATUS", ""))
                && !"1".equals(preferences.getString("logout", ""))
                && ChatPaths.isUsableUserId(KarmaCommunicationsApi.currentUserId(context))
                && !KarmaCommunicationsApi.authToken(context).isEmpty();
    }

    private static String installationId(Context context) {
        SharedPreferences state = state(context);
        String stored = clean(state.getString(STATE_INSTALLATION_ID, ""));
        // A stored id is reused only when it has 16 to 128 letters, digits, underscores or
        // hyphens; a random UUID string has 36 such characters and passes.
        if (stored.matches("[A-Za-z0-9_-]{16,128}")) return stored;
        String fresh = UUID.randomUUID().toString();
        // commit writes synchronously so the new id is persisted before it is sent anywhere.
        state.edit().putString(STATE_INSTALLATION_ID, fresh).commit();
        return fresh;
    }

    private static String authFingerprint(Context context) {
        String token = KarmaCommunicationsApi.authToken(context);
        if (token.isEmpty()) return "";
        try {
            // Only this 64-character SHA-256 hex digest is stored, never the auth token itself.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte item : digest) hex.append(String.format(Locale.ROOT, "%02x", item & 0xff));
            return hex.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences(STATE_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Context appContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when no application context is available.
        return applicationContext == null ? context : applicationContext;
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    static void onFetchCurrentTokenComplete(Context context, Task<String> task) {
        TOKEN_FETCH_IN_FLIGHT.set(false);
        // A failed fetch schedules a backoff retry; a success cancels any retry and resets the
        // failure count.
        if (!task.isSuccessful()) {
            task.getException();
            scheduleTokenFetchRetry(context);
            return;
        }
        clearTokenFetchRetry();
        String token = clean(task.getResult());
        if (!token.isEmpty()) registerToken(context, token);
    }

    static void onResetTokenComplete(Context context, Task<Void> task) {
        TOKEN_RESET_IN_FLIGHT.set(false);
        // A failed delete leaves reset_required set, so a later registerAfterLogin or
        // resetTokenIfRequired tries the delete again.
        if (!task.isSuccessful()) {
            return;
        }
        state(context).edit()
                .putBoolean(STATE_RESET_REQUIRED, false)
                .putBoolean(STATE_PUSH_READY, false)
                .remove(STATE_REGISTERED_TOKEN)
                .apply();
        // The fetch runs only after the flag is cleared, since fetched tokens are not registered
        // while a reset is pending.
        fetchCurrentToken(context);
    }
}
