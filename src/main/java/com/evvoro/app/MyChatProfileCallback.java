package com.evvoro.app;

import org.json.JSONObject;

/**
 * Success and error listener of the buddy profile request in MyChat.
 * Routes onResponse → onBuddyProfileLoaded and onErrorResponse → onBuddyProfileFailed
 * with the captured profileLoaded callback.
 */
public final class MyChatProfileCallback implements n5.p_2, n5.o_2 {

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
    public void onResponse(Object response) {
        MyChat.onBuddyProfileLoaded(chat, profileLoaded, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        MyChat.onBuddyProfileFailed(chat, profileLoaded, error);
    }
}
