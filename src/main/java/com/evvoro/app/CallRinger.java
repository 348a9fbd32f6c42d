/*
 * Plays a looping ring for incoming calls and a ringback tone for outgoing calls, and sets the
 * audio mode, route and focus to match. Public calls only bump a generation counter and post work
 * to a single background handler thread. That thread picks Bluetooth, speaker or a private route,
 * requests focus and starts a MediaPlayer. Prepared and error hooks come back with the generation
 * they were issued. Every step re-checks that generation under LOCK, so a superseded attempt stops
 * touching players or routing. The default system tone falls back to the bundled raw resource, and
 * releasing clears both players, abandons focus and resets the audio mode when idle.
 */
package com.evvoro.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

/**
 * CallRinger
 *
 * - All MediaPlayer/AudioFocus/AudioManager work runs on one background thread.
 * - Uses a generation counter to ignore stale async callbacks.
 * - Incoming with Bluetooth routed plays with the voice communication usage.
 * - Other incoming rings on the speaker with the ringtone usage.
 * - Outgoing ringback plays with the voice communication usage.
 *
 * Notes:
 * - AudioAttributes has no “speaker path” concept; you route speaker via AudioManager.setCommunicationDevice.
 */
public class CallRinger {

    private static final String TAG = "CallRinger";

    /**
     * Guards GEN, commPlayer and speakerPlayer. Every compare-then-write on them happens inside
     * one synchronized block, so a caller thread bumping the generation and the ringer thread
     * storing a player cannot interleave.
     */
    private static final Object LOCK = new Object();
    /**
     * One looper thread runs every posted task in order, one at a time. A release posted after a
     * start therefore never overlaps that start's MediaPlayer or AudioManager calls.
     */
    private static final HandlerThread RINGER_THREAD = new HandlerThread("CallRingerAudio");
    private static final Handler RINGER_HANDLER;

    /**
     * Holds the manager last stored by startRinging or resetAudioModeIfIdle. All routing and focus
     * helpers read this field and do nothing while it is null.
     */
    private static AudioManager audioManager;
    private static SharedPreferences prefs;
    /**
     * Keeps the request built by the latest requestFocus on Android O and above, so abandonFocus
     * can hand back that same object; abandonFocus nulls it.
     */
    private static AudioFocusRequest focusReq;

    // Players for the communication path and the speaker path.
    private static MediaPlayer commPlayer;
    /**
     * At most one player per path is owned here. storeCommPlayer and storeSpeakerPlayer swap them
     * in, while clearCommPlayerIfSame, clearSpeakerPlayerIfSame and releaseRingingOnRingerThread
     * take them out, always under LOCK.
     */
    private static MediaPlayer speakerPlayer;

    // Increment on stop/start to ignore stale async callbacks from older ringing attempts.
    private static int GEN = 0;

    /**
     * A single listener instance is attached to every AudioFocusRequest built in requestFocus.
     */
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER =
            new AudioFocusListener();

    static {
        // The thread must be running before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        RINGER_THREAD.start();
        RINGER_HANDLER = new Handler(RINGER_THREAD.getLooper());
    }

    /**
     * Appends the task to the ringer thread's queue and returns at once; the caller never waits
     * for it to run.
     */
    private static void enqueueRingerTask(@NonNull Runnable task) {
        RINGER_HANDLER.post(task);
    }

    /**
     * True only when the generation still matches and this exact instance is still stored. A
     * player that was cleared or replaced fails even within the current generation.
     */
    private static boolean isCurrentCommPlayer(int gen, @NonNull MediaPlayer player) {
        synchronized (LOCK) {
            return gen == GEN && commPlayer == player;
        }
    }

    /**
     * The answer is a snapshot that another thread can invalidate right after it returns, which is
     * why long sequences call it again after each slow step.
     */
    private static boolean isCurrentGeneration(int gen) {
        synchronized (LOCK) {
            return gen == GEN;
        }
    }

    /**
     * Speaker-path twin of isCurrentCommPlayer, comparing against speakerPlayer instead.
     */
    private static boolean isCurrentSpeakerPlayer(int gen, @NonNull MediaPlayer player) {
        synchronized (LOCK) {
            return gen == GEN && speakerPlayer == player;
        }
    }

    /**
     * Only a permanent AUDIOFOCUS_LOSS stops the ring; transient losses and ducking leave playback
     * running. The forced stop ignores pending incoming notifications.
     */
    static void onStopSignal(int signal) {
        if (signal == AudioManager.AUDIOFOCUS_LOSS) {
            stopRingingForced();
        }
    }

    /**
     * Outgoing ringback has no fallback, so an error ends the attempt. Returning true tells
     * MediaPlayer the error was handled, so it does not go on to call a completion listener.
     */
    static boolean onUacRingbackError(int gen,
                                              @NonNull MediaPlayer player,
                                              int what,
                                              int extra) {
        // The stop happens only if gen is still current, so a late error from an old attempt
        // cannot end a newer ring.
        stopRingingForcedIfCurrent(gen);
        return true;
    }

