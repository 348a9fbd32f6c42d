package com.evvoro.app;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Here mode 0 is the speaker default. This is the reverse of RingerPreparedListener, where 0 is
 * the communication default.
 */
public final class RingerErrorListener implements MediaPlayer.OnErrorListener {
    public final int mode;
    public final Context context;
    public final int index;

    public RingerErrorListener(Context context, int index, int mode) {
        this.mode = mode;
        this.context = context;
        this.index = index;
    }

    /**
     * A false return makes MediaPlayer also call its OnCompletionListener. A true return marks the
     * error as handled.
     */
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        switch (mode) {
            case 0:
                return CallRinger.onSpeakerDefaultError(context, index, mediaPlayer, i, i2);
            default:
                return CallRinger.onCommDefaultError(context, index, mediaPlayer, i, i2);
        }
    }
}
