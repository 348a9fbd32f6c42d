/*
 * Sends a PING message over the signalling socket every 5 seconds while started, through a single
 * shared instance. start builds a one-thread scheduler and stop shuts it down and drops it. Both
 * are synchronized, so they cannot interleave. The volatile started flag and last-attempt
 * timestamp let other threads, such as PingWatchdog, read progress without locking.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PingManager {

    private static final PingManager INSTANCE = new PingManager();

    private ScheduledExecutorService scheduler;
    private volatile boolean started = false;
    private volatile long lastAttemptPingTimestamp = 0L;

    private PingManager() {}

    public static PingManager getInstance() {
        return INSTANCE;
    }

    void sendPingOnce() {
        // Stamped before any early return, so the timestamp shows that the loop is still running,
        // not that a ping was delivered.
        lastAttemptPingTimestamp = System.currentTimeMillis();

        // Every exception is swallowed here because a task that throws under
        // scheduleWithFixedDelay is never run again, which would end pinging with no sign.
        try {
            if (MyApplication.isUserLoggedOut()) {
                return;
            }

            Context context = MyApplication.getAppContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String myId = prefs.getString("USER_ID", "");
            if (myId.isEmpty()) {
                return;
            }

            JSONObject msg = new JSONObject();
            msg.put("action", "PING");
            msg.put("from", myId);

            SignallingClient socket = SignallingClient.getInstance();
            if (socket == null) {
                return;
            }

            // Opens a connection only when none is open or in progress, so repeated ticks do not
            // start overlapping connects.
            if (!socket.isConnected() && !socket.isConnecting()) {
                socket.connect("PING MANAGER");
            }

            // If the socket is not connected at this point, this tick sends nothing and the next
            // one tries again.
            if (socket.isConnected()) {
                socket.sendMessage(msg.toString());
            }

        } catch (Exception ignored) {
        }
    }

    public long getLastAttemptPingTimestamp() {
        return lastAttemptPingTimestamp;
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }

        // Stamping the start time keeps the 15-second silence check from firing before the first
        // run, which comes 5 seconds later.
        lastAttemptPingTimestamp = System.currentTimeMillis();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        started = true;

        // With a fixed delay, each run starts 5 seconds after the previous one finishes, so a slow
        // send pushes the next run back instead of stacking runs.
        scheduler.scheduleWithFixedDelay(
                this::sendPingOnce,
                5,
                5,
                TimeUnit.SECONDS
        );
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }

        started = false;
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow interrupts a ping in progress; a later start builds a fresh executor,
            // since a shut-down one cannot be reused.
            scheduler.shutdownNow();
        }
        scheduler = null;
    }
}
