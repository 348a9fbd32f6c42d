package com.evvoro.app;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards billing results to GPBilling: onQueryPurchasesResponse goes to the query-purchases
 * handler and onPurchasesUpdated to the purchase update handler.
 */
public final class GPBillingPurchaseListener implements PurchasesUpdatedListener, PurchasesResponseListener {
    public final GPBilling billing;

    public GPBillingPurchaseListener(GPBilling billing) {
        this.billing = billing;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        GPBilling.bridgeQueryPurchasesResult(this.billing, result, list);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List list) {
        GPBilling.bridgePurchaseUpdate(this.billing, result, list);
    }

    /**
     * Despite its name, this forwards to the product details handler.
     */
    public final void onPurchasesChanged(BillingResult result, ArrayList arrayList) {
        GPBilling.bridgeProductDetailsResult(this.billing, result, arrayList);
    }
}
