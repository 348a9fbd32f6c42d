package com.evvoro.app;

import org.json.JSONObject;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Listener bundle that captures only this CallDirectoryActivity.
 * Routes each method to the matching static CallDirectoryActivity helper.
 */
public final class CallDirectoryCallbacks implements
        SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback, Response.Listener, Response.ErrorListener {

    public final CallDirectoryActivity activity;

    public CallDirectoryCallbacks(CallDirectoryActivity activity) {
        this.activity = activity;
    }

    // SwipeRefreshLayout.OnRefreshListener — no args
    @Override
    public void onRefresh() {
        CallDirectoryActivity.onDirectoryAction(activity);
    }

    @Override
    public void onActivityResult(Object result) {
        // The result is cast to ActivityResult, so only that type may be delivered here.
        CallDirectoryActivity.onActivityResultReceived(activity, (ActivityResult) result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CallDirectoryActivity.onDirectoryRequestError(activity, error);
    }

    @Override
    public void onResponse(Object response) {
        // Requires a JSONObject response; any other type throws before the handler runs.
        CallDirectoryActivity.onDirectoryResponse(activity, (JSONObject) response);
    }
}
