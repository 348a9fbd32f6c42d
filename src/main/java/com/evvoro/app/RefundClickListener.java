package com.evvoro.app;

import android.view.View;

/**
 * Click listener for Refund; kind 0 goes back, any other kind opens the help center.
 */
public final class RefundClickListener implements View.OnClickListener {

    static final int KIND_BACK = 0;

    public final Refund refund;
    public final int kind;

    public RefundClickListener(Refund refund, int kind) {
        this.refund = refund;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case KIND_BACK:
                refund.navigateBack();
                return;
            // Every kind except KIND_BACK opens the help center, so an unlisted kind becomes a
            // help-center click.
            default:
                refund.startHelpCenter();
                return;
        }
    }
}
