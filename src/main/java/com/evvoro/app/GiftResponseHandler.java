/*
 * Pairs the success and failure callbacks so both outcomes reach the same GiftClient.Completion,
 * through the onHideSuccess and onHideError static helpers.
 */
package com.evvoro.app;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GiftResponseHandler implements KarmaCommunicationsApi.Success, KarmaCommunicationsApi.Failure {
    public final GiftClient.Completion completion;

    public GiftResponseHandler(GiftClient.Completion completion) {
        this.completion = completion;
    }

    @Override
    public void onResponse(JSONObject response) {
        GiftClient.onHideSuccess(completion, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        GiftClient.onHideError(completion, error);
    }
}
