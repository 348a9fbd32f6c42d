/*
 * Carries an owner, a target and a flag into either FriendSyncManager or CreatorFeedActivity. The
 * three constructors set kind 0, 2 or 1 and differ only in argument order. onResponse sends kind 0
 * to handleFetchCanonicalResponse and kinds 1 and 2 to applyLikeResponse. onComplete always casts
 * owner to Context and target to Credentials.
 */
package com.evvoro.app;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Response / completion listener shared by FriendSyncManager's canonical list fetch
 * and CreatorFeedActivity's video item requests.
 */
public final class SyncCallbackAdapter implements Response.Listener<JSONObject>,
        FriendSyncManager.CanonicalCallback {

    public final int     kind;
    public final Object  owner;   // Context or CreatorVideoItem
    public final Object  target;  // Credentials or CreatorVideoPagerAdapter.Holder
    public final boolean flag;

    public SyncCallbackAdapter(Context context,
                               FriendSyncManager.Credentials creds,
                               boolean flag) {
        this.kind   = 0;
        this.owner  = context;
        this.target = creds;
        this.flag   = flag;
    }

    /**
     * For kind 2, onResponse casts owner and target back to CreatorVideoItem and Holder; only
     * onResponse fits this form, since onComplete casts owner to Context.
     */
    public SyncCallbackAdapter(CreatorVideoItem item,
                               boolean flag,
                               CreatorVideoPagerAdapter.Holder holder) {
        this.kind   = 2;
        this.owner  = item;
        this.flag   = flag;
        this.target = holder;
    }

    /**
     * With kind 1, onResponse takes the default branch and casts owner to CreatorVideoItem, so a
     * Context owner in this form suits only onComplete.
     */
    public SyncCallbackAdapter(boolean flag,
                               Context context,
                               FriendSyncManager.Credentials creds) {
        this.kind   = 1;
        this.flag   = flag;
        this.owner  = context;
        this.target = creds;
    }

    @Override
    public void onComplete(final boolean listLoadedOk) {

        final Context ctx = (Context) owner;
        // The flag comes first here, unlike handleFetchCanonicalResponse, where it follows the
        // credentials.
        FriendSyncManager.onFetchCanonicalResult(flag, ctx, (FriendSyncManager.Credentials) target, listLoadedOk);
    }

    @Override
    public void onResponse(JSONObject o) {
        switch (kind) {
            case 0:
                FriendSyncManager.handleFetchCanonicalResponse((Context) owner,
                        (FriendSyncManager.Credentials) target, flag, o);
                return;
            // Reached by kinds 1 and 2.
            default:
                CreatorFeedActivity.applyLikeResponse((CreatorVideoItem) owner, flag,
                        (CreatorVideoPagerAdapter.Holder) target, o);
                return;
        }
    }
}
