/*
 * Adapts one CallActivityDeep instance to five callback interfaces. Audio streaming, feedback
 * scheduling, the audio reorder buffer and an activity-result launcher can each call into the same
 * object. Every override passes its arguments, together with the held instance, to a static
 * CallActivityDeep helper.
 */
package com.evvoro.app;

import androidx.activity.result.ActivityResultCallback;

public final class CallActivityBridge implements AudioStreamer.MediaTimestampSource,
AdaptiveFeedbackScheduler.VideoDamageProvider,
AdaptiveFeedbackScheduler.FeedbackWindowListener,
CallActivityDeep.AudioReorderBuffer.PacketDiscardSink,
ActivityResultCallback {
    public final CallActivityDeep deep;

    public CallActivityBridge(CallActivityDeep deep) {
        this.deep = deep;
    }

    @Override
    public AdaptiveFeedbackScheduler.VideoDamageStats getAndResetVideoDamageStats() {
        return CallActivityDeep.pullVideoDamageStatsForFeedback(this.deep);
    }

    @Override
    public int mediaTimestampMs(long capturedAtMs) {
        return CallActivityDeep.getOutboundMediaTimestampMs(this.deep, capturedAtMs);
    }

    @Override
    public void onDiscard(byte[] packet) {
        CallActivityDeep.forgetInboundTimestamp(this.deep, packet);
    }

    @Override
    public void onFeedbackWindow(StatsMonitor.Stats win1, StatsMonitor.Stats win5,
            AdaptiveFeedbackScheduler.AudioDamageStats damage5, AdaptiveFeedbackScheduler.VideoDamageStats video) {
        CallActivityDeep.dispatchFeedbackWindow(this.deep, win1, win5, damage5, video);
    }

    @Override
    public void onActivityResult(Object obj) {
        // The cast requires the result to be a Boolean; any other type throws ClassCastException
        // here.
        CallActivityDeep.handleBooleanResult(this.deep, (Boolean) obj);
    }
}
