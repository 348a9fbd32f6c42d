/*
 * Keeps PingManager running only while a logged-in user has a stored id, checking every 5 seconds
 * on its own static thread. Each check stops pinging when it should not run and starts it when it
 * is stopped. It also restarts pinging when no attempt has been recorded for more than 15 seconds.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PingWatchdog {

    private static final long MAX_SILENCE_MS = 15_000L;

    private static final ScheduledExecutorService watchdog =
            Executors.newSingleThreadScheduledExecutor();

    private static final AtomicBoolean started =
            new AtomicBoolean(false);

    public static void start() {
        // The compare-and-set lets only the first call through, so repeated or concurrent calls
        // schedule a single loop.
        if(!started.compareAndSet(false,true))return;
        // The first check runs at once on the caller's thread; later checks run on the watchdog
        // thread.
        ensurePingManagerRunning();
        watchdog.scheduleWithFixedDelay(PingWatchdog::ensurePingManagerRunning, 5, 5, TimeUnit.SECONDS);
    }

    static void ensurePingManagerRunning() {
        PingManager ping = PingManager.getInstance();

        if (!shouldRunPingManager()) {
            if (ping.isStarted()) {
                try {
                    ping.stop();
                } catch (Exception ignored) {}
            }
            return;
        }

        if (!ping.isStarted()) {
            try {
                ping.start();
            } catch (Exception ignored) {}
            return;
        }

        // Restart the ping loop when it has not attempted a ping for too long.
        long last = ping.getLastAttemptPingTimestamp();
        // Pings are attempted about every 5 seconds, so with the last attempt at 100,000 ms a
        // check at 115,001 ms (gap 15,001) restarts the loop and one at 115,000 does not.
        if (System.currentTimeMillis() - last > MAX_SILENCE_MS) {
            try {
                ping.stop();
            } catch (Exception ignored) {}
            try {
                ping.start();
            } catch (Exception ignored) {}
        }
    }

    private static boolean shouldRunPingManager() {
        try {
            Context context = MyApplication.getAppContext();
            if (context == null) return false;
            if (MyApplication.isUserLoggedOut()) return false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String userId = prefs.getString("USER_ID", "");
            // A blank or whitespace-only id counts as absent; any error while reading returns
            // false, which makes the caller stop pinging.
            return userId != null && !userId.trim().isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
