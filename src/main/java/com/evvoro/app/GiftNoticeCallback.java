package com.evvoro.app;

import org.json.JSONObject;

/**
 * Success and error callback of the gift notice request; routes both into {@link GiftClient}.
 */
public final class GiftNoticeCallback implements KarmaCommunicationsApi.Success, KarmaCommunicationsApi.Failure {

    public final GiftClient.NoticeCompletion completion;

    public GiftNoticeCallback(GiftClient.NoticeCompletion completion) {
        this.completion = completion;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to JSONObject, so a request delivering any other type throws
        // ClassCastException here.
        GiftClient.onFetchNoticeSuccess(completion, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        GiftClient.onFetchNoticeError(completion, error);
    }
}
