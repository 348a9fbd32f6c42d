package com.evvoro.app;

import android.content.DialogInterface;

/** Dialog button listener forwarding to one of {@link RateUs}'s handlers, chosen by {@code mode}. */
public final class RateUsDialogClickListener implements DialogInterface.OnClickListener {

    public final RateUs rateUs;
    public final int mode;

    public RateUsDialogClickListener(RateUs rateUs, int mode) {
        this.rateUs = rateUs;
        this.mode = mode;
    }

    /**
     * Mode 0 opens the store; any nonzero mode, not only 1, takes the rate-later path. The dialog
     * and button index pass through unchanged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            rateUs.openPlayStoreFallback();
        } else {
            rateUs.navigateBack();
        }
    }
}
