/*
 * Volley callback whose two interfaces are fed by different constructors. target, value, argument
 * and flag hold either a Buddy_Profiles with a String, or a CreatorVideoItem with a pager Holder.
 * Each callback casts them back before forwarding.
 */
package com.evvoro.app;

import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class BuddyProfileResponseCallback implements Response.ErrorListener, Response.Listener {
    public final Object target;
    public final int value;
    public final Object argument;
    public final boolean flag;

    /**
     * Only onResponse can use an instance built here, because its casts expect a Buddy_Profiles
     * target and a String argument.
     */
    public BuddyProfileResponseCallback(Buddy_Profiles buddy_Profiles, int value, String str, boolean flag) {
        this.target = buddy_Profiles;
        this.value = value;
        this.argument = str;
        this.flag = flag;
    }

    /**
     * Only onErrorResponse can use an instance built here. Its fields go to
     * CreatorFeedActivity.revertLike in the order item, flag, value, holder.
     */
    public BuddyProfileResponseCallback(CreatorVideoItem creatorVideoItem, boolean flag, int value, CreatorVideoPagerAdapter.Holder holder) {
        this.target = creatorVideoItem;
        this.flag = flag;
        this.value = value;
        this.argument = holder;
    }

    @Override // Response.ErrorListener
    public final void onErrorResponse(VolleyError error) {
        CreatorVideoItem creatorVideoItem = (CreatorVideoItem) this.target;
        CreatorVideoPagerAdapter.Holder holder = (CreatorVideoPagerAdapter.Holder) this.argument;
        CreatorFeedActivity.revertLike(creatorVideoItem, this.flag, this.value, holder, error);
    }

    @Override // Response.Listener
    public final void onResponse(Object obj) {
        Buddy_Profiles buddy_Profiles = (Buddy_Profiles) this.target;
        String str = (String) this.argument;
        boolean flag = this.flag;
        // The body arrives untyped because Listener is used raw, so it is cast to JSONObject; any
        // other body type throws ClassCastException.
        JSONObject response = (JSONObject) obj;
        buddy_Profiles.applyCreatorMediaResponse(this.value, str, flag, response);
    }
}
