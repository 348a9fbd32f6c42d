package com.evvoro.app;

import android.view.View;

public final class SplashClickListener implements View.OnClickListener {
    public final int kind;

    public final Splash act;
    /**
     * Kind 0 maps to callback2, 1 to callback1, 2 to callback, any other value to bindBioEmit.
     */
    public SplashClickListener(Splash act,int kind){
        this.kind=kind;
        this.act=act;
    }

    @Override public final void onClick(View v) {
        switch (kind){
            case 0:
                Splash.callback2(act, v);
                return;

            case 1:
                Splash.callback1(act, v);
                return;

            case 2:
                Splash.callback(act, v);
                return;

            default:
                Splash.bindBioEmit(act, v);
                return;
        }
    }
}
