package com.evvoro.app;

import android.media.MediaPlayer;

/** MediaPlayer prepared listener for {@link CallRinger}. */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final int arg0;

    /**
     * Same argument order and kind mapping as MediaErrorListener: 0 ringtone, 1 ringback, any
     * other value tone; arg0 is passed through.
     */
    public MediaPreparedListener(int arg0, int kind) {
        this.kind=kind;
        this.arg0 = arg0;
    }
    @Override public final void onPrepared(MediaPlayer mp) {
        switch (kind) {
            case 0:
                CallRinger.onSpeakerBundledPrepared(arg0, mp);
                return;

            case 1:
                CallRinger.onUacRingbackPrepared(arg0, mp);
                return;

            default:
                CallRinger.onCommBundledPrepared(arg0, mp);
                return;
        }
    }
}
