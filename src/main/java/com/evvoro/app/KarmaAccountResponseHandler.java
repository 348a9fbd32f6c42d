package com.evvoro.app;

import org.json.JSONObject;

/**
 * Successful replies go to onWalletResponse and errors go to onWalletError, both for the same
 * account.
 */
public final class KarmaAccountResponseHandler implements n5.p_2, n5.o_2 {
    public final KarmaAccount account;

    public KarmaAccountResponseHandler(KarmaAccount account) {
        this.account = account;
    }

    @Override
    public void onResponse(Object obj) {
        KarmaAccount.onWalletResponse(account, (JSONObject) obj);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        KarmaAccount.onWalletError(account, error);
    }
}
