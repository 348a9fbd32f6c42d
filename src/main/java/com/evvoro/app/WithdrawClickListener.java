/*
 * Click listener for the withdrawal screen. Kind 0 navigates back, and any other value passes the
 * clicked view to onSubmitClick.
 */
package com.evvoro.app;

import android.view.View;

public final class WithdrawClickListener implements View.OnClickListener {
    public final int kind;
    public final Withdraw_points withdrawPoints;

    public WithdrawClickListener(Withdraw_points withdraw_points, int kind) {
        this.kind = kind;
        this.withdrawPoints = withdraw_points;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.withdrawPoints.navigateBack();
                return;
            default:
                this.withdrawPoints.onSubmitClick(view);
                return;
        }
    }
}
