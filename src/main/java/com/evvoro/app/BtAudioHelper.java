/*
 * Keeps one call's Bluetooth audio route as a small state machine. Public methods queue steps on
 * the single worker through route, so queued steps run one at a time and in order, and the run*
 * methods change the shared flags and counters. Delayed steps go through the main Handler wrapped
 * with the generation current when they were scheduled. They come back to the worker only if no
 * start, stop or pause has moved the generation since. Listener calls are posted to the main
 * thread and dropped once released is set, while verifyAttempts, scoAttempts and recoverAttempts
 * bound the retries.
 */
package com.evvoro.app;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Routes a call's audio to a Bluetooth headset: on Android 12+ as the communication device, else
 * (or when that fails) over Bluetooth SCO with a timeout and retries. Route work runs on one worker
 * thread; results reach the Listener on the main thread. While the route is wanted, a route that
 * drops is recovered, unless recovery is paused for an outside interruption; a headset that goes
 * away ends the route and asks for the speaker.
 */
public final class BtAudioHelper {

    /**
     * NO_PERMISSION follows a refused BLUETOOTH_CONNECT, NO_DEVICE a start with no headset found,
     * ROUTE_TIMEOUT the end of the SCO attempts, and ROUTE_LOST a recovery that gives up.
     */
    public enum FailureReason {
        NO_PERMISSION,
        NO_DEVICE,
        ROUTE_TIMEOUT,
        ROUTE_LOST
    }

    /** Called on the main thread. */
    public interface Listener {
        void onBtRouteActive();

        void onBtRouteInactive();

        /** The Bluetooth route ended on its own; the call's audio should go to the speaker. */
        void onBtNeedSpeaker();

        /**
         * detail is a short message, or for NO_PERMISSION the permission name.
         */
        void onBtRouteFailed(FailureReason reason, String detail);

        void onBtError(String message);

        void onBtInfo(String message);

        /** The permission must be requested; its result goes to onPermissionResult. */
        void onBtPermissionNeeded(String permission, boolean userInitiated);
    }

    /** A delayed route step; it is dropped when a start, stop or pause came in after it. */
    static final class PendingRouteTask {
        final BtAudioHelper helper;
        /**
         * Any later start, stop or pause increments helper.generation, which turns this task into
         * a no-op.
         */
        final int generation;
        final Runnable action;

        PendingRouteTask(BtAudioHelper helper, int generation, Runnable action) {
            this.helper = helper;
            this.generation = generation;
            this.action = action;
        }

        /**
         * Only the check happens here; a passing action is queued again on the worker, so it still
         * runs in order with the other route steps.
         */
        static void runPendingRouteTask(PendingRouteTask task) {
            if (task.generation == task.helper.generation) task.helper.route(task.action);
        }
    }

    /**
     * runStartBtRoute schedules the first check, and runVerifyBtRouteSoon allows three more, so
     * the device gets checks at 0.7, 1.4, 2.1 and 2.8 s before SCO is tried.
     */
    static final long VERIFY_DELAY_MS = 700L;
    static final int VERIFY_ATTEMPTS = 4;
    /**
     * Traced through runStartScoWithTimeout: scoAttempts 0 and 1 retry after SCO_RETRY_DELAY_MS,
     * and at 2 the check 2 + 1 >= 3 gives up, so SCO starts three times over about 4 + 1 + 4 + 1 +
     * 4 = 14 s.
     */
    static final long SCO_TIMEOUT_MS = 4000L;
    static final long SCO_RETRY_DELAY_MS = 1000L;
    static final int SCO_ATTEMPTS = 3;
    /**
     * Counts restarts since the route was last active; setActive(true), a user-initiated start and
     * a resume after a pause reset it.
     */
    static final int RECOVER_ATTEMPTS = 2;
    /**
     * A newer pause within this delay cancels the pending resume, since it changes recoveryPauses.
     */
    static final long RESUME_SETTLE_MS = 800L;

