/*
 * Serves DeleteGift as both a GiftClient completion and a Volley listener, forwarding each result
 * to a DeleteGift handler. The Volley pair handles the cancel request and expects a JSONObject
 * response, while the GiftClient completion reports the delete outcome as a boolean.
 */
package com.evvoro.app;

import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DeleteGiftCallbacks implements GiftClient.Completion, Response.Listener, Response.ErrorListener {
    public final DeleteGift gift;

    public DeleteGiftCallbacks(DeleteGift gift) {
        this.gift = gift;
    }

    @Override
    public final void onComplete(boolean success) {
        this.gift.handleDeleteResultOnUi(success);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.gift.handleCancelErrorOnUi(error);
    }

    @Override
    public final void onResponse(Object obj) {
        this.gift.handleCancelResponseOnUi((JSONObject) obj);
    }
}
