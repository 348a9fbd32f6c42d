package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;

/**
 * Auto-DND when a creator misses calls from THRESHOLD unique ids (no timer).
 */
public final class AutoDndLite {
    private AutoDndLite() {}

    static private final String TAG = "AutoDndLite";

    // Prefs
    static private final String DND_PREF_FILE   = "DND";
    static private final String DND_KEY         = "DND";       // "1" = DND
    static private final String CREATOR_KEY     = "MY_IS_CREATOR";
    static private final String USER_ID_KEY     = "USER_ID";

    // Number of unique missed ids that switches DND on
    static private final int THRESHOLD = 5;

    // Thread-safe set (first_index) to enforce uniqueness
    static private final Set<String> MISSED_UNIQUE =
            Collections.synchronizedSet(new HashSet<String>());

    /**
     * Counts a missed call only when callState is "0" and call_state is "1". The same callState
     * with any other call_state resets the count. Any other callState is ignored.
     */
    static public void check(String callState, String first_index, String call_state) {


        // A null or empty id is dropped before prefs are read, so it can neither count nor reset.
        if (first_index == null || first_index.isEmpty()) return;

        Context ctx = MyApplication.getAppContext();
        if (ctx == null) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        boolean isCreator = prefs.getBoolean(CREATOR_KEY, false);
        String  myUserId  = safe(prefs.getString(USER_ID_KEY, ""));

        // Only creators care
        if (!isCreator) return;

        // Only handle the events we care about
        if (!"0".equals(callState)) return;

        // Any other call state resets tracking
        if (!"1".equals(call_state)) {
            // Unique ids must arrive with no other call state in between. One such event sends the
            // count back to zero.
            MISSED_UNIQUE.clear(); // reset silently
            return;
        }

        // If any call is active, do not mutate missed-call tracking.
        try {
            // While a call is running, the set is neither added to nor cleared. If the check
            // throws, the error is swallowed and counting goes on.
            if (MyApplication.hasValidRunningCall()) {
                return;
            }
        } catch (Throwable ignore) {}

        // Track by first_index
        MISSED_UNIQUE.add(first_index);

        // Duplicates don't grow the set. For example, ids a, b, a, c, d, e trigger on e, the fifth
        // distinct id. Clearing afterwards means the next trigger needs five fresh ids.
        if (MISSED_UNIQUE.size() >= THRESHOLD) {
            // Save DND = 1
            try {
                // This goes to the separate "DND" prefs file, not the default prefs read above.
                ctx.getSharedPreferences(DND_PREF_FILE, Context.MODE_PRIVATE)
                        .edit()
                        .putString(DND_KEY, "1")
                        .apply();
            } catch (Throwable ignore) {}

            // Announce over UDP with creator id
            if (!myUserId.isEmpty()) {
                // A user id that is blank after trimming skips the announcement, but DND is still
                // saved and the event still posted.
                try { new Thread(new UDPDND(myUserId, "0")).start(); } catch (Throwable ignore) {}
            }

            // Notify UI
            EventBus.getDefault().post(new Events.PutOnDndEvent());

            // Clear for next cycle
            MISSED_UNIQUE.clear();
        }
    }

    /** Non-destructive count for logging/UI */
    static public int getCount() {
        // Reads the size only and never clears.
        return MISSED_UNIQUE.size();
    }

    static public void logIds() {
        if (MISSED_UNIQUE.isEmpty()) return;
    }

    /** Clears the tracked ids. */
    static public void reset() {
        MISSED_UNIQUE.clear();
    }

    // --- helpers ---
    static private String safe(String s) { return s == null ? "" : s.trim(); }
}
