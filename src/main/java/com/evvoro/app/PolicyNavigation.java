/*
 * Tells whether an Intent carries a true onboarding flag extra; a null intent or a missing extra
 * reads as false.
 */
package com.evvoro.app;

import android.content.Intent;

final class PolicyNavigation {

    static final String EXTRA_FROM_ONBOARDING = "karma_from_onboarding";

    private PolicyNavigation() {
    }

    public static boolean isFromOnboarding(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_ONBOARDING, false);
    }

}
