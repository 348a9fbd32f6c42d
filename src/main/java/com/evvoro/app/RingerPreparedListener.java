/*
 * MediaPlayer prepared listener that passes the player, with its context and generation number, to
 * one of two CallRinger prepared handlers.
 */
package com.evvoro.app;

import android.content.Context;
import android.media.MediaPlayer;

public final class RingerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final int generation;
    public final Context context;

    public RingerPreparedListener(Context context, int generation, int mode) {
        this.mode = mode;
        this.generation = generation;
        this.context = context;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Here mode 0 selects the communication handler and any other value the speaker handler,
        // the reverse of RingerErrorListener's mapping.
        switch (mode) {
            case 0:
                // The constructor takes context before generation, but CallRinger receives
                // generation first.
                CallRinger.onCommDefaultPrepared(generation, context, mediaPlayer);
                break;
            default:
                CallRinger.onSpeakerDefaultPrepared(generation, context, mediaPlayer);
                break;
        }
    }
}
