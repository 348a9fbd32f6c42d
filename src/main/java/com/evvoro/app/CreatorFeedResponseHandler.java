/*
 * Volley success listener that hands a JSON response back to CreatorFeedActivity, together with
 * the feed item captured at construction. kind picks between the block-creator result and the
 * window-load result.
 */
package com.evvoro.app;

import org.json.JSONObject;
import com.android.volley.Response;

public final class CreatorFeedResponseHandler implements Response.Listener {
    public final int kind;
    public final CreatorFeedActivity activity;
    public final CreatorFeedItem item;

    public CreatorFeedResponseHandler(CreatorFeedActivity creatorFeedActivity, CreatorFeedItem creatorFeedItem, int kind) {
        this.kind = kind;
        this.activity = creatorFeedActivity;
        this.item = creatorFeedItem;
    }

    @Override // Response.Listener
    public final void onResponse(Object obj) {
        // Kind 0 reaches blockCreatorSucceeded and any other value reaches windowLoaded. Both
        // branches cast the untyped response to JSONObject, which throws ClassCastException for
        // any other type.
        switch (this.kind) {
            case 0: {
                CreatorFeedActivity creatorFeedActivity = this.activity;
                CreatorFeedItem creatorFeedItem = this.item;
                JSONObject response = (JSONObject) obj;
                creatorFeedActivity.blockCreatorSucceeded(creatorFeedItem, response);
                return;
            }
            default: {
                CreatorFeedActivity creatorFeedActivity = this.activity;
                CreatorFeedItem creatorFeedItem = this.item;
                JSONObject response = (JSONObject) obj;
                creatorFeedActivity.windowLoaded(creatorFeedItem, response);
                return;
            }
        }
    }
}
