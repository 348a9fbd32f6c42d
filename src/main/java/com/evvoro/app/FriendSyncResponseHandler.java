/*
 * Volley listener for a set-friend request that keeps the context, credentials, message and the
 * notify and retry flags. It passes all five, plus the error or the response cast to JSONObject,
 * to FriendSyncManager.handleSetFriendError or handleSetFriendResponse. The flags are only stored
 * and forwarded; this class never reads them itself.
 */
package com.evvoro.app;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class FriendSyncResponseHandler implements Response.Listener, Response.ErrorListener {
    public final Context context;
    public final FriendSyncManager.Credentials credentials;
    public final String message;
    public final boolean notify;
    public final boolean retry;

    public FriendSyncResponseHandler(Context context, FriendSyncManager.Credentials credentials, String message, boolean notify, boolean retry) {
        this.context = context;
        this.credentials = credentials;
        this.message = message;
        this.notify = notify;
        this.retry = retry;
    }

    @Override public void onErrorResponse(VolleyError error) {
        FriendSyncManager.handleSetFriendError(context,credentials, message, notify, retry, error);
    }

    @Override public void onResponse(Object response) {
        FriendSyncManager.handleSetFriendResponse(context,credentials, message, notify, retry, (JSONObject) response);
    }
}
