package com.evvoro.app;

import android.media.AudioManager;

/** Deferred AudioManager task for CallActivityDeep. */
public final class AudioSettingsRunnable implements Runnable {
    public final int kind;
    public final com.evvoro.app.CallActivityDeep call;
    public final AudioManager arg0;
    public final int arg1;

    /**
     * Kind comes last: 0 applies, 1 restores, any other value updates the setting. All three
     * receive the same AudioManager and int.
     */
    public AudioSettingsRunnable(com.evvoro.app.CallActivityDeep call, AudioManager arg0, int arg1, int kind) {
        this.kind=kind;
        this.call = call;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                CallActivityDeep.applyAudioSetting(call, arg0, arg1);
                return;
            case 1:
                CallActivityDeep.restoreAudioSetting(call, arg0,arg1);
                return;
            default:
                CallActivityDeep.updateAudioSetting(call, arg0,arg1);
                return;
        }
    }
}
