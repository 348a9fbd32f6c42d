package com.evvoro.app;

import android.content.Context;

import org.json.JSONObject;

public final class FriendSyncResponseHandler implements n5.p_2, n5.o_2 {
    public final Context context;
    public final FriendSyncManager.Credentials credentials;
    public final String message;
    public final boolean notify;
    public final boolean retry;

    /**
     * message, notify and retry are captured at request time and handed unchanged, in the same
     * order, to both the success and the error path.
     */
    public FriendSyncResponseHandler(Context context, FriendSyncManager.Credentials credentials, String message, boolean notify, boolean retry) {
        this.context = context;
        this.credentials = credentials;
        this.message = message;
        this.notify = notify;
        this.retry = retry;
    }

    @Override public void onErrorResponse(n5.t_2 error) {
        FriendSyncManager.onSetFriendError(context,credentials, message, notify, retry, error);
    }

    @Override public void onResponse(Object response) {
        FriendSyncManager.onSetFriendResponse(context,credentials, message, notify, retry, (JSONObject) response);
    }
}
