/*
 * Reads presence flags from a creator's JSON object and maps online or recently-active status to
 * drawable and string resources. Each mapping checks online first, so an online creator who is
 * also recently active is shown as online.
 */
package com.evvoro.app;

import org.json.JSONObject;

final class CreatorPresence {
    private CreatorPresence() {}

    /**
     * A null creator or a missing flag counts as false.
     */
    public static boolean online(JSONObject creator) {
        return creator != null && creator.optBoolean("online", false);
    }

    public static boolean recentlyActive(JSONObject creator) {
        return creator != null && creator.optBoolean("recently_active", false);
    }

    public static boolean callableNow(JSONObject creator) {
        if (creator == null) return false;
        // Prefer callable_now when present; otherwise derive it from online and is_available.
        if (creator.has("callable_now")) return creator.optBoolean("callable_now", false);
        return online(creator) && creator.optBoolean("is_available", false);
    }

    /**
     * The video and discover screens use separate dot drawables for the same three states.
     */
    public static int videoDot(boolean online, boolean recent) {
        if (online) return R.drawable.video_availability_online;
        if (recent) return R.drawable.video_availability_recent;
        return R.drawable.video_availability_offline;
    }

    public static int discoverDot(boolean online, boolean recent) {
        if (online) return R.drawable.karma_discover_available;
        if (recent) return R.drawable.karma_discover_recent;
        return R.drawable.karma_discover_offline;
    }


    /**
     * Returns a string resource id for the same three presence states.
     */
    public static int label(boolean online, boolean recent) {
        if (online) return R.string.karma_creator_available_now;
        if (recent) return R.string.karma_creator_recently_active;
        return R.string.karma_creator_offline;
    }
}
