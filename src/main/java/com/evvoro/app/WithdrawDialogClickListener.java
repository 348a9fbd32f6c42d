package com.evvoro.app;

import android.content.DialogInterface;

/**
 * Dialog click listener for Withdraw_points: kind 0 is the success dialog's button, any other kind
 * the uncertain-result dialog's. Both leave the screen.
 */
public final class WithdrawDialogClickListener implements DialogInterface.OnClickListener {

    static final int KIND_SUCCESS = 0;

    public final int kind;
    public final Withdraw_points withdrawPoints;

    public WithdrawDialogClickListener(Withdraw_points withdrawPoints, int kind) {
        this.withdrawPoints = withdrawPoints;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        withdrawPoints.navigateBack();
    }
}
