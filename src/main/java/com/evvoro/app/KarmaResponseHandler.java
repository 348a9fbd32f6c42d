package com.evvoro.app;

import org.json.JSONObject;

/** Karma transactions response / error listener. */
public final class KarmaResponseHandler implements n5.p_2,n5.o_2 {
    public final KarmaActivity karmaActivity;
    public KarmaResponseHandler(KarmaActivity karmaActivity){
        this.karmaActivity= karmaActivity;
    }

    @Override public void onErrorResponse(n5.t_2 error) {
        KarmaActivity.onTransactionsError(karmaActivity, error);
    }
    /**
     * The cast requires the request to deliver a JSONObject; any other type throws
     * ClassCastException.
     */
    @Override public void onResponse(Object response) {
       KarmaActivity.onTransactionsResponse(karmaActivity, (JSONObject) response);

    }
}
