/*
 * Forwards a gift notice result or a Volley error to CallDirectoryActivity, passing along the
 * requestId fixed at construction with each.
 */
package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CallDirectoryNoticeCallback implements GiftClient.NoticeCompletion, Response.ErrorListener {
    public final CallDirectoryActivity activity;
    public final int requestId;

    public CallDirectoryNoticeCallback(CallDirectoryActivity activity, int requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void onComplete(boolean success, boolean signed) {
        CallDirectoryActivity.onNoticeResult(this.activity, this.requestId, success, signed);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        CallDirectoryActivity.onNoticeError(this.activity, this.requestId, error);
    }
}
