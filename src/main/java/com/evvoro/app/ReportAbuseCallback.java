package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * One instance serves as both the success and the error listener for a report submission.
 */
public final class ReportAbuseCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Report_abuse reportAbuse;

    public ReportAbuseCallback(Report_abuse report_abuse) {
        this.reportAbuse = report_abuse;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.reportAbuse.handleSubmitError(error);
    }

    @Override
    public final void onResponse(JSONObject obj) {
        this.reportAbuse.handleSubmitResponse(obj);
    }
}
