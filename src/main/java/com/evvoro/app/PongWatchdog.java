package com.evvoro.app;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every five seconds, checks that a socket reported as connected still answers PING with PONG.
 * After 15 seconds without a PONG (or an open), the signalling socket is torn down and reopened.
 */
public class PongWatchdog {

    /**
     * Three missed five-second pings.
     */
    static final long PONG_TIMEOUT_MS = 15_000L;

    private static final ScheduledExecutorService watchdog =
            Executors.newSingleThreadScheduledExecutor();

    private static final AtomicBoolean started = new AtomicBoolean(false);

    private static volatile long lastPongAtMs = System.currentTimeMillis();

    public static void start() {
        if (!started.compareAndSet(false, true)) return;
        updatePongActivity();
        watchdog.scheduleWithFixedDelay(new StaticActionRunnable(6), 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Called on every PONG and when a socket opens, so a fresh connection gets the full timeout.
     */
    public static void updatePongActivity() {
        lastPongAtMs = System.currentTimeMillis();
    }

    public static void runPongCheck() {
        try {
            if (MyApplication.isUserLoggedOut()) return;
            SignallingClient client = SignallingClient.getInstance();
            // A socket that is not up is reconnected by SignallingClient and PingManager; only a
            // socket that claims to be up but stays silent is torn down here.
            if (client == null || !client.isConnected()) return;
            if (System.currentTimeMillis() - lastPongAtMs <= PONG_TIMEOUT_MS) return;
            // Shares the breaker with SignallingClient's failure teardown, so only one runs.
            if (!MyApplication.teardownInProgress.compareAndSet(false, true)) return;
            new Thread(new StaticActionRunnable(5), "pong failure thread").start();
        } catch (Throwable ignored) {
        }
    }

    public static void runPongFailureTeardown() {
        try {
            MyApplication.teardownEverything("PONG TIMEOUT");
        } catch (Exception ignored) {
        } finally {
            updatePongActivity();
            MyApplication.teardownInProgress.set(false);
        }
    }
}