    /**
     * A stale player, whose generation has moved or which is no longer stored, is detached and
     * released without ever starting. A start failure on a current player ends the attempt, since
     * ringback has no alternative source.
     */
    static void onUacRingbackPrepared(int gen, @NonNull MediaPlayer player) {
        if (!isCurrentCommPlayer(gen, player)) {
            clearCommPlayerIfSame(player);
            safeRelease(player);
            return;
        }

        try {
            player.start();
        } catch (Throwable t) {
            stopRingingForcedIfCurrent(gen);
        }
    }

    /**
     * The bundled tone is the last resort on the communication path, so its error ends the attempt
     * rather than falling back.
     */
    static boolean onCommBundledError(int gen,
                                              @NonNull MediaPlayer player,
                                              int what,
                                              int extra) {
        stopRingingForcedIfCurrent(gen);
        return true;
    }

    /**
     * Uses the same staleness gate as the ringback hook. Because no further fallback exists after
     * the bundled tone, a start failure stops the attempt.
     */
    static void onCommBundledPrepared(int gen, @NonNull MediaPlayer player) {
        if (!isCurrentCommPlayer(gen, player)) {
            clearCommPlayerIfSame(player);
            safeRelease(player);
            return;
        }

        try {
            player.start();
        } catch (Throwable t) {
            stopRingingForcedIfCurrent(gen);
        }
    }

    /**
     * Its error ends the attempt, since the bundled speaker tone has nothing further to fall back
     * to.
     */
    static boolean onSpeakerBundledError(int gen,
                                                 @NonNull MediaPlayer player,
                                                 int what,
                                                 int extra) {
        stopRingingForcedIfCurrent(gen);
        return true;
    }

    /**
     * Stale players are released unstarted. A start failure on the current player stops the whole
     * attempt.
     */
    static void onSpeakerBundledPrepared(int gen, @NonNull MediaPlayer player) {
        if (!isCurrentSpeakerPlayer(gen, player)) {
            clearSpeakerPlayerIfSame(player);
            safeRelease(player);
            return;
        }
        try {
            player.start();
        } catch (Throwable t) {
            stopRingingForcedIfCurrent(gen);
        }
    }

    /**
     * An error in the system default tone does not end the ring. It swaps in the bundled tone
     * within the same generation and returns true, marking the error as handled.
     */
    static boolean onCommDefaultError(@NonNull Context ctx,
                                              int gen,
                                              @NonNull MediaPlayer player,
                                              int what,
                                              int extra) {
        fallbackToCommBundled(ctx, gen, player);
        return true;
    }

    /**
     * Unlike the bundled hooks, a start failure here falls back to the bundled tone instead of
     * stopping.
     */
    static void onCommDefaultPrepared(int gen,
                                              @NonNull Context ctx,
                                              @NonNull MediaPlayer player) {
        if (!isCurrentCommPlayer(gen, player)) {
            clearCommPlayerIfSame(player);
            safeRelease(player);
            return;
        }

        try {
            player.start();
        } catch (Throwable t) {
            fallbackToCommBundled(ctx, gen, player);
        }
    }

    /**
     * Speaker-path counterpart: the error is absorbed and the bundled ringtone-usage player takes
     * over if the generation is still current.
     */
    static boolean onSpeakerDefaultError(@NonNull Context ctx,
                                                 int gen,
                                                 @NonNull MediaPlayer player,
                                                 int what,
                                                 int extra) {
        fallbackToSpeakerBundled(ctx, gen, player);
        return true;
    }

    /**
     * A stale player is released unstarted. A start failure on a current player falls back to the
     * bundled speaker tone.
     */
    static void onSpeakerDefaultPrepared(int gen,
                                                 @NonNull Context ctx,
                                                 @NonNull MediaPlayer player) {
        if (!isCurrentSpeakerPlayer(gen, player)) {
            clearSpeakerPlayerIfSame(player);
            safeRelease(player);
            return;
        }
        try {
            player.start();
        } catch (Throwable t) {
            fallbackToSpeakerBundled(ctx, gen, player);
        }
    }

    /**
     * The failed player is always detached and released first, even when the attempt is stale.
     * Only a still-current generation gets a new bundled player.
     */
    private static void fallbackToCommBundled(@NonNull Context ctx,
                                              int gen,
                                              @NonNull MediaPlayer player) {
        clearCommPlayerIfSame(player);
        safeRelease(player);
        if (!isCurrentGeneration(gen)) return;
        startCommBundled(ctx, gen);
    }

    /**
     * Same order as the communication fallback: free the failed speaker player, then start the
     * bundled one only if gen is still current.
     */
    private static void fallbackToSpeakerBundled(@NonNull Context ctx,
                                                 int gen,
                                                 @NonNull MediaPlayer player) {
        clearSpeakerPlayerIfSame(player);
        safeRelease(player);
        if (!isCurrentGeneration(gen)) return;
        startSpeakerBundled(ctx, gen);
    }

