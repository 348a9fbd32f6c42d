package com.evvoro.app;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Success and error callback of the gift list request; routes both into {@link GiftClient}.
 */
public final class GiftListCallback implements KarmaCommunicationsApi.Success, KarmaCommunicationsApi.Failure {

    public final GiftClient.ListCompletion completion;

    public GiftListCallback(GiftClient.ListCompletion completion) {
        this.completion = completion;
    }

    @Override
    public void onResponse(JSONObject response) {
        GiftClient.onFetchSuccess(completion, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        GiftClient.onFetchError(completion, error);
    }
}
