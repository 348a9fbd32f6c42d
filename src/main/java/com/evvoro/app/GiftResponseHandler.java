package com.evvoro.app;

import org.json.JSONObject;

/**
 * Routes both outcomes of the hide request to the same completion.
 */
public final class GiftResponseHandler implements KarmaCommunicationsApi.Success, KarmaCommunicationsApi.Failure {
    public final GiftClient.Completion completion;

    public GiftResponseHandler(GiftClient.Completion completion) {
        this.completion = completion;
    }

    @Override
    public void onResponse(Object response) {
        // The cast throws if the response is not a JSONObject.
        GiftClient.onHideSuccess(completion, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        GiftClient.onHideError(completion, error);
    }
}
