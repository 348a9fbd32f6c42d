package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Successful replies go to handleWalletResponse and errors go to handleWalletError, both for the same
 * account.
 */
public final class KarmaAccountResponseHandler implements Response.Listener, Response.ErrorListener {
    public final KarmaAccount account;

    public KarmaAccountResponseHandler(KarmaAccount account) {
        this.account = account;
    }

    @Override
    public void onResponse(Object obj) {
        account.handleWalletResponse((JSONObject) obj);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        account.handleWalletError(error);
    }
}
