/*
 * Stores a per-user gift notice flag in private shared preferences, under a key built from the
 * current user id, and announces each change on the default EventBus. With no current user,
 * isVisible returns false and update does nothing.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

final class GiftNoticeState {

    private static final String PREFERENCES = "karma_gift_notice_v1";

    private GiftNoticeState() {
    }

    public static boolean isVisible(@NonNull Context context) {
        String ownerKey = KarmaCommunicationsApi.currentUserId(context);
        return !ownerKey.isEmpty() && preferences(context).getBoolean(key(ownerKey), false);
    }

    public static void update(@NonNull Context context, boolean visible) {
        String ownerKey = KarmaCommunicationsApi.currentUserId(context);
        if (ownerKey.isEmpty()) return;
        // apply writes to disk in the background, but the in-memory preferences update at once.
        // Subscribers to the event posted next therefore read the new value through isVisible.
        preferences(context).edit().putBoolean(key(ownerKey), visible).apply();
        EventBus.getDefault().post(new Events.GiftNoticeChangedEvent(ownerKey, visible));
    }

    private static String key(String ownerKey) {
        return "visible:" + ownerKey;
    }

    private static SharedPreferences preferences(Context context) {
        Context app = context.getApplicationContext();
        return (app == null ? context : app).getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

}
