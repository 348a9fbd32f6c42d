package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Success and error listener of the GirlAnalysis download request.
 * Routes onResponse → onDownloadSuccess and onErrorResponse → onDownloadError.
 */
public final class GirlAnalysisResponseListener implements Response.Listener, Response.ErrorListener {

    public final GirlAnalysis analysis;

    public GirlAnalysisResponseListener(GirlAnalysis analysis) {
        this.analysis = analysis;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to JSONObject, so any other type throws ClassCastException here.
        analysis.onDownloadSuccess((JSONObject) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        analysis.onDownloadError(error);
    }
}
