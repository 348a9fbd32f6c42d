package com.evvoro.app;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Forwards billing results to GPBilling: onQueryPurchasesResponse goes to the query-purchases
 * handler, onPurchasesUpdated to the purchase update handler and onProductDetailsResponse to the
 * product details handler.
 */
public final class GPBillingPurchaseListener
        implements PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener {
    public final GPBilling billing;

    public GPBillingPurchaseListener(GPBilling billing) {
        this.billing = billing;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        this.billing.onPurchasesQueried(result, list);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List list) {
        this.billing.onPurchaseUpdated(result, list);
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List list) {
        this.billing.onProductDetailsResult(result, list);
    }
}