    final Context context;
    final AudioManager am;
    final Listener listener;
    /**
     * Listener callbacks, delayed steps and the audio device callback all run on this main-thread
     * Handler.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread so route steps never overlap; after shutdown in runCleanup, route drops new
     * steps.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    private final BtScoStateReceiver scoReceiver = new BtScoStateReceiver(this);
    private final BtAudioDeviceCallback deviceCallback = new BtAudioDeviceCallback(this);
    private final BtLinkStateReceiver headsetReceiver = new BtLinkStateReceiver(this);
    private CommDeviceListener commDeviceListener;

    /**
     * Read on the main thread by PendingRouteTask while the worker writes it, hence volatile.
     */
    volatile int generation;
    /**
     * wanted is the aim to be on Bluetooth, active whether the route is up and reported; wanted
     * without active means setup or recovery is under way.
     */
    volatile boolean wanted;
    volatile boolean active;
    /**
     * Set once by runCleanup; after it, start and adopt steps and every listener post do nothing.
     */
    volatile boolean released;
    /**
     * scoRequested means SCO must be stopped on a stop; isRouteUp trusts scoConnected before
     * asking for the communication device.
     */
    boolean scoRequested;
    boolean scoConnected;
    /**
     * recoveryPaused blocks runRecoverBtRoute; recoveryPauses lets a delayed resume see that a
     * newer pause came in.
     */
    boolean recoveryPaused;
    int recoveryPauses;
    int verifyAttempts;
    int scoAttempts;
    int recoverAttempts;

