package com.evvoro.app;

import org.json.JSONObject;

/** Success and failure callbacks forwarding to {@link KarmaFirebaseSession}. */
public final class SessionRequestCallback
        implements KarmaCommunicationsApi.Success,
        KarmaCommunicationsApi.Failure {

    public final KarmaFirebaseSession.Request request;

    public SessionRequestCallback(KarmaFirebaseSession.Request request) {
        this.request = request;
    }

    /**
     * Both callbacks pass the request captured at construction. A response that is not a
     * JSONObject throws ClassCastException.
     */
    @Override
    public void onResponse(Object response) {
        KarmaFirebaseSession.onTokenResponse(request, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        KarmaFirebaseSession.onTokenRequestFailed(request, error);
    }
}