    /**
     * Resolves an application context: MyApplication's first, then the given context's, and
     * returns silently if neither exists. The tone preference is read here, on the caller's
     * thread. The generation is bumped before posting, so any earlier queued start or in-flight
     * callback is stale at once.
     */
    public static void startRinging(Context context, boolean incoming) {
        Context appContext = MyApplication.getAppContext();
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        if (appContext == null) return;

        final Context ctx = appContext;
        final AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A value of "0" later selects the system default tone, and any other value selects the
        // bundled raw resource. Outgoing calls ignore this value.
        final String tone = readTone(sp);

        final int gen;
        synchronized (LOCK) {
            audioManager = am;
            prefs = sp;
            // Example: GEN is 4, so this attempt owns 5. If stopRingingForced runs before the
            // task, GEN becomes 6 and the task returns at its first check.
            gen = ++GEN;
        }

        enqueueRingerTask(() -> startRingingOnRingerThread(ctx, incoming, gen, tone, am, sp));
    }

    /**
     * Runs on the ringer thread and carries the generation it was issued with. It frees the
     * previous attempt and probes Bluetooth, then takes one of three paths: incoming over
     * Bluetooth on the communication usage, incoming on the speaker with the ringtone usage, or
     * outgoing ringback on a private route.
     */
    private static void startRingingOnRingerThread(@NonNull Context ctx,
                                                   boolean incoming,
                                                   int gen,
                                                   @NonNull String tone,
                                                   @NonNull AudioManager am,
                                                   @NonNull SharedPreferences sp) {
        if (!isCurrentGeneration(gen)) return;

        // The check and the writes share one lock, so a task whose generation lost the race cannot
        // overwrite the manager and preferences stored by a newer startRinging.
        synchronized (LOCK) {
            if (gen != GEN) return;
            audioManager = am;
            prefs = sp;
        }

        // This frees any players left by an earlier attempt. Its idle reset may put the mode back
        // to NORMAL, which is why ensureCommMode runs after it on every path.
        releaseRingingOnRingerThread();
        if (!isCurrentGeneration(gen)) return;

        // btActive means a Bluetooth device already carries communication audio. callBtConnected
        // also counts a connected device that is not routed yet, and the short-circuit skips the
        // device scan when audio is already routed.
        final boolean btActive = isBtCommActive();
        final boolean callBtConnected = btActive || isCallCapableBluetoothConnected(ctx);

        if (!isCurrentGeneration(gen)) return;

        if (incoming) {
            if (callBtConnected) {
                ensureCommMode();
                if (!isCurrentGeneration(gen)) return;

                requestFocusComm();
                if (!isCurrentGeneration(gen)) return;

                // If Bluetooth is already active, no routing is tried. Otherwise
                // routeIncomingToBluetooth can block this thread for about 1.2 s plus 2.8 s of
                // polling.
                boolean routed = btActive || routeIncomingToBluetooth(ctx, gen);
                if (!isCurrentGeneration(gen)) return;

                // The route is checked again because it may come up after the wait gave up. Only
                // when both checks fail does an incoming call move to the speaker.
                if (!routed && !isBtCommActive()) {
                    fallbackToSpeakerForIncoming(ctx, gen, tone);
                    return;
                }

                // The communication usage makes the ring follow the Bluetooth route chosen above.
                startIncomingOnComm(ctx, gen, tone);
                return;
            }

            // With no call-capable Bluetooth device, incoming calls always ring on the speaker.
            fallbackToSpeakerForIncoming(ctx, gen, tone);
            return;
        }

        // Outgoing: speaker off; without Bluetooth route to a wired device or the earpiece
        ensureCommMode();
        // An active Bluetooth route is kept for ringback. Without one, Android 12 and above gets a
        // wired device or the earpiece.
        if (!isCurrentGeneration(gen)) return;

        if (!btActive) {
            routeToPrivateApi31Plus();
            if (!isCurrentGeneration(gen)) return;
        }

        // The speakerphone is switched off on every API level. Below Android 12 this is the only
        // routing step for outgoing calls.
        try {
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
            }
        } catch (Throwable ignored) {
        }

        // Focus is requested only after routing, and the bundled ringback is then always used
        // whatever tone is stored.
        if (!isCurrentGeneration(gen)) return;
        requestFocusComm();
        if (!isCurrentGeneration(gen)) return;

