/*
 * Polls DND and blocker ids every 3 seconds on one named scheduler thread and stores them through
 * DatabaseHandler.updateDndStatuses. Each tick first checks whether the user has logged out and,
 * if so, stops the schedule; otherwise it splits the '#'-separated reply from UDPdnddata into two
 * hyphen-separated id lists. Once PROGRESSFIRST exceeds 2, each tick also advances a PROGRESSDND
 * counter in preferences. start() and stop() are guarded by an AtomicBoolean.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Periodically downloads DND and blocker ids on a named background thread.
 */
public final class Downloaddnddata implements Runnable {

    private static final long PERIOD_SEC = 3L;
    private static final long INITIAL_DELAY_SEC = 1L;

    private static final Downloaddnddata INSTANCE = new Downloaddnddata();

    /**
     * stop() cancels only the future, so this executor can still serve a later start().
     */
    private final ScheduledExecutorService exec =
            Executors.newSingleThreadScheduledExecutor(Downloaddnddata::buildDndThread);
    private final AtomicBoolean running = new AtomicBoolean(false);
    private volatile ScheduledFuture<?> future;

    private Downloaddnddata() {
    }

    public static Downloaddnddata getInstance() { return INSTANCE; }

    public boolean isRunning() { return running.get(); }

    /**
     * Returns false if the task is already running; otherwise the first tick runs after 1 s and
     * later ticks every 3 s.
     */
    public boolean start() {
        if (!running.compareAndSet(false, true)) return false;
        future = exec.scheduleAtFixedRate(this, INITIAL_DELAY_SEC, PERIOD_SEC, TimeUnit.SECONDS);
        return true;
    }

    public void stop() {
        // cancel(true) interrupts a tick that is in progress; run() calls stop() itself when the
        // user has logged out.
        if (running.compareAndSet(true, false) && future != null) {
            future.cancel(true);
            future = null;
        }
    }

    @Override
    public void run() {
        // Catching every throwable matters, because a scheduleAtFixedRate task that throws is
        // never run again.
        try {
            if (MyApplication.isUserLoggedOut()) {
                stop(); // <-- self-shutdown the DND task entirely
                return;
            }
            downloaddnddata();
        } catch (Throwable ignored) {
        }
    }

    public void downloaddnddata() {
        DatabaseHandler db = DatabaseHandler.getInstance(MyApplication.getAppContext());

        String raw;
        try {
            raw = new UDPdnddata("0").call();
            if (raw == null) return;
        } catch (Exception ex) {
            return;
        }

        // The limit of -1 keeps empty trailing fields: "12-34#56" gives dnd 12 and 34 with blocker
        // 56, "12-34" gives no blockers, and "#" gives two empty lists.
        String[] parts = raw.split("#", -1);
        if (parts.length == 0) return;

        try {
            String[] dnd = splitIds(parts[0]);
            String[] blocker = parts.length > 1 ? splitIds(parts[1]) : new String[0];
            db.updateDndStatuses(blocker, dnd);
        } catch (Exception ignored) {
        }

        Context appCtx = MyApplication.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        int progressFirst = ParseUtils.toInt(
                appCtx.getSharedPreferences("PROGRESS", Context.MODE_PRIVATE)
                        .getString("PROGRESSFIRST", "-1"), -1);

        // "50000000" marks a counter that has not started; once PROGRESSFIRST exceeds 2 it is set
        // to "1", and each later tick adds 1, using 0 as the fallback for an unparsable value.
        String progressDnd = prefs.getString("PROGRESSDND", "50000000");
        if ("50000000".equals(progressDnd)) {
            if (progressFirst > 2) {
                commitPrefsOffMain(prefs.edit().putString("PROGRESSDND", "1"), "progress_dnd_init");
            }
        } else if (progressFirst > 2) {
            int next = ParseUtils.toInt(progressDnd, 0) + 1;
            commitPrefsOffMain(prefs.edit().putString("PROGRESSDND", String.valueOf(next)), "progress_dnd_increment");
        }
    }

    private static String[] splitIds(String value) {
        if (value == null || value.isEmpty()) return new String[0];
        return value.split("-");
    }

    private static void commitPrefsOffMain(SharedPreferences.Editor editor, String syncedKey) {
        if (editor == null) return;
        try {
            editor.commit();
        } catch (Throwable ignored) {
        }
    }

    static Thread buildDndThread(Runnable r) {
        Thread thread = new Thread(r, "DND-Downloader");
        return thread;
    }
}
