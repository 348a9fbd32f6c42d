package com.evvoro.app;

/**
 * Runnable that runs one GPBilling step chosen by action.
 */
public final class GPBillingTask implements Runnable {
    public final GPBilling billing;
    public final int action;

    public GPBillingTask(GPBilling billing, int action) {
        this.action = action;
        this.billing = billing;
    }

    @Override
    public final void run() {
        // Any action other than 0, 1 or 2 opens the payment result screen.
        switch (this.action) {
            case 0:
                GPBilling.bridgeOpenPaymentSuccess(this.billing);
                return;
            case 1:
                GPBilling.bridgeHideProgress(this.billing);
                return;
            case 2:
                GPBilling.bridgeDisableProductButtons(this.billing);
                return;
            default:
                GPBilling.bridgeOpenPaymentResult(this.billing);
                return;
        }
    }
}
