/*
 * Forwards MediaCodec frame-rendered events to CallActivityDeep. The codec, the presentation time
 * in microseconds and the render time in nanoseconds are passed on unchanged.
 */
package com.evvoro.app;

import android.media.MediaCodec;

public final class FrameRenderedForwarder implements MediaCodec.OnFrameRenderedListener {
    public final int kind;
    public final CallActivityDeep activity;

    public FrameRenderedForwarder(CallActivityDeep callActivityDeep, int kind) {
        this.kind = kind;
        this.activity = callActivityDeep;
    }

    @Override // android.media.MediaCodec.OnFrameRenderedListener
    public final void onFrameRendered(MediaCodec mediaCodec, long presentationTimeUs, long nanoTime) {
        // Kind 0 reaches dispatchFirstFrameHook, and every other value reaches
        // invokeAttachFirstFrameHookToDecoder.
        switch (this.kind) {
            case 0:
                CallActivityDeep.dispatchFirstFrameHook(this.activity, mediaCodec, presentationTimeUs, nanoTime);
                return;
            default:
                CallActivityDeep.invokeAttachFirstFrameHookToDecoder(this.activity, mediaCodec, presentationTimeUs, nanoTime);
                return;
        }
    }
}
