package com.evvoro.app;

import android.content.DialogInterface;

/**
 * Dialog click listener for Withdraw_points: kind 0 → onSuccessDialogDone,
 * any other kind → onUncertainDialogDone.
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
        if (kind == KIND_SUCCESS) {
            withdrawPoints.navigateBack();
        } else {
            withdrawPoints.navigateBack();
        }
    }
}
