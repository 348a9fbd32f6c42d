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
        // Action 0 follows a verified purchase and any action other than 0, 1 or 2 a purchase that
        // was already credited; both open the payment success screen.
        switch (this.action) {
            case 1:
                this.billing.hideProgressIfAlive();
                return;
            case 2:
                this.billing.onProductDetailsFailed();
                return;
            default:
                this.billing.onVerifySuccessNavigate();
                return;
        }
    }
}
