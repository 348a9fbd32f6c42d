/*
 * Each instance is bound to one GiftSendActivity and one kind at construction. Neither branch
 * reads the clicked view, so the same listener behaves the same on any button it is attached to.
 */
package com.evvoro.app;

import android.view.View;

/**
 * Click listener for GiftSendActivity; kind 0 navigates back, any other kind sends.
 */
public final class GiftSendClickListener implements View.OnClickListener {

    static final int KIND_NAVIGATE_BACK = 0;

    public final int kind;
    public final GiftSendActivity activity;

    public GiftSendClickListener(GiftSendActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case KIND_NAVIGATE_BACK:
                activity.navigateBackToGiftChooser();
                return;
            default:
                activity.sendgift();
        }
    }
}
