/*
 * Carries a boolean and a payload to one of three targets when run: kind 0 sends a String to
 * BtAudioHelper.onRequestPermissionsEmit, kind 1 sends it to CallActivityDeep.onPermissionResult,
 * and any other kind asks a GPBilling owner to retryVerify a Purchase. Because owner and payload
 * are untyped, the kind set at construction must match their real classes, or run throws
 * ClassCastException.
 */
package com.evvoro.app;

import com.android.billingclient.api.Purchase;

public final class BillingPurchaseRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final boolean flag;
    public final Object payload;
    public BillingPurchaseRunnable(int kind,Object owner, String payload, boolean flag) {
        this.kind=kind;
        this.owner = owner;
        this.flag  = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BtAudioHelper.onRequestPermissionsEmit((BtAudioHelper) owner, flag, (String) payload);
                return;
            case 1:
                CallActivityDeep.onPermissionResult((CallActivityDeep) owner, flag, (String) payload);
                return;
            default:
                ((GPBilling) this.owner).retryVerify((Purchase) this.payload, flag);
                return;
        }
    }

    /**
     * Fixes kind at 2 so that run reaches the default branch and the retryVerify call.
     */
    public BillingPurchaseRunnable(GPBilling gPBilling, Purchase purchase, boolean flag) {
        this.kind=2;
        this.owner = gPBilling;
        this.payload  = purchase;
        this.flag = flag;
    }
}
