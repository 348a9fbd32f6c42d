package com.evvoro.app;

import org.json.JSONObject;
import com.android.volley.Response;

/**
 * Holds (mode, source, key, extra): as a Success it hands the profile response to
 * Buddy_Profiles; as a DatabaseOperation / DatabaseAction it runs the matching
 * ChatLocalStore static body.
 */
public final class BuddyProfileTask implements
        ChatLocalStore.DatabaseOperation,
        ChatLocalStore.DatabaseAction,
        Response.Listener {

    public final int mode;
    public final Object source;
    public final String key;
    public final Object extra;

    /**
     * Parameter order differs between constructors: this one takes (mode, store, key, extra), the
     * next (mode, source, extra, key).
     */
    public BuddyProfileTask(int mode, ChatLocalStore source, String key, String extra) {
        this.source = source;
        this.key = key;
        this.extra = extra;
        this.mode = mode;
    }
    public BuddyProfileTask(int mode,Object source, Object extra,String key) {
        this.source = source;
        this.mode=mode;
        this.key = key;
        this.extra = extra;

    }
    /**
     * execute and run need source to be a ChatLocalStore and extra a String; onResponse needs
     * a Buddy_Profiles and an OnProfileLoaded.
     */
    @Override
    public Object execute() {
        return ChatLocalStore.recentMessagesLocked(mode, (ChatLocalStore) source, key, (String) extra);
    }

    @Override
    public void run() {
        ChatLocalStore.markPendingStateLocked(mode, (ChatLocalStore) source, key, (String) extra);
    }

    @Override
    public void onResponse(Object response) {
        // mode and key reach the handler unchanged alongside the response.
        ((Buddy_Profiles) source).onBuddyProfileResponse(mode, key, (Buddy_Profiles.OnProfileLoaded) extra, (JSONObject) response);
    }
}
