/*
 * Turns one integer kind into one of thirty steps of a CallActivityDeep call screen, so each step
 * can be run as a Runnable without a class of its own. The activity is fixed at construction and
 * run only reads the two final fields, so one instance can run many times and repeats the same
 * step each time. Kinds 0 to 28 each select one named static helper, and any other value, negative
 * ones included, runs runStartupStep1.
 */
package com.evvoro.app;

public final class CallActivityRunnable implements Runnable {
    public final int kind;
    public final CallActivityDeep activity;

    public CallActivityRunnable(CallActivityDeep activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 is the second startup step; the first has no explicit case and is reached
            // only through the default branch.
            case 0: CallActivityDeep.runStartupStep2(activity); break;
            case 1: CallActivityDeep.invokeStopAudioPlayback(activity); break;
            case 2: CallActivityDeep.invokeApplyImmersive(activity); break;
            case 3: CallActivityDeep.dispatchRefreshBluetoothIconColor(activity); break;
            case 4: CallActivityDeep.invokeEndKnownUnsupportedVideoDevice(activity); break;
            case 5: CallActivityDeep.invokeFlipCamera(activity); break;
            case 6: CallActivityDeep.invokeHangUpCall(activity); break;
            case 7: CallActivityDeep.invokeFeedDataToAudioDecoderOnce(activity); break;
            case 8: CallActivityDeep.forwardApplyPreviewSizeForCurrentRole(activity); break;
            case 9: CallActivityDeep.runTryInviteOnce(activity); break;
            case 10: CallActivityDeep.invokeResetVideoDecoder(activity); break;
            case 11: CallActivityDeep.invokeUpdateCallTimer(activity); break;
            case 12: CallActivityDeep.invokeStartReceivingH264Data(activity); break;
            case 13: CallActivityDeep.invokeStartReceivingH264DataRetry(activity); break;
            case 14: CallActivityDeep.invokeRetryVideoDevice(activity); break;
            case 15: CallActivityDeep.invokeRecoverVideoSenderOnForeground(activity); break;
            case 16: CallActivityDeep.invokeShowCameraError(activity); break;
            case 17: CallActivityDeep.forwardStartReceivingOpusData(activity); break;
            case 18: CallActivityDeep.invokeFeedDataToMediaCodec(activity); break;
            case 19: CallActivityDeep.invokeReconcileVideoBluetoothUiFromRouteObservation(activity); break;
            case 20: CallActivityDeep.stopCameraAndEncoderFromDeep(activity); break;
            case 21: CallActivityDeep.invokeFeedDataToMediaCodecPreview(activity); break;
            case 22: CallActivityDeep.invokeMaybeShowRemoteVideo(activity); break;
            case 23: CallActivityDeep.invokeStartCallTimer(activity); break;
            case 24: CallActivityDeep.relayOnCreateDeferred(activity); break;
            case 25: CallActivityDeep.runSetupMediaCodecEncoder(activity); break;
            case 26: CallActivityDeep.runFeedDataToAudioDecoder(activity); break;
            case 27: CallActivityDeep.invokeOnBackPressed(activity); break;
            case 28: CallActivityDeep.refreshBluetoothIconColorOn(activity); break;
            // Kind is a bare int fixed at construction, so renumbering a case changes which step
            // every existing instance triggers, and any unlisted number silently becomes startup
            // step 1.
            default: CallActivityDeep.runStartupStep1(activity); break;
        }
    }
}
