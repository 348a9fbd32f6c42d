package com.evvoro.app;

import java.util.List;

/**
 * One object serves both billing listener interfaces for the same session. a receives purchase
 * query results and b the start callback, each with the result and list unchanged.
 */
public final class GooglePlayBillingListener implements m5.i, m5.h {
    public final GooglePlayBillingRecovery.Session session;

    public GooglePlayBillingListener(GooglePlayBillingRecovery.Session session) {
        this.session = session;
    }

    @Override
    public final void a(m5.e_2 billingResult, List list) {
        GooglePlayBillingRecovery.Session session = this.session;
        GooglePlayBillingRecovery.Session.runQueryPurchasesCallback(session, billingResult, list);
    }

    @Override
    public final void b(m5.e_2 billingResult, List list) {
        GooglePlayBillingRecovery.Session session = this.session;
        GooglePlayBillingRecovery.Session.runStartCallback(session, billingResult, list);
    }
}
