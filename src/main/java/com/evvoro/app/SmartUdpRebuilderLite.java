/*
 * Keeps one process-wide UDP send socket bound to the device's active network, and replaces it
 * when that network changes. Callers report network loss or ask for a rebuild: rebuildDebounced
 * posts a delayed task on the main looper, and rebuildNowImmediate runs at once. Both end in
 * rebuildNow, which creates, binds and publishes a fresh socket. A generation counter guarded by
 * stateLock lets each later schedule, cancel or pause invalidate earlier work, so rebuildNow
 * rechecks it around the slow socket setup. Replaced sockets are closed after the lock is
 * released.
 */
package com.evvoro.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class SmartUdpRebuilderLite {
    private static final int SNDBUF_BYTES = 1 << 20;
    private static final long REBUILD_DELAY_MS = 350L;

    /**
     * The socket and the network it was bound to are set together under stateLock. getSocket reads
     * only the socket.
     */
    private static final AtomicReference<DatagramSocket> UDP_SOCKET_SEND =
            new AtomicReference<>(null);
    private static final AtomicReference<Network> UDP_SOCKET_NETWORK =
            new AtomicReference<>(null);

    private final ConnectivityManager cm;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object stateLock;

    // Bumped whenever a rebuild is scheduled or cancelled, so stale rebuilds can detect they were superseded.
    private int rebuildGeneration;
    /**
     * The task currently queued on handler, or null. It is kept so that a later schedule or cancel
     * can remove it.
     */
    private Runnable pendingRebuildRunnable;

    public SmartUdpRebuilderLite() {
        stateLock = new Object();
        rebuildGeneration = 0;

        Context ctx = MyApplication.getAppContext();
        cm = (ctx != null) ? (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
    }

    /**
     * Bumping the generation also makes an in-flight rebuildNow throw away the socket it is
     * building instead of publishing it.
     */
    public void pause() {
        DatagramSocket oldSocket;
        synchronized (stateLock) {
            rebuildGeneration++;
            removePendingRebuildLocked();
            oldSocket = clearSocketLocked();
        }
        closeQuietly(oldSocket);
    }

    public void onNetworkLost(Network lostNetwork) {
        DatagramSocket oldSocket = null;
        boolean shouldRebuild = false;
        Network currentNetwork = getActiveNetwork();
        synchronized (stateLock) {
            Network boundNetwork = UDP_SOCKET_NETWORK.get();
            // A null lost network, or no recorded bound network, counts as a match, so the socket
            // is dropped whenever the lost network can't be ruled out.
            boolean networkMatchesLastBoundSocket =
                    lostNetwork == null
                            || boundNetwork == null
                            || lostNetwork.equals(boundNetwork);
            if (networkMatchesLastBoundSocket) {
                rebuildGeneration++;
                removePendingRebuildLocked();
                oldSocket = clearSocketLocked();
            }
            // Example: the socket is on A, A is lost and B is active. The socket is cleared, B is
            // not A and not the now-null bound network, so a rebuild is scheduled.
            shouldRebuild = currentNetwork != null
                    && !(lostNetwork != null && lostNetwork.equals(currentNetwork))
                    && !currentNetwork.equals(UDP_SOCKET_NETWORK.get());
        }
        closeQuietly(oldSocket);
        if (shouldRebuild) {
            rebuildDebounced();
        }
    }

    public void rebuildDebounced() {
        Network active = getActiveNetwork();
        Runnable task;
        synchronized (stateLock) {
            // Returning early avoids replacing a socket that already works on the active network.
            if (active != null && hasUsableSocketForNetworkLocked(active)) {
                return;
            }
            removePendingRebuildLocked();
            // Each new call removes the previous task, so a burst of calls within 350 ms yields
            // one rebuild.
            int generation = ++rebuildGeneration;
            task = new RebuildTask(this, generation, 3);
            pendingRebuildRunnable = task;
        }
        // postDelayed returns false when the looper is quitting. The task will then never run, so
        // it is forgotten and its generation invalidated.
        if (!handler.postDelayed(task, REBUILD_DELAY_MS)) {
            synchronized (stateLock) {
                if (pendingRebuildRunnable == task) {
                    pendingRebuildRunnable = null;
                    rebuildGeneration++;
                }
            }
        }
    }

    public void rebuildNowImmediate() {
        int generation;
        synchronized (stateLock) {
            removePendingRebuildLocked();
            generation = ++rebuildGeneration;
        }
        rebuildNow(generation);
    }

    public static DatagramSocket getSocket() {
        return UDP_SOCKET_SEND.get();
    }

    /**
     * expectedGeneration must still equal the current generation at each checkpoint; otherwise a
     * newer schedule, cancel or pause has superseded this run.
     */
    void rebuildNow(int expectedGeneration) {
        synchronized (stateLock) {
            if (expectedGeneration != rebuildGeneration) {
                return;
            }
            if (pendingRebuildRunnable != null) {
                pendingRebuildRunnable = null;
            }
        }

        // With no active network, the stale socket is dropped rather than kept on a dead network.
        Network active = getActiveNetwork();
        if (active == null) {
            DatagramSocket oldSocket;
            synchronized (stateLock) {
                if (expectedGeneration != rebuildGeneration) {
                    return;
                }
                oldSocket = clearSocketLocked();
            }
            closeQuietly(oldSocket);
            return;
        }

        synchronized (stateLock) {
            if (expectedGeneration != rebuildGeneration) {
                return;
            }
            if (hasUsableSocketForNetworkLocked(active)) {
                return;
            }
        }

        DatagramSocket s = null;
        try {
            // Creating the socket unbound lets address reuse be set before binding to an ephemeral
            // port (0).
            s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(0));
            s.setSendBufferSize(SNDBUF_BYTES);
            active.bindSocket(s);
        } catch (Exception e) {
            closeQuietly(s);
            Log.w("SmartUdpRebuilderLite", "UDP socket rebuild failed", e);
            return;
        }

        // The active network is read again after setup. If it changed, or the generation moved,
        // the new socket is closed and the old one is kept.
        Network latestActive = getActiveNetwork();
        DatagramSocket oldSocket;
        synchronized (stateLock) {
            if (expectedGeneration != rebuildGeneration || !active.equals(latestActive)) {
                closeQuietly(s);
                return;
            }
            UDP_SOCKET_NETWORK.set(active);
            oldSocket = UDP_SOCKET_SEND.getAndSet(s);
        }
        closeQuietly(oldSocket);
    }

    private void removePendingRebuildLocked() {
        if (pendingRebuildRunnable != null) {
            handler.removeCallbacks(pendingRebuildRunnable);
            pendingRebuildRunnable = null;
        }
    }

    /**
     * Returns the previous socket so that the caller can close it outside the lock.
     */
    private DatagramSocket clearSocketLocked() {
        UDP_SOCKET_NETWORK.set(null);
        return UDP_SOCKET_SEND.getAndSet(null);
    }

    /**
     * A closed socket, or one recorded for a different network, counts as unusable.
     */
    private boolean hasUsableSocketForNetworkLocked(Network active) {
        DatagramSocket socket = UDP_SOCKET_SEND.get();
        return socket != null
                && !socket.isClosed()
                && Objects.equals(active, UDP_SOCKET_NETWORK.get());
    }

    private Network getActiveNetwork() {
        return (cm != null)
                ? cm.getActiveNetwork()
                : null;
    }

    private static void closeQuietly(DatagramSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Exception ignore) {
        }
    }
}
