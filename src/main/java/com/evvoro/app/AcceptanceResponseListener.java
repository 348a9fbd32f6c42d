package com.evvoro.app;

import org.json.JSONObject;

/** Response and error callbacks forwarding to {@link Acceptance}. */
public final class AcceptanceResponseListener
        implements n5.p_2,
        n5.o_2 {

    public final Acceptance acceptance;

    public AcceptanceResponseListener(Acceptance acceptance) {
        this.acceptance = acceptance;
    }

    /**
     * A response that is not a JSONObject throws ClassCastException before reaching either
     * handler.
     */
    @Override
    public void onResponse(Object response) {
        Acceptance.onAcceptanceResponse(acceptance, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        Acceptance.onAcceptanceError(acceptance, error);
    }
}
