/*
 * Forwards the Volley result of the delete-account request to DeleteAccount: errors go to
 * onDeleteError, and responses are cast to JSONObject and go to onDeleteResponse.
 */
package com.evvoro.app;

import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DeleteAccountCallbacks implements Response.Listener, Response.ErrorListener {
    public final DeleteAccount account;

    public DeleteAccountCallbacks(DeleteAccount account) {
        this.account = account;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.account.onDeleteError(error);
    }

    @Override
    public final void onResponse(Object obj) {
        this.account.onDeleteResponse((JSONObject) obj);
    }
}
