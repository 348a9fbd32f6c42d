package com.evvoro.app;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * One object serves both billing listener interfaces for the same session. onQueryPurchasesResponse
 * receives purchase query results and onPurchasesUpdated the start callback, each with the result
 * and list unchanged.
 */
public final class GooglePlayBillingListener implements PurchasesUpdatedListener, PurchasesResponseListener {
    public final GooglePlayBillingRecovery.Session session;

    public GooglePlayBillingListener(GooglePlayBillingRecovery.Session session) {
        this.session = session;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        GooglePlayBillingRecovery.Session session = this.session;
        GooglePlayBillingRecovery.Session.queryPurchasesFinished(session, billingResult, list);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        GooglePlayBillingRecovery.Session session = this.session;
        GooglePlayBillingRecovery.Session.purchasesUpdated(session, billingResult, list);
    }
}
