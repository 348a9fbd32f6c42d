/*
 * Passes a successful KarmaCommunicationsApi response to ChatSyncManager.onThreadsPageReceived,
 * together with the context, other account, epoch and clearThenApply flag captured when the
 * request was made.
 */
package com.evvoro.app;

import android.content.Context;

import org.json.JSONObject;

public final class ChatSyncSuccessListener implements KarmaCommunicationsApi.Success {

    public final String otherAccount;
    public final long epoch;
    public final Context ctx;
    public final boolean clearThenApply;

    /**
     * The argument order (ctx, otherAccount, epoch, flag) differs from the order used when
     * forwarding.
     */
    public ChatSyncSuccessListener(Context ctx, String otherAccount, long epoch, boolean clearThenApply) {
        this.otherAccount    = otherAccount;
        this.epoch           = epoch;
        this.ctx             = ctx;
        this.clearThenApply  = clearThenApply;
    }

    @Override public final void onResponse(JSONObject response) {
        ChatSyncManager.onThreadsPageReceived(otherAccount, epoch, ctx, clearThenApply, response);
    }
}
