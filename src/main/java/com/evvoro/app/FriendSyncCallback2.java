/*
 * Binds a context and FriendSyncManager credentials to three kinds of callback from a friend-sync
 * step, all ending in FriendSyncManager. Completion calls continueAfterCheck with the boolean
 * result. A Volley response is cast to JSONObject and passed to handleImportResponse. A Volley
 * error goes to handleImportError for kind 1 or to handleFetchCanonicalError for any other kind.
 */
package com.evvoro.app;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/** Forwards responses, errors and completion into FriendSyncManager. */
public final class FriendSyncCallback2 implements Response.Listener, Response.ErrorListener,FriendSyncManager.CanonicalCallback {
    public final int kind;
    public final Context context;
    public final FriendSyncManager.Credentials credentials;
    public FriendSyncCallback2(Context context, FriendSyncManager.Credentials credentials,int kind) {
        this.kind=kind;
        this.context=context;
        this.credentials = credentials;}

    @Override public void onComplete(boolean listLoadedOk) {
        FriendSyncManager.continueAfterCheck(context,credentials, listLoadedOk);
    }

    /**
     * Only this method reads kind; onComplete and onResponse ignore it.
     */
    @Override public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 1:
                FriendSyncManager.handleImportError(context,credentials, error);
                return;
            default:
                FriendSyncManager.handleFetchCanonicalError(context,credentials, error);
                return;
        }
    }

    /**
     * The listener is raw, so the cast to JSONObject happens here and fails if the request
     * delivers another type.
     */
    @Override public void onResponse(Object response) {
        FriendSyncManager.handleImportResponse(context,credentials, (JSONObject) response);
    }
}
