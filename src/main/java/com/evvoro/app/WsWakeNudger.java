/*
 * Drives a short burst of signalling reconnect attempts. start() replaces any running nudge with a
 * new WsWakeNudgeTick, posted on the main looper at fixed offsets from one uptime base. The static
 * sTask marks the live tick; start, stop and clearTask change it, and ticks and reconnectIfStuck
 * re-check it under the class lock so stale work exits. Connect work runs on a single background
 * thread. reconnectIfStuck either starts a connect or closes a client stuck connecting and
 * connects again.
 */
package com.evvoro.app;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WsWakeNudger {

    private static final String TAG = "WsWakeNudger";
    private static final int FORCE_RECONNECT_AFTER_CONNECTING_SKIPS = 3;

    // Delays after start(): 1.5s, 6.5s, 10.5s, 15.5s, 20s, 25s
    private static final long[] OFFSETS_MS = new long[]{
            1500, 6500, 10500, 15500, 20000, 25000
    };
    /**
     * A single worker thread runs connect work in order, off the main thread.
     */
    private static final ExecutorService WS_EXEC =
            Executors.newSingleThreadExecutor(WsWakeNudger::createThread);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    @Nullable
    private static volatile Runnable sTask = null;

    private WsWakeNudger() {
    }

    // ================= AWAKE WS SAFE HELPERS =================

    static Thread createThread(Runnable runnable) {
        return new Thread(runnable, "ws-wakeup");
    }

    /**
     * Exits if the user is logged out or source is no longer the current task; the task is checked
     * again after close because stop or start may run meanwhile.
     */
    static void reconnectIfStuck(Runnable source, String reason) {
        try {
            if (MyApplication.isUserLoggedOut()) return;
            synchronized (WsWakeNudger.class) {
                if (sTask != source) return;
            }

            SignallingClient client = SignallingClient.getInstance();
            if (client != null && !client.isConnected()) {
                if (!client.isConnecting()) {
                    client.connect(reason + " WAKE RETRY");
                } else {
                    // A client stuck connecting is closed, and the instance is fetched again
                    // before connecting with a different reason suffix.
                    client.close();
                    synchronized (WsWakeNudger.class) {
                        if (sTask != source) return;
                    }

                    SignallingClient retryClient = SignallingClient.getInstance();
                    if (retryClient != null) {
                        retryClient.connect(reason + " STUCK CONNECT");
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void scheduleReconnect(Runnable source, String reason) {
        forceReconnect(reason, source);
    }

    private static void forceReconnect(String reason, Runnable source) {
        WS_EXEC.execute(new ActionRunnableForwarder(source, reason, 1));
    }

    public static synchronized void start(@Nullable String reason) {
        // Clears any previous tick first, so at most one nudge sequence is pending.
        stop();
        if (MyApplication.isUserLoggedOut()) {
            return;
        }

        // Handler.postAtTime uses the uptimeMillis clock, and every tick is scheduled from this
        // one base, so delays in running a tick do not shift the later offsets.
        long base = SystemClock.uptimeMillis();

        // A null or blank reason defaults to WS WAKE.
        if (reason == null || reason.trim().isEmpty()) {
            reason = "WS WAKE";
        }

        final String finalReason = reason;

        sTask = new WsWakeNudgeTick(finalReason, base);

        MAIN.postAtTime(sTask, base + OFFSETS_MS[0]);
    }

    /**
     * removeCallbacks drops only a pending post; a tick already running sees the cleared sTask at
     * its next check.
     */
    public static synchronized void stop() {
        if (sTask != null) {
            MAIN.removeCallbacks(sTask);
            sTask = null;
        }
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    public static long[] getOffsets() {
        return OFFSETS_MS;
    }

    public static ExecutorService getExecutor() {
        return WS_EXEC;
    }

    @Nullable
    public static Runnable getTask() {
        return sTask;
    }

    /**
     * Not synchronized here; the tick calls it while holding the class lock.
     */
    public static void clearTask() {
        sTask = null;
    }

}
