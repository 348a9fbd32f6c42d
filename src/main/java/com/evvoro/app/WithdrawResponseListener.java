package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Success and error listener for the Withdraw_points requests. Responses always go to
 * onWithdrawResponse; errors are routed by kind.
 */
public final class WithdrawResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    static final int KIND_BANK_DETAILS = 1;

    public final int kind;
    public final Withdraw_points owner;

    public WithdrawResponseListener(Withdraw_points owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Both kinds share this success path; only the error path depends on kind.
     */
    @Override
    public void onResponse(JSONObject response) {
        Withdraw_points.onWithdrawResponse(owner, response);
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
