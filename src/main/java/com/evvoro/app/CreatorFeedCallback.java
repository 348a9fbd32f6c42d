/*
 * Serves CreatorFeedActivity as swipe-to-refresh listener and as Volley success and error listener
 * at once; refresh ignores kind, which only picks the handler for the two network callbacks.
 */
package com.evvoro.app;

import org.json.JSONObject;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CreatorFeedCallback
        implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener, Response.Listener {
    public final CreatorFeedActivity activity;
    public final int kind;

    public CreatorFeedCallback(CreatorFeedActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshDeck();
    }

    @Override
    public void onResponse(Object response) {
        switch (kind) {
            // Only kind 4 passes a success to loadDeckSucceeded; every other kind, including 2, 3
            // and 5, hands the JSON to loadFocusedCreatorSucceeded.
            case 4: activity.loadDeckSucceeded((JSONObject) response); break;
            default: activity.loadFocusedCreatorSucceeded((JSONObject) response); break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            // Errors use their own mapping: 2 block, 3 report, 5 deck load, and any other kind, 4
            // included, the focused creator.
            case 2: activity.blockCreatorFailed(error); break;
            case 3: activity.reportVideoFailed(error); break;
            case 5: activity.loadDeckFailed(error); break;
            default: activity.loadFocusedCreatorFailed(error); break;
        }
    }
}
