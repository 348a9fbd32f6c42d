/*
 * Defers a call to one of the CallActivityDeep static helpers with the stored activity and int
 * argument, and the kind chosen at construction fixes the helper. The constructor takes (deep,
 * attemptArg, kind), so swapping the two ints selects another helper or passes the wrong argument
 * without any compile error.
 */
package com.evvoro.app;

/**
 * Runnable carrying a CallActivityDeep and an int argument; routes to the
 * matching CallActivityDeep static helper via {@code switch (kind)}.
 */
public final class CallActivityDeepTask implements Runnable {

    static final int KIND_PICK_INITIAL_ROUTE = 0;
    static final int KIND_INIT_CAMERA = 1;
    static final int KIND_ROUTE_CALL_NOT_LOUD_TO_SPEAKER = 2;
    static final int KIND_ROUTE_CALL_TO_WIRED_HEADPHONES = 3;
    static final int KIND_CONFIGURE_AUDIO_FOCUS_IMMEDIATE = 4;
    static final int KIND_FORCE_CALL_SPEAKER_OFF_FROM_EARPIECE = 5;
    static final int KIND_FORCE_CALL_SPEAKER_ON_ROUTE = 6;
    static final int KIND_CALL_AUDIO_FOCUS_CHANGE = 7;
    static final int KIND_POLL_REMOTE_INFO = 8;

    public final int kind;
    public final CallActivityDeep deep;
    /**
     * Forwarded unchanged to whichever helper runs; this class never reads or checks it.
     */
    public final int attemptArg;

    public CallActivityDeepTask(CallActivityDeep deep, int attemptArg, int kind) {
        this.deep = deep;
        this.kind = kind;
        this.attemptArg = attemptArg;
    }

    @Override
    public void run() {
        // The case body decides the helper, not the constant name: kind 3 runs
        // invokeRouteCallSpeakerOnFromBluetoothFallback and kind 4 runs onRouteToWiredResult.
        switch (kind) {
            case KIND_PICK_INITIAL_ROUTE:
                CallActivityDeep.dispatchInitialRouteApply(deep, attemptArg);
                return;
            case KIND_INIT_CAMERA:
                CallActivityDeep.forwardOpenCamera(deep, attemptArg);
                return;
            case KIND_ROUTE_CALL_NOT_LOUD_TO_SPEAKER:
                CallActivityDeep.relaySpeakerToggle(deep, attemptArg);
                return;
            case KIND_ROUTE_CALL_TO_WIRED_HEADPHONES:
                CallActivityDeep.invokeRouteCallSpeakerOnFromBluetoothFallback(deep, attemptArg);
                return;
            case KIND_CONFIGURE_AUDIO_FOCUS_IMMEDIATE:
                CallActivityDeep.onRouteToWiredResult(deep, attemptArg);
                return;
            case KIND_FORCE_CALL_SPEAKER_OFF_FROM_EARPIECE:
                CallActivityDeep.forceCallSpeakerOffFromEarpiece(deep, attemptArg);
                return;
            case KIND_FORCE_CALL_SPEAKER_ON_ROUTE:
                CallActivityDeep.runForceCallSpeakerOnRouteThread(deep, attemptArg);
                return;
            case KIND_CALL_AUDIO_FOCUS_CHANGE:
                CallActivityDeep.dispatchCallAudioFocusChanged(deep, attemptArg);
                return;
            case KIND_POLL_REMOTE_INFO:
                CallActivityDeep.invokeStartReceivingOpusData(deep, attemptArg);
                return;
            // Kinds outside 0 to 8, such as 9, run runPendingStep with the argument.
            default:
                CallActivityDeep.runPendingStep(deep, attemptArg);
        }
    }
}
