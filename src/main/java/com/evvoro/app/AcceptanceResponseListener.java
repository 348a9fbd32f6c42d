/*
 * Bridges one Volley request to an Acceptance screen, routing a successful reply to its response
 * handler and any failure to its error handler.
 */
package com.evvoro.app;

import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Response and error callbacks forwarding to {@link Acceptance}. */
public final class AcceptanceResponseListener
        implements Response.Listener,
        Response.ErrorListener {

    public final Acceptance acceptance;

    public AcceptanceResponseListener(Acceptance acceptance) {
        this.acceptance = acceptance;
    }

    @Override
    public void onResponse(Object response) {
        // The raw listener delivers Object, so a reply that is not a JSONObject throws
        // ClassCastException here.
        acceptance.handleAcceptanceResponse((JSONObject) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        acceptance.handleAcceptanceError(error);
    }
}
