package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Success and error listener of the buddy profile request in MyChat.
 * Routes onResponse → onBuddyProfileLoaded and onErrorResponse → onBuddyProfileFailed
 * with the captured profileLoaded callback.
 */
public final class MyChatProfileCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final MyChat chat;
    /**
     * Passed on both the success and the failure path, so either handler can complete the caller's
     * request.
     */
    public final Buddy_Profiles.OnProfileLoaded profileLoaded;

    public MyChatProfileCallback(MyChat chat, Buddy_Profiles.OnProfileLoaded profileLoaded) {
        this.chat = chat;
        this.profileLoaded = profileLoaded;
    }

    @Override
    public void onResponse(JSONObject response) {
        chat.onBuddyProfileLoaded(profileLoaded, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        chat.onBuddyProfileFailed(profileLoaded, error);
    }
}
