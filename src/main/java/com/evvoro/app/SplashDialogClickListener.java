/*
 * Routes a dialog button press to Splash: mode 0 goes to the location-bonus accept handler, any
 * other value to the continue handler.
 */
package com.evvoro.app;

import android.content.DialogInterface;

/** Dialog button listener forwarding to one of {@link Splash}'s handlers, chosen by {@code mode}. */
public final class SplashDialogClickListener implements DialogInterface.OnClickListener {

    public final Splash splash;
    public final int mode;

    public SplashDialogClickListener(Splash splash, int mode) {
        this.splash = splash;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Both handlers receive the dialog and the button index exactly as the platform
                // delivered them.
                splash.onLocationBonusAcceptClick(dialog, which);
                break;
            default:
                splash.onLocationBonusContinueClick(dialog, which);
                break;
        }
    }
}
