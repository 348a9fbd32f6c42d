/*
 * Acts as both Volley listeners for GiftActivity, passing a success to onGiftResponse and a
 * failure to onGiftError.
 */
package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GiftResponseListener implements Response.Listener, Response.ErrorListener {
    public final GiftActivity activity;

    public GiftResponseListener(GiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // Because the listener is raw, a response that is not a JSONObject throws
        // ClassCastException here.
        activity.onGiftResponse((JSONObject) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.onGiftError(error);
    }
}
