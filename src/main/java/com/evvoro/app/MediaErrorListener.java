package com.evvoro.app;

import android.media.MediaPlayer;

/** MediaPlayer error listener for {@link CallRinger}. */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final int arg0;
    /**
     * arg0 comes first and kind second; 0 is ringtone, 1 ringback, any other value tone.
     */
    public MediaErrorListener(int arg0, int kind) {
        this.kind=kind;
        this.arg0  = arg0;
    }

    /**
     * CallRinger's result is returned as is; per MediaPlayer, false also fires the completion
     * listener.
     */
    @Override public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (kind) {
            case 0:
                return CallRinger.onSpeakerBundledError(arg0, mp, what, extra);
            case 1:
                return CallRinger.onUacRingbackError(arg0, mp, what, extra);
            default:
                return CallRinger.onCommBundledError(arg0, mp, what, extra);
        }
    }
}
