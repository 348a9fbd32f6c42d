/*
 * Forwards the outcome of a Volley karma-transactions request to KarmaActivity: errors go to
 * handleTransactionsError, and responses, cast to JSONObject, go to handleTransactionsResponse.
 */
package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/** Karma transactions response / error listener. */
public final class KarmaResponseHandler implements Response.Listener,Response.ErrorListener {
    public final KarmaActivity karmaActivity;
    public KarmaResponseHandler(KarmaActivity karmaActivity){
        this.karmaActivity= karmaActivity;
    }

    @Override public void onErrorResponse(VolleyError error) {
        karmaActivity.handleTransactionsError(error);
    }
    /**
     * Because the Listener type is raw, a response that is not a JSONObject fails at this cast.
     */
    @Override public void onResponse(Object response) {
       karmaActivity.handleTransactionsResponse((JSONObject) response);

    }
}
