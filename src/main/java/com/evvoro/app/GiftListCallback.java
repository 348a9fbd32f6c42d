package com.evvoro.app;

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
    public void onResponse(Object response) {
        // The response is cast to JSONObject, so a request delivering any other type throws
        // ClassCastException here.
        GiftClient.onFetchSuccess(completion, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        GiftClient.onFetchError(completion, error);
    }
}
