package com.evvoro.app;

import android.content.Context;

/**
 * Helpers for payment capabilities.
 */
final class PaymentMode {
    static final String PREF_PLAY_BILLING_ONLY = "PLAY_BILLING_ONLY";

    private PaymentMode() {}

    /** External recharge is never allowed. */
    public static boolean isExternalRechargeAllowed(Context context) {
        return false;
    }

    /** Returns true when any supported recharge mechanism is enabled. */
    public static boolean isRechargeAvailable(Context context) {
        // Because external recharge is always false, this equals the Play Billing check.
        return KarmaEnvironment.isGooglePlayBillingEnabled() || isExternalRechargeAllowed(context);
    }

    /** Returns "0" only for an explicit "0" value; anything else becomes "1". */
    public static String normalizePlayBillingOnly(String current) {
        // Only "0" after trimming stays "0"; null, blank, "false" or "00" all become "1".
        String normalized = "0".equals(current == null ? "" : current.trim())
                ? "0" : "1";
        return normalized;
    }
}
