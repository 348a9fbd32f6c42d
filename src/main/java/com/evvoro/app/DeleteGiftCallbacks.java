package com.evvoro.app;

import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Routes three results for one DeleteGift: the gift client's boolean completion, plus the error
 * and the JSON success of the cancel request.
 */
public final class DeleteGiftCallbacks implements GiftClient.Completion, Response.Listener, Response.ErrorListener {
    public final DeleteGift gift;

    public DeleteGiftCallbacks(DeleteGift gift) {
        this.gift = gift;
    }

    @Override
    public final void onComplete(boolean success) {
        DeleteGift.handleDeleteResult(this.gift, success);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        DeleteGift.handleCancelError(this.gift, error);
    }

    @Override
    public final void onResponse(Object obj) {
        DeleteGift.handleCancelResponse(this.gift, (JSONObject) obj);
    }
}
