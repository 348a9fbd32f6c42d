/*
 * Turns one Splash screen button click into a call on the Splash instance, choosing the handler
 * from the kind fixed at construction and passing the clicked view through.
 */
package com.evvoro.app;

import android.view.View;

public final class SplashClickListener implements View.OnClickListener {
    public final int kind;

    public final Splash act;
    /**
     * Kind 0 opens the terms, 1 the privacy policy, 2 agrees, any other value disagrees.
     */
    public SplashClickListener(Splash act,int kind){
        this.kind=kind;
        this.act=act;
    }

    @Override public final void onClick(View v) {
        switch (kind){
            case 0:
                act.onTermsClick(v);
                return;

            case 1:
                act.onPrivacyPolicyClick(v);
                return;

            case 2:
                act.onAgreeClick(v);
                return;

            // Every value other than 0, 1 and 2 disagrees, including negatives.
            default:
                act.onDisagreeClick(v);
                return;
        }
    }
}
