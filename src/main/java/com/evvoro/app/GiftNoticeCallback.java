package com.evvoro.app;

import com.android.volley.VolleyError;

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
    public void onResponse(JSONObject response) {
        GiftClient.onFetchNoticeSuccess(completion, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        GiftClient.onFetchNoticeError(completion, error);
    }
}
