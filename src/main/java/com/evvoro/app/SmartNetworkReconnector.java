/*
 * Decides, after a debounce delay, whether the signalling connection should be reopened on the
 * current network. Each call to checkAndReconnectIfNeeded cancels the pending check and posts a
 * new one on the main looper 1.5 s later, tagged with a rising generation number. That check runs
 * on the main thread and either connects directly on a validated, non-dozing network or hands an
 * HTTP HEAD probe to a single background thread. Generation, logout state and the active network
 * are checked again before the probe and before connecting, so a newer call or a network switch
 * drops older work.
 */
package com.evvoro.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartNetworkReconnector {

    private static final String TAG = "NetReconnect";
    /**
     * Delay before a scheduled check runs; a burst of calls within this window yields a single
     * check.
     */
    private static final long CHECK_DEBOUNCE_MS = 1500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so HTTP probes run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final ConnectivityManager cm;
    private final PowerManager pm;

    /**
     * Last active network seen; updated during each check but not used to decide anything.
     */
    private Network previousActiveNetwork;

    private Runnable pendingCheckRunnable;
    private final Object pendingLock = new Object();
    /**
     * Incremented for each scheduled check; only work carrying the latest value may proceed. Read
     * and written only under pendingLock.
     */
    private int checkGeneration = 0;

    /**
     * cm and pm stay null when no application context is available, and checkAndReconnectIfNeeded
     * then returns at once.
     */
    public SmartNetworkReconnector() {
        Context ctx = MyApplication.getAppContext();
        cm = ctx != null ? (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        pm = ctx != null ? (PowerManager) ctx.getSystemService(Context.POWER_SERVICE) : null;
        previousActiveNetwork = cm != null ? cm.getActiveNetwork() : null;
    }

    public void checkAndReconnectIfNeeded() {
        if (cm == null) return;
        if (MyApplication.isUserLoggedOut()) return;
        scheduleDebouncedCheck();
    }

    /**
     * Example: calls at t=0 ms and t=1000 ms post generation 1 and then generation 2; the first
     * runnable is removed, and generation 2 runs at t=2500 ms. If postDelayed fails, the field is
     * cleared so it never holds a runnable that will not run.
     */
    private void scheduleDebouncedCheck() {
        synchronized (pendingLock) {
            if (pendingCheckRunnable != null) {
                handler.removeCallbacks(pendingCheckRunnable);
                pendingCheckRunnable = null;
            }
            final int gen = ++checkGeneration;
            pendingCheckRunnable = new RebuildTask(this, gen, 2);
            boolean posted = handler.postDelayed(pendingCheckRunnable, CHECK_DEBOUNCE_MS);
            if (!posted) {
                pendingCheckRunnable = null;
            }
        }
    }

    private boolean isCurrentGeneration(int gen) {
        synchronized (pendingLock) {
            return gen == checkGeneration;
        }
    }

    /**
     * Clears the field only if no newer check was scheduled in the meantime, so a newer pending
     * runnable is never dropped.
     */
    private void clearPendingIfCurrent(int gen) {
        synchronized (pendingLock) {
            if (gen == checkGeneration) pendingCheckRunnable = null;
        }
    }

    void runDebouncedCheck(int myGen) {
        // A stale generation exits before touching any state.
        if (!isCurrentGeneration(myGen)) return;

        try {
            if (MyApplication.isUserLoggedOut()) return;
            Network activeNetwork = cm.getActiveNetwork();

            if (!Objects.equals(activeNetwork, previousActiveNetwork)) {
                previousActiveNetwork = activeNetwork;
            }

            if (activeNetwork == null) return;

            NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);

            boolean networkValidated = nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            boolean dozing = pm != null && pm.isDeviceIdleMode();
            SignallingClient instance = SignallingClient.getInstance();
            boolean signalIsDown = instance == null || !instance.isConnected();

            // On API 28 and later, a suspended network is treated as unusable and the check ends
            // without reconnecting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (nc != null && !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) return;
            }

            if (signalIsDown) {
                // Unvalidated networks and doze mode are probed over HTTP before reconnecting
                if (!networkValidated || dozing) {
                    runHttpPingAndReconnectIfSuccessful(activeNetwork, myGen);
                } else if (isCurrentGeneration(myGen) && isStillActiveNetwork(activeNetwork)) {
                    safeConnect("NETWORK UP", activeNetwork, myGen);
                }
            }

        } catch (Exception ignored) {
        } finally {
            // Runs on every exit path, including the early returns. An HTTP probe submitted above
            // may still be running after this.
            clearPendingIfCurrent(myGen);
        }
    }

    /**
     * A rejected submission throws; the exception is swallowed and no reconnect happens for this
     * generation.
     */
    private void runHttpPingAndReconnectIfSuccessful(final Network network, final int myGen) {
        try {
            executor.submit(new MultiArgRunnable2(this, myGen, 6, network));
        } catch (RuntimeException ignored) {
        }
    }

    void performHttpPing(int myGen, Network network) {
        if (!isCurrentGeneration(myGen) || MyApplication.isUserLoggedOut()) return;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.app-backend.example/createacc/health/");
            // Opening the connection through the given Network binds the request to that network
            // instead of the default route.
            conn = (HttpURLConnection) (network != null ? network.openConnection(url) : url.openConnection());
            conn.setRequestMethod("HEAD");
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(1500);
            conn.setReadTimeout(1500);

            int code = conn.getResponseCode();
            boolean isRedirect = (code >= 300 && code < 400);

            boolean redirectToSameHost = false;
            if (isRedirect) {
                String loc = conn.getHeaderField("Location");
                if (loc != null) {
                    try {
                        URI locUri = URI.create(loc);
                        String locHost = locUri.getHost();
                        // A relative Location without a host counts as the same host; an absolute
                        // URI with no host does not.
                        redirectToSameHost = (locHost == null && !locUri.isAbsolute())
                                || (locHost != null && locHost.equalsIgnoreCase(url.getHost()));
                    } catch (Exception ignored) {
                    }
                }
            }

            // The server is reachable unless the answer looks like a captive portal
            // (redirect to another host or 511 Network Authentication Required)
            boolean liveOrAuth = (code >= 200 && code < 300)
                    || (!isRedirect && code >= 400 && code < 600 && code != 511)
                    || (isRedirect && redirectToSameHost);

            // Examples: 204 or 401 count as reachable, as does 302 to a relative path; 302 to
            // another host, 511 or any code below 200 do not.
            if (liveOrAuth) {
                try {
                    // All three conditions are checked again because the probe can finish well
                    // after the check was scheduled.
                    if (isCurrentGeneration(myGen) && isStillActiveNetwork(network) && !MyApplication.isUserLoggedOut()) {
                        SignallingClient instance = SignallingClient.getInstance();
                        if (instance == null || !instance.isConnected()) {
                            safeConnect("NETWORK UP (HTTP)", network, myGen);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

        } catch (Exception ignored) {
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Any exception from the connectivity service counts as the network no longer being active.
     */
    private boolean isStillActiveNetwork(Network toCheck) {
        try {
            return cm != null && Objects.equals(toCheck, cm.getActiveNetwork());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Final gate before connecting: repeats the logout, generation and active-network tests, and
     * swallows any exception so neither calling thread is interrupted.
     */
    private void safeConnect(String reason, Network activeNetwork, int myGen) {
        try {
            if (MyApplication.isUserLoggedOut()) return;
            if (!isCurrentGeneration(myGen) || !isStillActiveNetwork(activeNetwork)) return;

            SignallingClient instance = SignallingClient.getInstance();
            if (instance != null) instance.connect(reason);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
