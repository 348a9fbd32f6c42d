/*
 * Routes taps on the help center screen to HelpCenter. kind chooses back navigation, phone
 * support, the support email or recharge.
 */
package com.evvoro.app;

import android.view.View;

public final class HelpCenterClickListener implements View.OnClickListener {
    public final int kind;
    public final HelpCenter helpCenter;

    public HelpCenterClickListener(HelpCenter helpCenter, int kind) {
        this.kind = kind;
        this.helpCenter = helpCenter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only the default branch, reached by kind 3 or any other unmatched value, receives the
        // clicked view.
        switch (this.kind) {
            case 0:
                this.helpCenter.navigateBack();
                return;
            case 1:
                this.helpCenter.openPhoneSupport();
                return;
            case 2:
                this.helpCenter.openSupportEmail();
                return;
            default:
                this.helpCenter.handleRechargeClick(view);
                return;
        }
    }
}
