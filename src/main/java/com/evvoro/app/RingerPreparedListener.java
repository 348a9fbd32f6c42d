package com.evvoro.app;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Mode 0 prepares the communication default, and any other mode prepares the speaker default.
 */
public final class RingerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final int index;
    public final Context context;

    public RingerPreparedListener(Context context, int index, int mode) {
        this.mode = mode;
        this.index = index;
        this.context = context;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0:
                // The constructor takes context before index, but CallRinger receives index first.
                CallRinger.onCommDefaultPrepared(index, context, mediaPlayer);
                break;
            default:
                CallRinger.onSpeakerDefaultPrepared(index, context, mediaPlayer);
                break;
        }
    }
}
