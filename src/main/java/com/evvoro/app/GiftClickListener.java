/*
 * Sends GiftActivity clicks to its back handler for action 0 or to its retry handler for any other
 * action, passing the clicked view along.
 */
package com.evvoro.app;

import android.view.View;

public final class GiftClickListener implements View.OnClickListener {
    public final int action;
    public final GiftActivity activity;

    public GiftClickListener(GiftActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.activity.onBackClicked(v);
                return;
            default:
                this.activity.onRetryClicked(v);
                return;
        }
    }
}
