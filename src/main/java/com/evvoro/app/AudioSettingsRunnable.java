/*
 * Wraps one of three AudioManager operations on CallActivityDeep as a Runnable so it can run
 * later: kind 0 applies, 1 restores, and any other value updates an audio setting, each given the
 * same captured call, AudioManager and int value.
 */
package com.evvoro.app;

import android.media.AudioManager;

/** Deferred AudioManager task for CallActivityDeep. */
public final class AudioSettingsRunnable implements Runnable {
    public final int kind;
    public final com.evvoro.app.CallActivityDeep call;
    public final AudioManager audioManager;
    public final int value;

    /**
     * Kind is the last argument, after value; swapping the two ints still compiles but changes
     * which method runs.
     */
    public AudioSettingsRunnable(com.evvoro.app.CallActivityDeep call, AudioManager audioManager, int value, int kind) {
        this.kind=kind;
        this.call = call;
        this.audioManager = audioManager;
        this.value = value;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                CallActivityDeep.applyAudioSetting(call, audioManager, value);
                return;
            case 1:
                CallActivityDeep.restoreAudioSetting(call, audioManager,value);
                return;
            default:
                CallActivityDeep.updateAudioSetting(call, audioManager,value);
                return;
        }
    }
}
