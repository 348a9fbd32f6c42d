package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Success and error listener of the reject request; routes onResponse to handleRejectResponse
 * and onErrorResponse to handleRejectError.
 */
public final class RejectConfirmationCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final RejectConfirmation confirmation;

    public RejectConfirmationCallback(RejectConfirmation confirmation) {
        this.confirmation = confirmation;
    }

    @Override
    public void onResponse(JSONObject response) {
        confirmation.handleRejectResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        confirmation.handleRejectError(error);
    }
}
