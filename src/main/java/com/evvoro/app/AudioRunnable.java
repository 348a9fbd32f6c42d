package com.evvoro.app;

import android.media.AudioManager;
import android.view.Surface;

/** Deferred audio / surface task for CallActivityDeep. */
public final class AudioRunnable implements Runnable {
    public final int kind;
    public final com.evvoro.app.CallActivityDeep call;
    public final Object arg0;          // 参数0：根据类型适配（AudioManager / Surface）
    public final boolean arg1;
    public final int arg2;

    /**
     * Kind comes last. Kinds 0 and 1 need arg0 to be an AudioManager; any other kind needs a
     * Surface, or run throws ClassCastException.
     */
    public AudioRunnable(com.evvoro.app.CallActivityDeep call, Object arg0, boolean arg1, int arg2, int kind) {
        this.kind=kind;
        this.call  = call;
        this.arg0  = arg0;
        this.arg1  = arg1;
        this.arg2  = arg2;
    }

    /**
     * The work runs on whatever thread calls run, not at construction.
     */
    @Override public final void run() {
        switch (kind) {
            case 0:
                CallActivityDeep.applySpeakerRoute(
                    call,
                    (AudioManager) arg0, // 强转回实际类型
                    arg1,
                    arg2
                );
                return;
            case 1:
                CallActivityDeep.onSpeakerRouteApplied(call,(AudioManager) arg0,arg1,arg2);
                return;
            default:
                CallActivityDeep.onRemoteSurfaceChanged(call,(Surface) arg0,arg1,arg2);
                return;
        }
    }
}
