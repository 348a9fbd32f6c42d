package com.evvoro.app;

import org.json.JSONObject;

/**
 * Receives both the error and the success side of the delete request and forwards each to
 * DeleteAccount. The success body must be a JSONObject.
 */
public final class DeleteAccountCallbacks implements n5.p_2, n5.o_2 {
    public final DeleteAccount account;

    public DeleteAccountCallbacks(DeleteAccount account) {
        this.account = account;
    }

    @Override
    public final void onErrorResponse(n5.t_2 error) {
        DeleteAccount.forwardDeleteError(this.account, error);
    }

    @Override
    public final void onResponse(Object obj) {
        DeleteAccount.handleDeleteResponse(this.account, (JSONObject) obj);
    }
}
