/*
 * Each instance handles one button with a kind that never changes, so a listener always takes the
 * same branch, and any value other than 0, such as 1, submits the report.
 */
package com.evvoro.app;

import android.view.View;

/**
 * Click listener for Report_abuse; kind 0 closes, any other kind submits.
 */
public final class ReportAbuseClickListener implements View.OnClickListener {

    static final int KIND_CLOSE = 0;

    public final Report_abuse activity;
    public final int kind;

    public ReportAbuseClickListener(Report_abuse activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case KIND_CLOSE:
                activity.onCloseClick();
                return;
            default:
                activity.onSubmitButtonClick();
        }
    }
}
