package com.evvoro.app;

import androidx.preference.PreferenceManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the relay port the server allocated for a call (ALLOCATION_RESPONSE) open: sends the own
 * user id to it every two seconds from the shared media socket, so the relay knows where to send
 * the call's media. Every five seconds a check stops the keep-alives once no call rings or runs,
 * and rebuilds the media socket when sends have failed for two intervals.
 */
public final class KeepAliveManagerUDP {

    static final long SEND_INTERVAL_MS = 2_000L;
    static final long CHECK_INTERVAL_MS = 5_000L;

    private final int serverPort;
    private final byte[] payload;
    private ScheduledExecutorService scheduler;
    private volatile boolean stopped = true;
    private volatile InetAddress serverAddress;
    private volatile long lastSentAtMs;

    public KeepAliveManagerUDP(int serverPort) {
        this.serverPort = serverPort;
        String userId = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
                .getString("USER_ID", "");
        this.payload = (userId == null ? "" : userId.trim()).getBytes(StandardCharsets.UTF_8);
        startOrRestartKeepAlives();
    }

    public int getServerPort() {
        return serverPort;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Sends at once and then every two seconds; the first check runs after five seconds. */
    public synchronized void startOrRestartKeepAlives() {
        if (scheduler != null) scheduler.shutdownNow();
        stopped = false;
        // Counts from now, so a restart gets two intervals before the check rebuilds the socket.
        lastSentAtMs = System.currentTimeMillis();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new KeepAliveTask(this, 0), 0, SEND_INTERVAL_MS, TimeUnit.MILLISECONDS);
        scheduler.scheduleWithFixedDelay(new KeepAliveTask(this, 1), CHECK_INTERVAL_MS, CHECK_INTERVAL_MS,
                TimeUnit.MILLISECONDS);
    }

    public synchronized void stopSendingKeepAlives() {
        stopped = true;
        if (scheduler != null) scheduler.shutdownNow();
        scheduler = null;
    }

    /**
     * The media socket is SmartUdpRebuilderLite's; it is rebuilt now when it is missing, closed or
     * bound to a network that is no longer the active one, and left alone otherwise.
     */
    public void rebuildSocketForActiveNetworkIfNeeded() {
        SmartUdpRebuilderLite udp = MyApplication.udpLite;
        if (udp != null) udp.rebuildNowImmediate();
    }

    /** A failed send (no socket yet, no address, network error) is left for the check to see. */
    public static void sendKeepAlive(KeepAliveManagerUDP manager) {
        if (manager.stopped) return;
        DatagramSocket socket = SmartUdpRebuilderLite.getSocket();
        if (socket == null || socket.isClosed()) return;
        try {
            if (manager.serverAddress == null) manager.serverAddress = InetAddress.getByName(MyApplication.SERVER_IP);
            socket.send(new DatagramPacket(manager.payload, manager.payload.length, manager.serverAddress,
                    manager.serverPort));
            manager.lastSentAtMs = System.currentTimeMillis();
        } catch (Exception ignored) {
        }
    }

    public static void checkKeepAlive(KeepAliveManagerUDP manager) {
        if (manager.stopped) return;
        IncomingCallNotifier notifier = MyApplication.notifier;
        boolean ringing = notifier != null && notifier.hasAnyIncomingNotifications();
        if (!ringing && !MyApplication.hasValidRunningCall()) {
            manager.stopSendingKeepAlives();
            return;
        }
        if (System.currentTimeMillis() - manager.lastSentAtMs >= 2 * SEND_INTERVAL_MS) {
            manager.rebuildSocketForActiveNetworkIfNeeded();
        }
    }
}
