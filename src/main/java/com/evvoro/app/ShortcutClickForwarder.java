/*
 * Click listener that forwards a press and the clicked View to one of five static Shortcut
 * handlers chosen by mode.
 */
package com.evvoro.app;

import android.view.View;

public final class ShortcutClickForwarder implements View.OnClickListener {
    public final int mode;
    public final Shortcut shortcut;

    public ShortcutClickForwarder(Shortcut shortcut, int mode) {
        this.mode = mode;
        this.shortcut = shortcut;
    }

    @Override
    public final void onClick(View v) {
        // Modes 0 to 3 are Google Play recharge, back, previous account and next account; 4 and
        // any other value run pay now.
        switch (mode) {
            case 0:
                Shortcut.onGooglePlayRechargeClick(shortcut, v);
                break;
            case 1:
                Shortcut.onNavigateBackClick(shortcut, v);
                break;
            case 2:
                Shortcut.onPreviousAccountClick(shortcut, v);
                break;
            case 3:
                Shortcut.onNextAccountClick(shortcut, v);
                break;
            default:
                Shortcut.onPayNowClick(shortcut, v);
                break;
        }
    }
}
