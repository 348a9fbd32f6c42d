package com.evvoro.app;

import android.media.MediaPlayer;

/** MediaPlayer prepared listener for {@link CallRinger}. */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final int generation;

    /**
     * Same argument order and kind mapping as MediaErrorListener: 0 ringtone, 1 ringback, any
     * other value tone; generation is passed through.
     */
    public MediaPreparedListener(int generation, int kind) {
        this.kind=kind;
        this.generation = generation;
    }
    @Override public final void onPrepared(MediaPlayer mp) {
        switch (kind) {
            case 0:
                CallRinger.onSpeakerBundledPrepared(generation, mp);
                return;

            case 1:
                CallRinger.onUacRingbackPrepared(generation, mp);
                return;

            default:
                CallRinger.onCommBundledPrepared(generation, mp);
                return;
        }
    }
}