    public BtAudioHelper(Context context, Listener listener) {
        // Only the application context is kept; nothing is registered until start.
        this.context = context.getApplicationContext();
        this.am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public static Thread createThread(Runnable r) {
        return new Thread(r, "BtAudioHelper");
    }

    /** Listens for SCO, device and headset changes and takes over a Bluetooth route already up. */
    public void start() {
        ContextCompat.registerReceiver(context, scoReceiver,
                new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED), ContextCompat.RECEIVER_EXPORTED);
        IntentFilter headset = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        headset.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        ContextCompat.registerReceiver(context, headsetReceiver, headset, ContextCompat.RECEIVER_EXPORTED);
        // Device callbacks arrive on the main Handler.
        am.registerAudioDeviceCallback(deviceCallback, main);
        // setCommunicationDevice and its change listener exist only from Android 12 (API 31);
        // older versions rely on SCO alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            commDeviceListener = new CommDeviceListener(this);
            am.addOnCommunicationDeviceChangedListener(new BtAudioExecutor(this), commDeviceListener);
        }
        route(new BtAudioActionRunnable(this, false, 1));
    }

    public void toggle() {
        route(new BtAudioActionRunnable(this, true, 6));
    }

    public void startBtRoute(boolean userInitiated) {
        route(new BtAudioActionRunnable(this, userInitiated, 5));
    }

    public void stopBtRoute(boolean toSpeaker) {
        route(new BtAudioActionRunnable(this, toSpeaker, 9));
    }

    public void stopBtRouteNoFallback() {
        route(new BtAudioStateRunnable(this, 1));
    }

    /** Returns false when the stop did not finish within timeoutMs. */
    public boolean stopBtRouteNoFallbackAndWait(long timeoutMs) {
        // If route drops the step because the worker is shut down, nothing counts the latch down
        // and the wait runs the full timeoutMs, returning false.
        CountDownLatch latch = new CountDownLatch(1);
        route(new DispatchRunnable2(7, this, latch));
        try {
            return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller and the stop counts as unfinished.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** For a phone call or focus loss that takes the audio; a drop meanwhile is not recovered. */
    public void pauseRouteRecoveryForExternalInterruption() {
        route(new BtAudioStateRunnable(this, 0));
    }

    public void resumeRouteRecoveryAfterExternalInterruption() {
        route(new BtAudioActionRunnable(this, false, 2));
    }

    public void onPermissionResult(boolean granted) {
        if (granted) {
            route(new BtAudioActionRunnable(this, true, 5));
        } else {
            // wanted was already cleared when the permission was requested, so only the failure
            // needs reporting.
            postFailed(FailureReason.NO_PERMISSION, Manifest.permission.BLUETOOTH_CONNECT);
        }
    }

    public boolean isBtRouteActive() {
        return active;
    }

    public boolean isBtWanted() {
        return wanted;
    }

    /** Ends the route without a speaker fallback, stops listening and ends the worker. */
    public void release() {
        route(new BtAudioStateRunnable(this, 4));
    }

    public static void runRouteTaskDirect(BtAudioHelper h, Runnable r) {
        h.route(r);
    }

    public static void runStartBtRoute(BtAudioHelper h, boolean userInitiated) {
        if (h.released) return;
        // The generation bump drops delayed steps of an earlier attempt; recoverAttempts is kept
        // for a recovery restart so runRecoverBtRoute's limit holds.
        h.generation++;
        h.wanted = true;
        h.verifyAttempts = 0;
        h.scoAttempts = 0;
        if (userInitiated) h.recoverAttempts = 0;
        // The route stops being wanted until onPermissionResult starts it again with userInitiated
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && h.context.checkSelfPermission(
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            h.wanted = false;
            h.main.post(new BillingPurchaseRunnable(0, h, Manifest.permission.BLUETOOTH_CONNECT, userInitiated));
            return;
        }
        // A route already up only needs to be reported.
        if (h.isRouteUp()) {
            h.setActive(true);
            return;
        }
        if (!h.isBtDeviceAvailable()) {
            h.wanted = false;
            h.postFailed(FailureReason.NO_DEVICE, "no Bluetooth headset connected");
            return;
        }
        try {
            h.am.setSpeakerphoneOn(false);
            // Before Android 12 findBtDevice returns null, and a false from setCommunicationDevice
            // or a RuntimeException also falls through to SCO.
            AudioDeviceInfo device = h.findBtDevice();
            if (device != null && h.am.setCommunicationDevice(device)) {
                h.schedule(VERIFY_DELAY_MS, new BtAudioActionRunnable(h, userInitiated, 0));
                return;
            }
        } catch (RuntimeException e) {
            h.main.post(new BtAudioStringRunnable(h, String.valueOf(e), 0));
        }
        h.startScoWithTimeout(userInitiated);
    }

    /** Polls the communication-device route until it is up; then SCO is tried instead. */
    public static void runVerifyBtRouteSoon(BtAudioHelper h, boolean userInitiated) {
        // Stops once the route is unwanted or became active another way, such as the communication
        // device listener.
        if (!h.wanted || h.active) return;
        if (h.isRouteUp()) {
            h.setActive(true);
        } else if (++h.verifyAttempts < VERIFY_ATTEMPTS) {
            h.schedule(VERIFY_DELAY_MS, new BtAudioActionRunnable(h, userInitiated, 0));
        } else {
            h.startScoWithTimeout(userInitiated);
        }
    }

    /** The SCO timeout: retries after a pause, up to SCO_ATTEMPTS starts, then gives up. */
    public static void runStartScoWithTimeout(BtAudioHelper h, boolean userInitiated) {
        if (!h.wanted || h.active) return;
        if (h.scoAttempts + 1 >= SCO_ATTEMPTS) {
            runStopBtRoute(h, true);
            h.postFailed(FailureReason.ROUTE_TIMEOUT, "Bluetooth audio did not connect");
            return;
        }
        try {
            // The stalled SCO request is stopped before the pause so the retry begins with a new
            // start.
            h.am.stopBluetoothSco();
        } catch (RuntimeException ignored) {
        }
        h.schedule(SCO_RETRY_DELAY_MS, new BtAudioActionRunnable(h, userInitiated, 4));
    }

    public static void runRetryScoSoon(BtAudioHelper h, boolean userInitiated) {
        if (!h.wanted || h.active) return;
        // Counting here, not at the timeout, makes the timeout's check see 1 after the first retry
        // and 2 after the second.
        h.scoAttempts++;
        h.startScoWithTimeout(userInitiated);
    }

    /** At start: a Bluetooth route that is already up (CallRinger put the ringing there) is kept. */
    public static void runAdoptExistingBluetoothRoute(BtAudioHelper h, boolean userInitiated) {
        // Skips when a route is already wanted, so this changes nothing behind a start.
        if (h.released || h.wanted) return;
        if (h.isRouteUp() || (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && h.am.isBluetoothScoOn())) {
            h.wanted = true;
            // Before Android 12 the route can only be SCO, so it is marked requested and
            // connected, which lets runStopBtRoute stop it later.
            h.scoRequested = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
            h.scoConnected = h.scoRequested;
            h.setActive(true);
        }
    }

    public static void runToggle(BtAudioHelper h, boolean userInitiated) {
        // A route still being set up (wanted, not active) counts as on, so toggling then cancels
        // it without a speaker fallback.
        if (h.wanted || h.active) {
            runStopBtRoute(h, false);
        } else {
            runStartBtRoute(h, userInitiated);
        }
    }

    /** A wanted route dropped: start it again while the headset is there, else go to the speaker. */
    public static void runRecoverBtRoute(BtAudioHelper h, boolean userInitiated) {
        // Nothing happens while paused; the resume step calls this again.
        if (!h.wanted || h.recoveryPaused || h.released) return;
        if (h.isRouteUp()) {
            h.setActive(true);
            return;
        }
        // A third drop with no successful restart in between gives up, since setActive(true) is
        // the only reset along the way.
        if (!h.isBtDeviceAvailable() || h.recoverAttempts >= RECOVER_ATTEMPTS) {
            runStopBtRoute(h, true);
            h.postFailed(FailureReason.ROUTE_LOST, "Bluetooth audio was lost");
            return;
        }
        h.recoverAttempts++;
        // Not user-initiated, so runStartBtRoute keeps recoverAttempts.
        runStartBtRoute(h, false);
    }

    public static void runPauseRouteRecoveryForExternalInterruption(BtAudioHelper h) {
        h.recoveryPaused = true;
        h.recoveryPauses++;
        // The bump drops any pending verify or SCO timeout step, so an attempt in flight neither
        // times out nor retries during the interruption.
        h.generation++;
    }

    /** Waits for the interrupting audio to settle before recovery resumes. */
    public static void runResumeRouteRecoveryAfterExternalInterruption(BtAudioHelper h, boolean userInitiated) {
        if (!h.recoveryPaused) return;
        // Uses main.postDelayed instead of schedule, so the pause count, not the generation,
        // decides: a pause that arrived during the delay raised it and this resume is dropped.
        final int pauses = h.recoveryPauses;
        final Runnable step = new BtAudioActionRunnable(h, userInitiated, 8);
        h.main.postDelayed(() -> h.route(() -> {
            if (h.recoveryPauses == pauses) step.run();
        }), RESUME_SETTLE_MS);
    }

    public static void runResumeRouteRecoveryFromHelper(BtAudioHelper h, boolean userInitiated) {
        // Recovery gets a fresh budget; if the route dropped meanwhile, active is cleared first so
        // the listener hears inactive before recovery decides.
        h.recoveryPaused = false;
        h.recoverAttempts = 0;
        if (h.wanted && !h.isRouteUp()) {
            h.setActive(false);
            runRecoverBtRoute(h, userInitiated);
        }
    }

    public static void runStopBtRoute(BtAudioHelper h, boolean toSpeaker) {
        // The bump comes first so delayed steps of the stopped attempt do nothing.
        h.generation++;
        h.wanted = false;
        h.setActive(false);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioDeviceInfo device = h.am.getCommunicationDevice();
                // Only a Bluetooth communication device is cleared; any other choice is left in
                // place.
                if (device != null && isBluetoothType(device.getType())) h.am.clearCommunicationDevice();
            }
            if (h.scoRequested) {
                h.am.stopBluetoothSco();
                h.am.setBluetoothScoOn(false);
            }
        } catch (RuntimeException e) {
            h.main.post(new BtAudioStringRunnable(h, String.valueOf(e), 0));
        }
        // These flags are cleared even when a call above threw, so the state never stays on after
        // a stop.
        h.scoRequested = false;
        h.scoConnected = false;
        if (toSpeaker) h.main.post(new BtAudioStateRunnable(h, 5));
    }

    public static void runStopBtRouteNoFallback(BtAudioHelper h) {
        runStopBtRoute(h, false);
    }

    public static void runStopBtRouteNoFallbackAndWait(BtAudioHelper h, CountDownLatch done) {
        try {
            runStopBtRoute(h, false);
        } finally {
            done.countDown();
        }
    }

    public static void runCommunicationDeviceChanged(BtAudioHelper h, AudioDeviceInfo device) {
        // A null device counts as leaving Bluetooth.
        boolean bluetooth = device != null && isBluetoothType(device.getType());
        // Bluetooth is only taken as active when wanted; losing it while active clears active,
        // then recovery restarts or falls back.
        if (bluetooth && h.wanted) {
            h.setActive(true);
        } else if (!bluetooth && h.active) {
            h.setActive(false);
            runRecoverBtRoute(h, false);
        }
    }

    public static void runCleanup(BtAudioHelper h) {
        if (h.released) return;
        if (h.wanted || h.active) runStopBtRoute(h, false);
        // Listener posts check released when they run, so the reports from this stop are dropped
        // too.
        h.released = true;
        try {
            h.context.unregisterReceiver(h.scoReceiver);
            h.context.unregisterReceiver(h.headsetReceiver);
            h.am.unregisterAudioDeviceCallback(h.deviceCallback);
            if (h.commDeviceListener != null) h.am.removeOnCommunicationDeviceChangedListener(h.commDeviceListener);
        } catch (RuntimeException ignored) {
        }
        // After this, route swallows new steps, ending the helper for good.
        h.worker.shutdown();
    }

    public static void onRequestPermissionsEmit(BtAudioHelper h, boolean userInitiated, String permission) {
        // released is checked when the post runs on the main thread, not when it is queued.
        if (!h.released) h.listener.onBtPermissionNeeded(permission, userInitiated);
    }

    public static void runPostActive(BtAudioHelper h) {
        if (!h.released) h.listener.onBtRouteActive();
    }

    public static void runPostInactive(BtAudioHelper h) {
        if (!h.released) h.listener.onBtRouteInactive();
    }

    public static void runPostNeedSpeaker(BtAudioHelper h) {
        if (!h.released) h.listener.onBtNeedSpeaker();
    }

    public static void runPostError(BtAudioHelper h, String message) {
        if (!h.released) h.listener.onBtError(message);
    }

    public static void runPostInfo(BtAudioHelper h, String message) {
        if (!h.released) h.listener.onBtInfo(message);
    }

    public static void runPostFailed(BtAudioHelper h, FailureReason reason, String detail) {
        if (!h.released) h.listener.onBtRouteFailed(reason, detail);
    }

    /** Runs the step on the worker; after release only the cleanup that is already queued runs. */
    void route(Runnable step) {
        try {
            // A single-thread executor with an unbounded queue rejects only after shutdown.
            worker.execute(step);
        } catch (RejectedExecutionException ignored) {
        }
    }

    private void postFailed(FailureReason reason, String detail) {
        main.post(new MultiArgRunnable(2, this, reason, detail));
    }

    private void schedule(long delayMs, Runnable step) {
        // Captures generation now; PendingRouteTask compares it when the delay ends.
        main.postDelayed(new DispatchRunnable(new PendingRouteTask(this, generation, step), 1), delayMs);
    }

    private void startScoWithTimeout(boolean userInitiated) {
        try {
            // Set before the calls so a later stop cleans up SCO even if startBluetoothSco threw.
            scoRequested = true;
            am.setBluetoothScoOn(true);
            am.startBluetoothSco();
        } catch (RuntimeException e) {
            main.post(new BtAudioStringRunnable(this, String.valueOf(e), 0));
        }
        // Scheduled even after an exception, so a failed start still ends in a retry or
        // ROUTE_TIMEOUT.
        schedule(SCO_TIMEOUT_MS, new BtAudioActionRunnable(this, userInitiated, 3));
    }

    void setActive(boolean on) {
        // Only changes are reported, so repeated calls don't repeat the listener callback.
        if (active == on) return;
        active = on;
        if (on) recoverAttempts = 0;
        main.post(new BtAudioStateRunnable(this, on ? 2 : 3));
    }

    boolean isRouteUp() {
        // Before Android 12 only scoConnected can show the route up.
        if (scoConnected) return true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false;
        AudioDeviceInfo device = am.getCommunicationDevice();
        return device != null && isBluetoothType(device.getType());
    }

    boolean isBtDeviceAvailable() {
        if (findBtDevice() != null) return true;
        for (AudioDeviceInfo info : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (isBluetoothType(info.getType())) return true;
        }
        // Without BLUETOOTH_CONNECT the profile query throws SecurityException, which counts as no
        // device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Prefers SCO, then a BLE headset, then a hearing aid, as CallRinger does. */
    private AudioDeviceInfo findBtDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;
        AudioDeviceInfo fallback = null;
        // An SCO device is returned at once; otherwise the first BLE headset or hearing aid found
        // is kept.
        for (AudioDeviceInfo info : am.getAvailableCommunicationDevices()) {
            if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) return info;
            if (isBluetoothType(info.getType()) && fallback == null) fallback = info;
        }
        return fallback;
    }

    static boolean isBluetoothType(int type) {
        // TYPE_BLE_HEADSET exists only from Android 12, hence its version test.
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == AudioDeviceInfo.TYPE_BLE_HEADSET)
                || type == AudioDeviceInfo.TYPE_HEARING_AID;
    }
}
