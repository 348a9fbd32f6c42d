package com.evvoro.app;

/**
 * The billing connection listener of GPBilling (its second anonymous class), for the reconnect
 * it posts to the UI thread when the billing service disconnects.
 */
final class GPBilling$2 {
    final GPBilling activity;

    GPBilling$2(GPBilling activity) {
        this.activity = activity;
    }

    /** The flag is checked again here because onDestroy may run before the post executes. */
    static void bridgeReconnect(GPBilling$2 listener) {
        if (!listener.activity.billingActivityDestroyed) {
            listener.activity.connectToGooglePlayBilling();
        }
    }
}
