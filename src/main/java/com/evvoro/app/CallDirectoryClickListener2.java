/*
 * Routes a click to one of four static CallDirectoryActivity handlers chosen by kind and passes
 * the activity and the clicked view through.
 */
package com.evvoro.app;

import android.view.View;

/**
 * Click listener for CallDirectoryActivity; each kind maps to the corresponding
 * static handler.
 */
public final class CallDirectoryClickListener2 implements View.OnClickListener {

    static final int KIND_PRIVACY_POLICY = 0;

    /**
     * Kind 1 has no named constant; the switch matches the literal 1 for the footer privacy-policy
     * handler.
     */
    static final int KIND_CALL_OPTIONS = 2;

    public final int kind;
    public final CallDirectoryActivity activity;

    public CallDirectoryClickListener2(CallDirectoryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case KIND_PRIVACY_POLICY:
                CallDirectoryActivity.onPrivacyPolicyClicked(activity, view);
                return;

            case 1:
                CallDirectoryActivity.onFooterPrivacyPolicyClicked(activity, view);
                return;
            case KIND_CALL_OPTIONS:
                CallDirectoryActivity.onCallOptionsClicked(activity, view);
                return;
            // Any kind other than 0, 1 or 2, such as 3, opens the info handler.
            default:
                CallDirectoryActivity.onInfoClicked(activity, view);
                return;
        }
    }
}
