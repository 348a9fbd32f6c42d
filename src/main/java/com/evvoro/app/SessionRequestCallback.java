package com.evvoro.app;

import com.android.volley.VolleyError;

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
     * Both callbacks pass the request captured at construction.
     */
    @Override
    public void onResponse(JSONObject response) {
        KarmaFirebaseSession.onTokenResponse(request, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        KarmaFirebaseSession.finishAttempt(request, false);
    }
}
