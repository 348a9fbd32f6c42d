package com.evvoro.app;

import org.json.JSONObject;

/**
 * The same instance is registered as both success and error listener for one gift request.
 */
public final class GiftResponseListener implements n5.p_2, n5.o_2 {
    public final GiftActivity activity;

    public GiftResponseListener(GiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // A response that is not a JSONObject throws ClassCastException here.
        GiftActivity.onGiftResponse(activity, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        GiftActivity.onGiftError(activity, error);
    }
}
