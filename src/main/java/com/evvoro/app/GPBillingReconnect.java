package com.evvoro.app;

/**
 * The billing connection listener of GPBilling, for the reconnect
 * it posts to the UI thread when the billing service disconnects.
 */
final class GPBillingReconnect {
    final GPBilling activity;

    GPBillingReconnect(GPBilling activity) {
        this.activity = activity;
    }

    /** The flag is checked again here because onDestroy may run before the post executes. */
    static void bridgeReconnect(GPBillingReconnect listener) {
        if (!listener.activity.billingActivityDestroyed) {
            listener.activity.connectToGooglePlayBilling();
        }
    }
}
