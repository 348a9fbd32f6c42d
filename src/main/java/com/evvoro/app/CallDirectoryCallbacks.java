package com.evvoro.app;

import org.json.JSONObject;

/**
 * Listener bundle that captures only this CallDirectoryActivity.
 * Routes each method to the matching static CallDirectoryActivity helper.
 */
public final class CallDirectoryCallbacks implements
        s4.j_2, d.b_2, n5.p_2, n5.o_2 {

    public final CallDirectoryActivity activity;

    public CallDirectoryCallbacks(CallDirectoryActivity activity) {
        this.activity = activity;
    }

    // s4.j_2 — no args
    @Override
    public void a() {
        CallDirectoryActivity.onDirectoryAction(activity);
    }

    @Override
    public void e(Object result) {
        // The result is cast to d.a_2, so only that type may be delivered here.
        CallDirectoryActivity.onActivityResultReceived(activity, (d.a_2) result);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        CallDirectoryActivity.onDirectoryRequestError(activity, error);
    }

    @Override
    public void onResponse(Object response) {
        // Requires a JSONObject response; any other type throws before the handler runs.
        CallDirectoryActivity.onDirectoryResponse(activity, (JSONObject) response);
    }
}
