package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Error listener for the Withdraw_points requests, routed by kind, and success listener for the
 * saved bank details (the withdrawal's own response goes through MultiTargetListener with its
 * request).
 */
public final class WithdrawResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    static final int KIND_BANK_DETAILS = 1;

    public final int kind;
    public final Withdraw_points owner;

    public WithdrawResponseListener(Withdraw_points owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        Withdraw_points.onBankDetailsResponse(owner, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (kind == KIND_BANK_DETAILS) {
            Withdraw_points.onBankDetailsError(owner, error);
        } else {
            Withdraw_points.onWithdrawError(owner, error);
        }
    }
}
