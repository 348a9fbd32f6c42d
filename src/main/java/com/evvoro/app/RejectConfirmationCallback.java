package com.evvoro.app;

import org.json.JSONObject;

/**
 * Success and error listener of the reject request; routes onResponse to onRejectResponse
 * and onErrorResponse to onRejectError.
 */
public final class RejectConfirmationCallback implements n5.p_2, n5.o_2 {

    public final RejectConfirmation confirmation;

    public RejectConfirmationCallback(RejectConfirmation confirmation) {
        this.confirmation = confirmation;
    }

    @Override
    public void onResponse(Object response) {
        // Requires the request to deliver a JSONObject; any other type throws before
        // onRejectResponse runs.
        RejectConfirmation.onRejectResponse(confirmation, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        RejectConfirmation.onRejectError(confirmation, error);
    }
}
