/*
 * MediaPlayer error listener that tags each error with the context and a generation number and
 * passes it to one of two CallRinger handlers; mode 0 is the speaker default.
 */
package com.evvoro.app;

import android.content.Context;
import android.media.MediaPlayer;

public final class RingerErrorListener implements MediaPlayer.OnErrorListener {
    public final int mode;
    public final Context context;
    public final int generation;

    public RingerErrorListener(Context context, int generation, int mode) {
        this.mode = mode;
        this.context = context;
        this.generation = generation;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The handler's boolean goes back to MediaPlayer: true marks the error handled, while
        // false lets the player go on to call its completion listener.
        switch (mode) {
            case 0:
                return CallRinger.onSpeakerDefaultError(context, generation, mediaPlayer, what, extra);
            default:
                return CallRinger.onCommDefaultError(context, generation, mediaPlayer, what, extra);
        }
    }
}
