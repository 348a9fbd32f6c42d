package com.evvoro.app;

import org.json.JSONObject;

/**
 * One instance serves as both the success and the error listener for a report submission. The
 * success response is cast to JSONObject.
 */
public final class ReportAbuseCallback implements n5.p_2, n5.o_2 {
    public final Report_abuse reportAbuse;

    public ReportAbuseCallback(Report_abuse report_abuse) {
        this.reportAbuse = report_abuse;
    }

    @Override // n5.o_2
    public final void onErrorResponse(n5.t_2 error) {
        Report_abuse report_abuse = this.reportAbuse;
        Report_abuse.onSubmitError(report_abuse, error);
    }

    @Override // n5.p_2
    public final void onResponse(Object obj) {
        Report_abuse report_abuse = this.reportAbuse;
        Report_abuse.onSubmitResponse(report_abuse, (JSONObject) obj);
    }
}
