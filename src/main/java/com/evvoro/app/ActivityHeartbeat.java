/*
 * Sends a throttled presence ping for the logged-in user, keeping its schedule in default
 * SharedPreferences. sendIfDue checks login state, the stored last-attempt time and user, and an
 * in-flight flag before it records the attempt and posts the token. handleSuccess and
 * handleFailure release the flag. A failure also backdates the stored attempt time so the next
 * ping falls due after retryDelayMs instead of the full interval.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import androidx.preference.PreferenceManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

/**
 * Sends a tiny foreground presence ping while the app is open.
 *
 * <p>Attempts are spaced by {@link #CLIENT_INTERVAL_MS}; a failed attempt
 * is retried sooner unless the server answered with a client error.</p>
 */
final class ActivityHeartbeat {

    /**
     * 15 minutes, which is 900000 ms.
     */
    static final long CLIENT_INTERVAL_MS = 15L * 60L * 1000L;

    private static final long FAILURE_RETRY_MS = 60L * 1000L;
    private static final String REQUEST_TAG =
            "activity-heartbeat";
    private static final String PREF_LAST_ATTEMPT_MS =
            "activity_heartbeat_last_attempt_ms";
    private static final String PREF_LAST_USER_ID =
            "activity_heartbeat_last_user_id";
    /**
     * Process-wide guard so that only one heartbeat request is outstanding at a time.
     */
    private static final AtomicBoolean IN_FLIGHT =
            new AtomicBoolean(false);

    private ActivityHeartbeat() {
    }

    public static void sendIfDue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext());
        // Skips unless LOGIN_STATUS is "1" and the logout flag is not "1".
        if (!"1".equals(prefs.getString("LOGIN_STATUS", ""))
                || "1".equals(prefs.getString("logout", ""))) {
            return;
        }
        String token = prefs.getString("TOKEN_1", "").trim();
        String uid = prefs.getString("USER_ID", "").trim();
        if (token.isEmpty() || uid.isEmpty()) return;
        long now = System.currentTimeMillis();
        long lastAttempt = prefs.getLong(PREF_LAST_ATTEMPT_MS, 0L);
        String lastUid = prefs.getString(PREF_LAST_USER_ID, "");
        // The flag is claimed only after isDue passes, so an interval that is not yet due never
        // takes the flag.
        if (!isDue(lastUid, uid, lastAttempt, now)
                || !IN_FLIGHT.compareAndSet(false, true)) {
            return;
        }
        // The attempt is recorded before sending, so later calls are throttled even if this
        // request never completes.
        prefs.edit()
                .putLong(PREF_LAST_ATTEMPT_MS, now)
                .putString(PREF_LAST_USER_ID, uid)
                .apply();
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
        } catch (Exception e) {
            // Releases the flag on this early return, because no callback will come to clear it.
            IN_FLIGHT.set(false);
            return;
        }
        // Method 1 is POST in Volley.
        JsonObjectRequest request = new JsonObjectRequest(
                1, "https://api.app.example/profile/activity/",
                body,
                new GenericCallback(0),
                new CallbackDispatcher(prefs, 0));
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        // 8-second timeout with no automatic retries. The failure handler schedules the next
        // attempt instead.
        request.setRetryPolicy(new DefaultRetryPolicy(
                8000, 0, 1.0F));
        MyApplication.requestQueue().add(request);
    }

    /**
     * A different user than the one last recorded is due at once. For example, after a user switch
     * the time check is skipped.
     */
    public static boolean isDue(String lastUid, String uid,
                         long lastMs, long nowMs) {
        return uid != null && !uid.trim().isEmpty()
                && (!uid.equals(lastUid) || isDue(lastMs, nowMs));
    }

    /**
     * Due when nothing is recorded yet, when the stored time lies in the future (for example after
     * the clock moved back), or once 15 minutes have passed.
     */
    public static boolean isDue(long lastMs, long nowMs) {
        return lastMs <= 0L
                || lastMs > nowMs
                || nowMs - lastMs >= CLIENT_INTERVAL_MS;
    }

    /**
     * The attempt time stored by sendIfDue stays as it is, so the next ping is due 15 minutes
     * after this one.
     */
    static void handleSuccess(JSONObject ignored) {
        IN_FLIGHT.set(false);
    }

    static void handleFailure(SharedPreferences prefs,
                              VolleyError error) {
        IN_FLIGHT.set(false);
        // A null error or no network response gives status 0, which takes the short retry.
        int status = error == null || error.networkResponse == null
                ? 0 : error.networkResponse.statusCode;
        // Backdates the stored time so the interval check passes after the retry delay. For
        // example, with status 503 at time T it stores T−15 min+1 min, so isDue turns true at T+1
        // min. A 404 stores T, which means a full 15-minute wait.
        long nextDueAt = System.currentTimeMillis()
                - CLIENT_INTERVAL_MS + retryDelayMs(status);
        prefs.edit()
                .putLong(PREF_LAST_ATTEMPT_MS, nextDueAt)
                .apply();
    }

    public static long retryDelayMs(int status) {
        return status >= 400 && status < 500
                ? CLIENT_INTERVAL_MS
                : FAILURE_RETRY_MS;
    }
}
