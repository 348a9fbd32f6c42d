package com.evvoro.app;

import android.media.MediaPlayer;

/** MediaPlayer error listener for {@link CallRinger}. */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final int generation;
    /**
     * generation comes first and kind second; 0 is ringtone, 1 ringback, any other value tone.
     */
    public MediaErrorListener(int generation, int kind) {
        this.kind=kind;
        this.generation  = generation;
    }

    /**
     * CallRinger's result is returned as is; per MediaPlayer, false also fires the completion
     * listener.
     */
    @Override public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (kind) {
            case 0:
                return CallRinger.onSpeakerBundledError(generation, mp, what, extra);
            case 1:
                return CallRinger.onUacRingbackError(generation, mp, what, extra);
            default:
                return CallRinger.onCommBundledError(generation, mp, what, extra);
        }
    }
}
