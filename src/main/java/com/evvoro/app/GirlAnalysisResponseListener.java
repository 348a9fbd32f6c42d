package com.evvoro.app;

import org.json.JSONObject;

/**
 * Success and error listener of the GirlAnalysis download request.
 * Routes onResponse → onDownloadSuccess and onErrorResponse → onDownloadError.
 */
public final class GirlAnalysisResponseListener implements n5.p_2, n5.o_2 {

    public final GirlAnalysis analysis;

    public GirlAnalysisResponseListener(GirlAnalysis analysis) {
        this.analysis = analysis;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to JSONObject, so any other type throws ClassCastException here.
        GirlAnalysis.onDownloadSuccess(analysis, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        GirlAnalysis.onDownloadError(analysis, error);
    }
}
