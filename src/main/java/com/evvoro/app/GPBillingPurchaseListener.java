package com.evvoro.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards billing results to GPBilling: a goes to the query-purchases handler and b to the
 * purchase update handler.
 */
public final class GPBillingPurchaseListener implements m5.i, m5.h {
    public final GPBilling billing;

    public GPBillingPurchaseListener(GPBilling billing) {
        this.billing = billing;
    }

    @Override
    public final void a(m5.e_2 result, List list) {
        GPBilling.bridgeQueryPurchasesResult(this.billing, result, list);
    }

    @Override
    public final void b(m5.e_2 result, List list) {
        GPBilling.bridgePurchaseUpdate(this.billing, result, list);
    }

    /**
     * Despite its name, this forwards to the product details handler.
     */
    public final void onPurchasesChanged(m5.e_2 result, ArrayList arrayList) {
        GPBilling.bridgeProductDetailsResult(this.billing, result, arrayList);
    }
}