        startUacRingbackBundled(ctx, gen);
    }

    /**
     * Stop ringing.
     * If any incoming notifications are still active, keep ringing.
     */
    public static void stopRinging() {
        // If the notifier check throws, the exception is swallowed and execution falls through to
        // the forced stop, so a failed check still silences the ring.
        try {
            IncomingCallNotifier n = MyApplication.notifier;
            if (n != null && n.hasAnyIncomingNotifications()) return;
        } catch (Throwable ignored) {
        }
        stopRingingForced();
    }

    /**
     * Stop ALL playback regardless of pending incoming notifications.
     * The release itself runs on the ringer thread.
     */
    public static void stopRingingForced() {
        // The bump makes every queued start task and pending player callback stale. The release is
        // queued behind any earlier task, which then returns at its own generation check.
        synchronized (LOCK) {
            GEN++;
        }
        enqueueRingerTask(CallRinger::releaseRingingOnRingerThread);
    }

    // ===== Utilities =====

    private static void stopRingingForcedIfCurrent(int gen) {
        // The compare and the increment happen under one lock. Example: with GEN at 7, a hook
        // carrying gen 6 changes nothing, while a hook carrying gen 7 moves GEN to 8 and queues a
        // release.
        boolean shouldRelease;
        synchronized (LOCK) {
            shouldRelease = gen == GEN;
            if (shouldRelease) GEN++;
        }
        if (shouldRelease) {
            enqueueRingerTask(CallRinger::releaseRingingOnRingerThread);
        }
    }

    /**
     * Only the exact string "0" selects the system default tone; any other stored value uses the
     * bundled tone.
     */
    private static void startIncomingOnComm(Context ctx, int gen, @NonNull String tone) {
        if ("0".equals(tone)) startCommDefaultTone(ctx, gen);
        else startCommBundled(ctx, gen);
    }

    /**
     * Sets the communication mode, points the communication device at the built-in speaker on
     * Android 12 and above, turns the speakerphone on for older versions, then takes
     * ringtone-usage focus. The generation is checked between steps, so a stop part way through
     * leaves no player started.
     */
    private static void fallbackToSpeakerForIncoming(Context ctx, int gen, @NonNull String tone) {
        ensureCommMode();
        if (!isCurrentGeneration(gen)) return;

        routeToSpeakerApi31Plus();
        if (!isCurrentGeneration(gen)) return;

        try {
            if (audioManager != null) audioManager.setSpeakerphoneOn(true);
        } catch (Throwable ignored) {
        }
        if (!isCurrentGeneration(gen)) return;

        requestFocusRingtone();
        if (!isCurrentGeneration(gen)) return;

        if ("0".equals(tone)) startSpeakerDefault(ctx, gen);
        else startSpeakerBundled(ctx, gen);
    }

    /**
     * Tries three sources in order: available communication devices on Android 12 and above, then
     * output devices, then the Bluetooth headset profile state. The first hit returns true, and an
     * exception in either device scan moves on to the next source.
     */
    private static boolean isCallCapableBluetoothConnected(@Nullable Context ctx) {
        AudioManager am = audioManager;
        if (am == null) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                for (AudioDeviceInfo info : am.getAvailableCommunicationDevices()) {
                    if (info == null) continue;
                    if (isBluetoothCommunicationType(info.getType())) return true;
                }
            } catch (Throwable ignored) {
            }
        }

        try {
            for (AudioDeviceInfo info : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (info != null && isBluetoothCommunicationType(info.getType())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        // A null adapter means the device has no Bluetooth support, so nothing can be connected.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) return false;

        // On Android 12 and above the profile query needs BLUETOOTH_CONNECT. Without it the answer
        // is false, not an exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ctx != null) {
            if (ctx.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        try {
            return bt.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Below Android 12 only the SCO flag is consulted. On 12 and above the current communication
     * device type is checked first, and the SCO flag is a second chance when that device is not
     * Bluetooth or the query throws.
     */
    private static boolean isBtCommActive() {
        AudioManager am = audioManager;
        if (am == null) return false;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return am.isBluetoothScoOn();
            }

            AudioDeviceInfo info = am.getCommunicationDevice();
            if (info != null && isBluetoothCommunicationType(info.getType())) return true;
        } catch (Throwable ignored) {
        }

        try {
            return am.isBluetoothScoOn();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * SCO always counts, BLE headsets count from Android 12 and hearing aids from Android 9. Any
     * wired or built-in type returns false.
     */
    private static boolean isBluetoothCommunicationType(int type) {
        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && type == AudioDeviceInfo.TYPE_BLE_HEADSET) return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && type == AudioDeviceInfo.TYPE_HEARING_AID;
    }

    /**
     * Polls every 100 ms, so a 1200 ms budget means about 12 checks. While it runs it blocks the
     * ringer thread, so queued stop tasks wait, but a generation bump from another thread ends the
     * loop at the next poll.
     */
    private static boolean waitForBtCommRoute(int gen, long timeoutMs) {
        long deadlineMs = SystemClock.elapsedRealtime() + timeoutMs;
        while (isCurrentGeneration(gen) && SystemClock.elapsedRealtime() < deadlineMs) {
            if (isBtCommActive()) return true;

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored for the thread's owner, and the current route
                // state is returned without waiting longer.
                return isBtCommActive();
            }
        }
        // A superseded attempt reports false even if the route came up, so the caller falls
        // through to its generation check.
        return isCurrentGeneration(gen) && isBtCommActive();
    }

    /**
     * Turns the speakerphone off first. On Android 12 and above it sets the best Bluetooth
     * communication device and waits up to 1200 ms. If that fails, it checks the permission and
     * starts legacy SCO with a wait of up to 2800 ms, so the worst case is about 4 s.
     */
    private static boolean routeIncomingToBluetooth(@Nullable Context ctx, int gen) {
        AudioManager am = audioManager;
        if (am == null || !isCurrentGeneration(gen)) return false;

        try {
            am.setSpeakerphoneOn(false);
        } catch (Throwable ignored) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                AudioDeviceInfo bt = findBtCommDevice();
                if (bt != null) {
                    boolean deviceRouted = am.setCommunicationDevice(bt);
                    if (deviceRouted && waitForBtCommRoute(gen, 1200L)) return true;
                }
            } catch (Throwable ignored) {
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ctx != null) {
            if (ctx.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        try {
            am.setBluetoothScoOn(true);
            am.startBluetoothSco();
        } catch (Throwable ignored) {
            return false;
        }

        return waitForBtCommRoute(gen, 2800L);
    }

    /**
     * Every routing path runs this first. A failure is ignored and the later steps continue.
     */
    private static void ensureCommMode() {
        AudioManager am = audioManager;
        if (am == null) return;
        try {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Throwable ignored) {
        }
    }

    // ===== Routing helpers (Android 12+ uses AudioManager.setCommunicationDevice) =====

    @Nullable
    private static AudioDeviceInfo findBtCommDevice() {
        // Preference is SCO, then BLE headset, then hearing aid. An SCO device returns at once,
        // while for the other two types the last matching entry in the list wins.
        AudioManager am = audioManager;
        if (am == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;

        AudioDeviceInfo bleHeadset = null;
        AudioDeviceInfo hearingAid = null;

        try {
            for (AudioDeviceInfo info : am.getAvailableCommunicationDevices()) {
                if (info == null) continue;
                int type = info.getType();
                if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) return info;
                if (type == AudioDeviceInfo.TYPE_BLE_HEADSET) bleHeadset = info;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && type == AudioDeviceInfo.TYPE_HEARING_AID) {
                    hearingAid = info;
                }
            }
        } catch (Throwable ignored) {
        }

        if (bleHeadset != null) return bleHeadset;
        return hearingAid;
    }

    @Nullable
    private static AudioDeviceInfo findCommDevice(int type) {
        // Returns the first available communication device of exactly this type, or null below
        // Android 12, when none matches, or when the query throws.
        AudioManager am = audioManager;
        if (am == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;
        try {
            for (AudioDeviceInfo info : am.getAvailableCommunicationDevices()) {
                if (info != null && info.getType() == type) return info;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Does nothing below Android 12, where the setSpeakerphoneOn call in the caller does the
     * routing.
     */
    private static void routeToSpeakerApi31Plus() {
        AudioManager am = audioManager;
        if (am == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        try {
            AudioDeviceInfo sp = findCommDevice(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
            if (sp != null) am.setCommunicationDevice(sp);
        } catch (Throwable ignored) {
        }
    }

    // Prefers a wired headset, then headphones, then a USB headset, then the earpiece.
    private static void routeToPrivateApi31Plus() {
        // The device is cleared first so a speaker or Bluetooth choice from an earlier attempt
        // does not linger. When no candidate is found, the system keeps its default communication
        // route.
        AudioManager am = audioManager;
        if (am == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        try {
            am.clearCommunicationDevice();
        } catch (Throwable ignored) {
        }
        try {
            AudioDeviceInfo wired = findCommDevice(AudioDeviceInfo.TYPE_WIRED_HEADSET);
            if (wired != null) {
                am.setCommunicationDevice(wired);
                return;
            }
            AudioDeviceInfo hp = findCommDevice(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
            if (hp != null) {
                am.setCommunicationDevice(hp);
                return;
            }
            AudioDeviceInfo usb = findCommDevice(AudioDeviceInfo.TYPE_USB_HEADSET);
            if (usb != null) {
                am.setCommunicationDevice(usb);
                return;
            }
            AudioDeviceInfo ear = findCommDevice(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE);
            if (ear != null) am.setCommunicationDevice(ear);
        } catch (Throwable ignored) {
        }
    }

    // ===== Comm stream =====

    private static void startCommBundled(Context ctx, int gen) {
        // Plays the bundled tone with the communication usage. Any failure releases the player and
        // stops the attempt, since there is nothing further to fall back to.
        MediaPlayer mp = null;
        boolean stored = false;
        try {
            if (!isCurrentGeneration(gen)) return;
            mp = new MediaPlayer();

            mp.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
            );

            // A null descriptor is treated like any other setup failure and ends the attempt.
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(R.raw.telephonering);
            if (afd == null) {
                safeRelease(mp);
                stopRingingForcedIfCurrent(gen);
                return;
            }

            // Closing in finally runs whether or not setDataSource succeeds. MediaPlayer allows
            // the caller to close the descriptor as soon as that call returns.
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                try {
                    afd.close();
                } catch (Throwable ignored) {
                }
            }

            mp.setLooping(true);
            mp.setOnErrorListener(new MediaErrorListener(gen, 2));
            mp.setOnPreparedListener(new MediaPreparedListener(gen, 2));

            // The player is stored before prepareAsync so that the prepared hook's identity check
            // can find it. If the generation moved meanwhile, it is released and never prepared.
            if (!storeCommPlayer(gen, mp)) {
                safeRelease(mp);
                return;
            }
            stored = true;
            mp.prepareAsync();
        } catch (Throwable t) {
            if (mp != null) {
                if (stored) clearCommPlayerIfSame(mp);
                safeRelease(mp);
            }
            stopRingingForcedIfCurrent(gen);
        }
    }

    /**
     * Tries the system tone with the communication usage. A null URI, a rejected data source or an
     * exception all switch to the bundled tone. An exception before the player exists starts the
     * bundled tone directly, if gen is still current.
     */
    private static void startCommDefaultTone(Context ctx, int gen) {
        MediaPlayer mp = null;
        boolean stored = false;
        try {
            if (!isCurrentGeneration(gen)) return;
            mp = new MediaPlayer();

            mp.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
            );

            // Uses the same URI search as the speaker path, so both paths prefer the same tone.
            Uri uri = pickSpeakerToneUri(ctx);
            // Resolving the URI can take time, so a stop that arrived meanwhile frees the unused
            // player here.
            if (!isCurrentGeneration(gen)) {
                safeRelease(mp);
                return;
            }
            if (uri == null) {
                fallbackToCommBundled(ctx, gen, mp);
                return;
            }

            if (!trySetDataSource(mp, ctx, uri)) {
                fallbackToCommBundled(ctx, gen, mp);
                return;
            }
            mp.setLooping(true);
            mp.setOnErrorListener(new RingerErrorListener(ctx, gen, 1));
            mp.setOnPreparedListener(new RingerPreparedListener(ctx, gen, 0));
            if (!storeCommPlayer(gen, mp)) {
                safeRelease(mp);
                return;
            }
            stored = true;
            mp.prepareAsync();
        } catch (Throwable t) {
            if (mp != null) {
                if (stored) clearCommPlayerIfSame(mp);
                fallbackToCommBundled(ctx, gen, mp);
            } else if (isCurrentGeneration(gen)) {
                startCommBundled(ctx, gen);
            }
        }
    }

    /**
     * Matches startCommBundled step for step, except for the value given to its listeners. It is
     * used only for outgoing calls.
     */
    private static void startUacRingbackBundled(Context ctx, int gen) {
        MediaPlayer mp = null;
        boolean stored = false;
        try {
            if (!isCurrentGeneration(gen)) return;
            mp = new MediaPlayer();

            mp.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
            );

            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(R.raw.telephonering);
            if (afd == null) {
                safeRelease(mp);
                stopRingingForcedIfCurrent(gen);
                return;
            }

            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                try {
                    afd.close();
                } catch (Throwable ignored) {
                }
            }

            mp.setLooping(true);
            mp.setOnErrorListener(new MediaErrorListener(gen, 1));
            mp.setOnPreparedListener(new MediaPreparedListener(gen, 1));
            if (!storeCommPlayer(gen, mp)) {
                safeRelease(mp);
                return;
            }
            stored = true;
            mp.prepareAsync();
        } catch (Throwable t) {
            if (mp != null) {
                if (stored) clearCommPlayerIfSame(mp);
                safeRelease(mp);
            }
            stopRingingForcedIfCurrent(gen);
        }
    }

    // ===== Ringtone stream =====

    private static void startSpeakerBundled(Context ctx, int gen) {
        // Same bundled-tone setup as the communication path, but with the ringtone usage and
        // stored in speakerPlayer.
        MediaPlayer mp = null;
        boolean stored = false;
        try {
            if (!isCurrentGeneration(gen)) return;
            mp = new MediaPlayer();

            mp.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
            );

            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(R.raw.telephonering);
            if (afd == null) {
                safeRelease(mp);
                stopRingingForcedIfCurrent(gen);
                return;
            }

            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                try {
                    afd.close();
                } catch (Throwable ignored) {
                }
            }

            mp.setLooping(true);
            mp.setOnErrorListener(new MediaErrorListener(gen, 0));
            mp.setOnPreparedListener(new MediaPreparedListener(gen, 0));
            if (!storeSpeakerPlayer(gen, mp)) {
                safeRelease(mp);
                return;
            }
            stored = true;
            mp.prepareAsync();
        } catch (Throwable t) {
            if (mp != null) {
                if (stored) clearSpeakerPlayerIfSame(mp);
                safeRelease(mp);
            }
            stopRingingForcedIfCurrent(gen);
        }
    }

    /**
     * Resolves the URI before creating any player, so a null URI goes straight to the bundled tone
     * without allocating one here.
     */
    private static void startSpeakerDefault(Context ctx, int gen) {
        MediaPlayer mp = null;
        boolean stored = false;
        try {
            if (!isCurrentGeneration(gen)) return;

            // Prefer the user-chosen ringtone; URIs pointing at ringtone_cache are skipped.
            Uri uri = pickSpeakerToneUri(ctx);

            if (!isCurrentGeneration(gen)) return;
            if (uri == null) {
                startSpeakerBundled(ctx, gen);
                return;
            }
            mp = new MediaPlayer();

            mp.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
            );

            // A data source failure (for example a SecurityException on a content URI) hands the
            // player to the bundled-tone fallback, which releases it.
            if (!trySetDataSource(mp, ctx, uri)) {
                fallbackToSpeakerBundled(ctx, gen, mp);
                return;
            }
            mp.setLooping(true);
            mp.setOnErrorListener(new RingerErrorListener(ctx, gen, 0));
            mp.setOnPreparedListener(new RingerPreparedListener(ctx, gen, 1));
            if (!storeSpeakerPlayer(gen, mp)) {
                safeRelease(mp);
                return;
            }
            stored = true;
            mp.prepareAsync();
        } catch (Throwable t) {
            if (mp != null) {
                if (stored) clearSpeakerPlayerIfSame(mp);
                fallbackToSpeakerBundled(ctx, gen, mp);
            } else if (isCurrentGeneration(gen)) {
                startSpeakerBundled(ctx, gen);
            }
        }
    }

    // ===== Focus =====

    private static void requestFocus(int usage, boolean speaker) {
        // On Android O and above it builds a transient-gain request with the given usage, keeps it
        // in focusReq and passes it. Below O it uses the legacy call without a listener, on the
        // ring stream when speaker is true and otherwise on the voice-call stream. The returned
        // grant result is not used.
        AudioManager am = audioManager;
        if (am == null) return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setUsage(usage)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                focusReq = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                .setAudioAttributes(aa)
                                .setOnAudioFocusChangeListener(FOCUS_LISTENER)
                                .setAcceptsDelayedFocusGain(false)
                                .build();

                am.requestAudioFocus(focusReq);
            } else {
                int streamType = speaker ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL;
                am.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Abandons the stored request on O and above, otherwise the null-listener legacy form that
     * matches the pre-O request. focusReq is nulled either way.
     */
    private static void abandonFocus() {
        AudioManager am = audioManager;
        if (am == null) return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusReq != null) {
                    am.abandonAudioFocusRequest(focusReq);
                } else {
                    am.abandonAudioFocus(null);
                }
            } else {
                am.abandonAudioFocus(null);
            }
        } catch (Throwable ignored) {
        }
        focusReq = null;
    }

    /**
     * Communication focus goes with the communication-usage players: Bluetooth incoming and
     * outgoing ringback.
     */
    private static void requestFocusComm() {
        requestFocus(AudioAttributes.USAGE_VOICE_COMMUNICATION, false);
    }

    /**
     * Ringtone focus is used only by the speaker fallback for incoming calls.
     */
    private static void requestFocusRingtone() {
        requestFocus(AudioAttributes.USAGE_NOTIFICATION_RINGTONE, true);
    }

    // ===== Helpers =====

    /**
     * Reset audio mode to NORMAL if no call is active and no notifications remain.
     * Also clears the communication device, Bluetooth SCO and speakerphone.
     */
    public static void resetAudioModeIfIdle(Context context) {
        // Accepts a null context, in which case it relies on the cached manager. It returns early
        // during MODE_IN_CALL, while MyApplication reports a valid running call, while incoming
        // notifications remain, or if those checks throw. Otherwise it clears the device, SCO and
        // speakerphone, then sets MODE_NORMAL.
        AudioManager am = audioManager;
        if (am == null && context != null) {
            try {
                am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            } catch (Throwable ignored) {
            }
        }
        if (am == null) return;
        try {
            // If reading the mode throws, the reset continues to the call and notification checks.
            if (am.getMode() == AudioManager.MODE_IN_CALL) return;
        } catch (Throwable ignored) {
        }
        try {
            if (MyApplication.hasValidRunningCall()) return;
            IncomingCallNotifier n = MyApplication.notifier;
            if (n != null && n.hasAnyIncomingNotifications()) return;
        } catch (Throwable ignored) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                am.clearCommunicationDevice();
            }
        } catch (Throwable ignored) {
        }
        try {
            am.setBluetoothScoOn(false);
            am.stopBluetoothSco();
        } catch (Throwable ignored) {
        }
        try {
            am.setSpeakerphoneOn(false);
        } catch (Throwable ignored) {
        }
        try {
            am.setMode(AudioManager.MODE_NORMAL);
        } catch (Throwable ignored) {
        }
        // Caching the manager here lets later calls with a null context, such as the one from
        // releaseRingingOnRingerThread, still reach it.
        audioManager = am;
    }

    /**
     * Listeners are detached first so no callback reaches a player that is being torn down. Each
     * step has its own guard, so a failing stop or reset still lets release run.
     */
    private static void safeRelease(@Nullable MediaPlayer mp) {
        if (mp == null) return;

        try { mp.setOnPreparedListener(null); } catch (Throwable ignored) {}
        try { mp.setOnErrorListener(null); } catch (Throwable ignored) {}
        try { mp.setOnCompletionListener(null); } catch (Throwable ignored) {}
        try { mp.setOnInfoListener(null); } catch (Throwable ignored) {}
        try { mp.setLooping(false); } catch (Throwable ignored) {}
        try {
            if (mp.isPlaying()) mp.stop();
        } catch (Throwable ignored) {
        }
        try { mp.reset(); } catch (Throwable ignored) {}
        try { mp.release(); } catch (Throwable ignored) {}
    }

    /**
     * Compares by identity, so a newer player stored in the meantime stays in place.
     */
    private static void clearCommPlayerIfSame(@Nullable MediaPlayer expected) {
        synchronized (LOCK) {
            if (commPlayer == expected) {
                commPlayer = null;
            }
        }
    }

    private static void clearSpeakerPlayerIfSame(@Nullable MediaPlayer expected) {
        synchronized (LOCK) {
            if (speakerPlayer == expected) {
                speakerPlayer = null;
            }
        }
    }

    /**
     * Takes both players and nulls the fields under the lock, then releases them outside it so
     * slow MediaPlayer calls never hold LOCK. It also runs at the start of every attempt.
     */
    static void releaseRingingOnRingerThread() {
        MediaPlayer speaker;
        MediaPlayer comm;
        synchronized (LOCK) {
            speaker = speakerPlayer;
            speakerPlayer = null;
            comm = commPlayer;
            commPlayer = null;
        }
        safeRelease(speaker);
        safeRelease(comm);
        abandonFocus();
        // Safety net: reset audio mode when we release everything
        resetAudioModeIfIdle(null);
    }

    /**
     * A null preferences object, a missing key or a read that throws (for example a non-string
     * value under the key) all yield "0", the system default tone.
     */
    private static String readTone(@Nullable SharedPreferences sp) {
        try {
            return sp == null ? "0" : sp.getString("MYTONE", "0");
        } catch (Throwable t) {
            return "0";
        }
    }

    /**
     * Refuses once the generation has moved, leaving the caller to release its player. Otherwise
     * it swaps the new player in and releases the previous holder outside the lock.
     */
    private static boolean storeCommPlayer(int gen, @NonNull MediaPlayer player) {
        MediaPlayer oldPlayer;
        synchronized (LOCK) {
            if (gen != GEN) return false;
            oldPlayer = commPlayer;
            commPlayer = player;
        }
        safeRelease(oldPlayer);
        return true;
    }

    /**
     * Speaker-path twin of storeCommPlayer, working on speakerPlayer under the same generation
     * rule.
     */
    private static boolean storeSpeakerPlayer(int gen, @NonNull MediaPlayer player) {
        MediaPlayer oldPlayer;
        synchronized (LOCK) {
            if (gen != GEN) return false;
            oldPlayer = speakerPlayer;
            speakerPlayer = player;
        }
        safeRelease(oldPlayer);
        return true;
    }

    /**
     * A file scheme is opened by its path, and any other URI goes through the context. Every
     * failure returns false so the caller can fall back to the bundled tone.
     */
    private static boolean trySetDataSource(@NonNull MediaPlayer mp,
                                            @NonNull Context ctx,
                                            @Nullable Uri uri) {
        try {
            if (uri == null) return false;
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                mp.setDataSource(uri.getPath());
            } else {
                mp.setDataSource(ctx, uri);
            }
            return true;
        } catch (SecurityException se) {
            // Caller code must handle fallback.
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Tries in order the actual default ringtone, the actual notification tone, the default
     * ringtone URI, the default notification URI, and the Settings.System ringtone string. Every
     * candidate that points at a ringtone cache is dropped, and null is returned only when all are
     * missing or rejected.
     */
    @Nullable
    private static Uri pickSpeakerToneUri(@NonNull Context ctx) {
        Uri u = null;

        // 1) Preferred: "actual default" for ringtone
        try {
            u = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE);
        } catch (Throwable ignored) {
        }
        if (isBadSettingsCacheUri(u)) u = null;

        // 2) Then: "actual default" for notification
        if (u == null) {
            try {
                u = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION);
            } catch (Throwable ignored) {
            }
            if (isBadSettingsCacheUri(u)) u = null;
        }

        // 3) Then: defaults
        if (u == null) {
            try {
                u = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            } catch (Throwable ignored) {
            }
            if (isBadSettingsCacheUri(u)) u = null;
        }

        if (u == null) {
            try {
                u = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } catch (Throwable ignored) {
            }
            if (isBadSettingsCacheUri(u)) u = null;
        }

        // 4) Last fallback: the ringtone stored in System settings
        if (u == null) {
            try {
                String s = Settings.System.getString(ctx.getContentResolver(), Settings.System.RINGTONE);
                if (s != null && !s.isEmpty()) {
                    Uri parsed = Uri.parse(s);
                    if (!isBadSettingsCacheUri(parsed)) u = parsed;
                }
            } catch (Throwable ignored) {
            }
        }

        return u;
    }

    /**
     * A null URI counts as not bad; the callers' own null checks handle that case. The second
     * contains test alone already covers every string that matches the first.
     */
    private static boolean isBadSettingsCacheUri(@Nullable Uri u) {
        if (u == null) return false;
        String s = u.toString();
        return s.contains("settings/system/ringtone_cache") || s.contains("ringtone_cache");
    }
}
