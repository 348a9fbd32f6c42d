/*
 * Keeps the user's busy state in a private "DND" preferences file, with "1" for busy and "0" for
 * free, plus a temporary in-call flag and the value it replaced. Local changes from switches or
 * from call start and end write the flag and record what was set and when. They then send the
 * inverse value to UDPDND on a new thread. While the user is logged in, a main-looper loop posts
 * the uid to the status endpoint every three minutes and applies the reply. A reply is skipped
 * while a call holds the flag or when it contradicts a local change made within 15 seconds, and
 * applied server changes are announced on EventBus without being sent back over UDP.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class DndHelper {

    private static final String DND_PREF_FILE = "DND";

    private static final String DND_KEY        = "DND";
    private static final String DNDCALL_KEY    = "DNDCALL";
    private static final String DNDCALL_PREV_KEY = "DNDCALL_PREV_DND";

    private static final String DND_ON  = "1";
    private static final String DND_OFF = "0";

    private static final String DND_STATUS_URL = "https://api.app.example/createacc/dnd_status/";

    /**
     * Window in which server state that disagrees with the last local change is ignored; it is
     * measured on elapsedRealtime, so wall-clock changes do not affect it.
     */
    private static final long LOCAL_INTENT_GRACE_MS = 15_000L;

    private static final long SYNC_INTERVAL_MS = 180_000L;
    /**
     * After a call ends, the restore value is sent immediately and again after each of these
     * delays: 750 ms, 2.5 s and 7.5 s.
     */
    private static final long[] RESTORE_RETRY_DELAYS_MS = {750L, 2_500L, 7_500L};
    /**
     * True while a poll chain is scheduled; start and stop flip it atomically so at most one
     * SYNC_RUNNABLE chain runs.
     */
    private static final AtomicBoolean SYNC_LOOP_STARTED = new AtomicBoolean(false);
    private static final Handler SYNC_HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable SYNC_RUNNABLE = new Runnable() {
        @Override public void run() {
            // A run that was already queued when the loop stopped exits here instead of polling.
            if (!SYNC_LOOP_STARTED.get()) return;

            if (!canRunServerSyncLoop()) {
                stopServerSyncLoop();
                return;
            }

            // A failure while building or queueing the request does not break the loop; the next
            // poll is still scheduled below.
            try { syncOnceFromServer(); } catch (Throwable ignored) {}

            if (SYNC_LOOP_STARTED.get() && canRunServerSyncLoop()) {
                SYNC_HANDLER.postDelayed(this, SYNC_INTERVAL_MS);
            }
        }
    };

    /**
     * Time and value of the last local change; volatile so values written in noteLocalDndIntent
     * are visible to applyServerAvailability on any thread.
     */
    private static volatile long lastLocalIntentAtMs = 0L;
    private static volatile String lastLocalIntentVal = null;

    private DndHelper() {}

    private static SharedPreferences dndPrefs() {
        return appCtx().getSharedPreferences(DND_PREF_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences defPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(appCtx());
    }

    private static Context appCtx() {
        return MyApplication.getAppContext();
    }

    /**
     * Trimmed USER_ID from default preferences, or empty when unset; UDP sends and polls are
     * skipped for an empty id.
     */
    private static String uid() {
        return defPrefs().getString("USER_ID", "").trim();
    }

    public static boolean isTemporarilyBusy() {
        return isTempOn();
    }

    private static boolean isTempOn() {
        return DND_ON.equals(dndPrefs().getString(DNDCALL_KEY, DND_OFF));
    }

    private static boolean isBusy() {
        return DND_ON.equals(dndPrefs().getString(DND_KEY, DND_OFF));
    }

    /**
     * Reads only the DND flag, which a call also sets to "1", so this reports unavailable during a
     * call as well.
     */
    public static boolean isAvailableForCalls() {
        return !isBusy();
    }

    private static void noteLocalDndIntent(String v) {
        lastLocalIntentVal = v;
        lastLocalIntentAtMs = SystemClock.elapsedRealtime();
    }

    private static void sendUdp(String value) {
        final String u = uid();
        sendUdpForUid(u, value);
    }

    private static void sendUdpForUid(String userId, String value) {
        final String u = userId == null ? "" : userId.trim();
        if (u.isEmpty()) return;
        new Thread(new UDPDND(u, value)).start();
    }

    /**
     * The listener is cleared before setChecked, so restoring the saved state does not count as a
     * user change. The switch is disabled while a call holds the temporary flag.
     */
    public static void wireSwitch(SwitchCompat sw) {
        boolean busy = isBusy();
        boolean tempOn = isTempOn();

        sw.setOnCheckedChangeListener(null);
        sw.setChecked(busy);
        sw.setEnabled(!tempOn);

        sw.setOnCheckedChangeListener(new CheckedChangeListener());
    }

    public static void startServerSyncLoop() {
        if (!canRunServerSyncLoop()) {
            SYNC_LOOP_STARTED.set(false);
            return;
        }

        // Only the first caller posts the runnable. The first poll runs on the next main-looper
        // turn and later ones every three minutes.
        if (SYNC_LOOP_STARTED.getAndSet(true)) return;
        SYNC_HANDLER.post(SYNC_RUNNABLE);
    }

    private static boolean canRunServerSyncLoop() {
        try {
            return appCtx() != null
                    && !MyApplication.isUserLoggedOut();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void stopServerSyncLoop() {
        if (!SYNC_LOOP_STARTED.getAndSet(false)) return;
        SYNC_HANDLER.removeCallbacks(SYNC_RUNNABLE);
    }

    /**
     * Skipped while the temporary flag is on, so a poll cannot override the in-call busy state.
     */
    private static void syncOnceFromServer() {
        final String u = uid();
        if (u.isEmpty()) return;

        if (isTempOn()) return;

        try {
            final JSONObject payload = new JSONObject();
            payload.put("userid", u);
            payload.toString();

            JsonObjectRequest req = new JsonObjectRequest(
                    Request.Method.POST,
                    DND_STATUS_URL,
                    payload,
                    new CallbackDispatcher(u, 3),
                    DndHelper::describeSyncError
            );
            // Caching is off, so each poll reaches the network instead of returning a cached
            // reply.
            req.setShouldCache(false);
            MySingleton.getInstance(MyApplication.getAppContext()).addToRequestQueue(req);
        } catch (Exception ignored) {}
    }

    /**
     * Example: with no call active and DND "0", it stores DNDCALL "1", DNDCALL_PREV_DND "0" and
     * DND "1", then sends "0" over UDP. If DND was already "1", the saved previous value is "1"
     * and no UDP is sent.
     */
    public static void onCallStartSetTempBusy() {
        SharedPreferences dp = dndPrefs();
        String current = dp.getString(DND_KEY, DND_OFF);

        // A second call start while the temporary flag is on keeps the saved previous value, and
        // only re-asserts busy if the flag was cleared meanwhile.
        if (isTempOn()) {
            if (!DND_ON.equals(current)) {
                dp.edit().putString(DND_KEY, DND_ON).apply();
                noteLocalDndIntent(DND_ON);
                sendUdp(DND_OFF);
            }
        } else {
            dp.edit()
                    .putString(DNDCALL_KEY, DND_ON)
                    .putString(DNDCALL_PREV_KEY, current)
                    .putString(DND_KEY, DND_ON)
                    .apply();
            noteLocalDndIntent(DND_ON);
            if (!DND_ON.equals(current)) {
                sendUdp(DND_OFF);
            }
        }
    }

    /**
     * Undoes onCallStartSetTempBusy once no valid call is running; if the running-call check
     * throws, it is treated as no call.
     */
    public static void ensureTempBusyRestoredIfNeeded() {
        SharedPreferences dp = dndPrefs();
        if (!isTempOn()) return;
        boolean inCall = false;
        try {
            inCall = MyApplication.hasValidRunningCall();
        } catch (Throwable ignored) {
        }
        if (inCall) return;

        String prev = dp.getString(DNDCALL_PREV_KEY, DND_OFF);
        String beforeRestore = dp.getString(DND_KEY, DND_OFF);

        dp.edit()
                .putString(DNDCALL_KEY, DND_OFF)
                .remove(DNDCALL_PREV_KEY)
                .putString(DND_KEY, prev)
                .apply();
        noteLocalDndIntent(prev);

        // UDP is sent only when the flag actually changes; for example, prev "0" over a current
        // "1" sends "1", the inverse of the restored value.
        if (!beforeRestore.equals(prev)) {
            final String udpValue = DND_ON.equals(prev) ? DND_OFF : DND_ON;
            sendRestoreUdpWithRetries(udpValue, prev);
        }
    }

    private static void sendRestoreUdpWithRetries(final String udpValue, final String expectedStateAtSend) {
        final String u = uid();
        sendUdpForUid(u, udpValue);
        // Each delayed task carries the uid, the state expected at send time and the UDP value.
        for (long delayMs : RESTORE_RETRY_DELAYS_MS) {
            SYNC_HANDLER.postDelayed(new MultiArgRunnable(u, expectedStateAtSend, udpValue), delayMs);
        }
    }

    /**
     * A retry is dropped in any of these cases: the user logged out, the stored uid differs, a new
     * call set the temporary flag, or the DND flag no longer matches the restored value. Any
     * exception, such as one from a null id, is swallowed.
     */
    static void restoreUdpIfUnchanged(String userId, String expectedStateAtSend, String udpValue) {
        try {
            if (MyApplication.isUserLoggedOut()) return;
            if (!userId.equals(uid())) return;
            if (isTempOn()) return;
            if (!expectedStateAtSend.equals(dndPrefs().getString(DND_KEY, DND_OFF))) return;
            sendUdpForUid(userId, udpValue);
        } catch (Throwable ignored) {
        }
    }

    static void handleSyncResponse(String u, JSONObject response) {
        try { handleServerDndResponse(response, u); } catch (Throwable ignored) {}
    }

    private static void handleServerDndResponse(JSONObject res, String userId) {
        if (res == null) return;
        // Replies are ignored after the loop has stopped, after logout, or when the id they were
        // requested for is no longer the stored user.
        if (!SYNC_LOOP_STARTED.get() || MyApplication.isUserLoggedOut()) return;
        if (userId == null || !userId.equals(uid())) return;

        // A reply without is_available leaves local state untouched rather than defaulting to
        // available.
        if (!res.has("is_available")) {
            res.toString();
            return;
        }

        applyServerAvailability(res.optBoolean("is_available", true));
    }

    /**
     * Goes straight to applyServerAvailability, skipping the loop and user checks but still
     * honouring the in-call flag and the grace window.
     */
    public static void syncAvailabilitySnapshot(boolean isAvailable) {
        applyServerAvailability(isAvailable);
    }

    public interface AvailabilityListener {
        void onAvailabilityChanged(boolean isAvailable, boolean tempBusy);
    }

    private static void applyServerAvailability(boolean isAvailable) {
        // Server availability maps to the DND flag inversely: available true gives "0".
        String server = isAvailable ? DND_OFF : DND_ON;
        if (isTempOn()) return;

        // Ignore server state that contradicts a recent local change.
        long age = SystemClock.elapsedRealtime() - lastLocalIntentAtMs;
        // Example: local busy "1" was set 5 s ago and the server says available ("0"), so the
        // reply is ignored. After 15 s, or if the server also says "1", it goes through.
        if (lastLocalIntentVal != null && age >= 0 && age < LOCAL_INTENT_GRACE_MS) {
            if (!server.equals(lastLocalIntentVal)) return;
        }

        SharedPreferences dp = dndPrefs();
        String local = dp.getString(DND_KEY, DND_OFF);
        // Only a real change is written and announced with PutOnDndEvent, and clearing busy also
        // resets AutoDndLite. Nothing is sent over UDP here.
        if (!server.equals(local)) {
            dp.edit().putString(DND_KEY, server).apply();
            EventBus.getDefault().post(new Events.PutOnDndEvent());
            if (DND_OFF.equals(server)) {
                try { AutoDndLite.reset(); } catch (Throwable ignored) {}
            }
        }
    }

    static void describeSyncError(VolleyError e) {
        Objects.toString(e);
    }

    public static void wireAvailabilitySwitch(SwitchCompat sw, AvailabilityListener listener) {
        boolean busy   = isBusy();
        boolean tempOn = isTempOn();
        // The switch shows availability, so it is off when either the manual flag or the in-call
        // flag is set.
        boolean available = !busy && !tempOn;

        sw.setOnCheckedChangeListener(null);
        sw.setChecked(available);
        sw.setEnabled(!tempOn);

        // The listener gets the initial state before the change listener is reattached.
        if (listener != null) {
            listener.onAvailabilityChanged(available, tempOn);
        }

        sw.setOnCheckedChangeListener(new CheckedChangeRouter(listener, 3));
    }

    /**
     * A checked switch means available, so the value is inverted to a busy flag. The listener is
     * told only when the flag actually changed, with tempBusy false.
     */
    static void applyAvailabilitySwitchChange(AvailabilityListener listener, CompoundButton button, boolean availableForCalls) {
        if (applyManualBusy(!availableForCalls)) {
            if (listener != null) {
                listener.onAvailabilityChanged(availableForCalls, false);
            }
        }
    }

    static void applySwitchState(CompoundButton button, boolean checked) {
        applyManualBusy(checked);
    }

    /**
     * Returns false and does nothing when the flag already has the desired value, so repeated
     * events send no duplicate UDP or toast. Otherwise it writes the flag, records the local
     * intent, sends UDP and shows a toast. When clearing busy it also resets AutoDndLite.
     */
    private static boolean applyManualBusy(boolean manualBusy) {
        String desired = manualBusy ? DND_ON : DND_OFF;
        String prev = dndPrefs().getString(DND_KEY, DND_OFF);
        if (desired.equals(prev)) return false;

        dndPrefs().edit().putString(DND_KEY, desired).apply();
        noteLocalDndIntent(desired);
        // The UDP value is the inverse of the DND flag.
        sendUdp(manualBusy ? DND_OFF : DND_ON);

        SafeToast.makeText(
                appCtx(),
                manualBusy ? R.string.karma_busy_activated : R.string.karma_busy_deactivated,
                Toast.LENGTH_SHORT
        ).show();

        if (!manualBusy) {
            AutoDndLite.reset();
        }
        return true;
    }

}
