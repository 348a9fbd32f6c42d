package com.evvoro.app;

import android.media.AudioManager;

/** Forwards audio focus changes to {@link CallRinger}. */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Holds no state; every focus change code goes straight to CallRinger.
     */
    @Override public final void onAudioFocusChange(int change) {
            CallRinger.onStopSignal(change);
    }
}
