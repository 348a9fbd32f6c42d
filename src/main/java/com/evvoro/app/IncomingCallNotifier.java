/*
 * showNF looks up the caller's display name and builds a call-category notification with three
 * PendingIntents. It posts the notification under TAG with an id derived from the call id, starts
 * ringing, and then loads the avatar in the background. The avatarTargets map ties the two halves
 * together: loadAvatar registers one Glide target per call id, and its callback re-posts only
 * while that target is still registered. dismissIncomingNF removes the entry, so a bitmap that
 * arrives late is dropped. dismissAllIncoming and hasAnyIncomingNotifications read the system's
 * active notifications and match them on TAG.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The ringing notification of an incoming call (one per call id, tagged so several can ring at
 * once). Its full-screen and content intents open CallRouterActivity with answer "0" (show the call
 * screen) and its accept action with answer "1", carrying the extras the router hands on to
 * CallActivityDeep. Showing one starts CallRinger; dismissing the last one may stop it.
 */
public class IncomingCallNotifier {

    /**
     * Every post and cancel here uses this tag with the id, and the active-notification scans
     * match on it, which keeps these notifications apart from the app's others.
     */
    private static final String TAG = "incoming_call";
    /**
     * Android fixes a channel's vibration once the channel exists, so the vibration setting
     * chooses between two channels instead of editing one.
     */
    private static final String CHANNEL_ID = "karma_incoming_calls";
    private static final String VIBRATING_CHANNEL_ID = "karma_incoming_calls_vibrating";
    /**
     * Read as off/on pairs in milliseconds: no delay at the start, then four 800 ms pulses with
     * 600 ms pauses between them.
     */
    private static final long[] RING_VIBRATION = {0, 800, 600, 800, 600, 800, 600, 800};

    /**
     * Glide's into() has to run on the main thread, so avatar loads and clears are posted through
     * this handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Avatar loads still pending or done per call id, cleared when its notification goes. */
    private final ConcurrentHashMap<String, CustomTarget<Bitmap>> avatarTargets = new ConcurrentHashMap<>();

    /**
     * The action is the answer carried by the content and full-screen intents. The remaining
     * strings are only copied into the router extras.
     */
    public void showNF(String from, String action, String callid, String relayport, String video,
                       String appVersionCode, String audioBundleMax, String mediaTs) {
        Context ctx = MyApplication.getAppContext();
        // Settings' vibration switch (VIBRATION_MODE, on unless "0") picks the vibrating channel.
        String channelId = ensureChannel(ctx, !"0".equals(
                PreferenceManager.getDefaultSharedPreferences(ctx).getString("VIBRATION_MODE", "1")));
        Person person = null;
        try {
            // A non-numeric from throws NumberFormatException and a database failure throws too;
            // either way person stays null and the anonymous name is used.
            person = DatabaseHandler.getInstance(ctx).getPerson(Integer.parseInt(from));
        } catch (Throwable ignored) {
        }
        // A null, missing or blank name such as "  " gets the anonymous label; any other name is
        // trimmed before display.
        String name = (person == null || person.get_name() == null || person.get_name().trim().isEmpty())
                ? ctx.getString(R.string.karma_legacy_notification_anonymous)
                : KarmaNameTransliterator.forDisplay(ctx, person.get_name().trim());
        int id = notificationId(callid);

        // The open intent carries the caller's action, while the accept intent always carries "1".
        // Their data URIs therefore differ unless action is itself "1".
        Intent open = routerIntent(ctx, action, from, callid, relayport, video, appVersionCode, audioBundleMax, mediaTs);
        Intent accept = routerIntent(ctx, "1", from, callid, relayport, video, appVersionCode, audioBundleMax, mediaTs);
        // FLAG_UPDATE_CURRENT writes this call's extras into a matching existing PendingIntent.
        // FLAG_IMMUTABLE sets the mutability that newer Android versions require.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(R.drawable.ic_stat_karma_call)
                .setContentTitle(name)
                .setContentText(ctx.getString("1".equals(video)
                        ? R.string.karma_legacy_notification_video_call
                        : R.string.karma_legacy_notification_audio_call))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx, id, open, flags))
                .setFullScreenIntent(PendingIntent.getActivity(ctx, id + 1, open, flags), true)
                .addAction(0, ctx.getString(R.string.karma_legacy_accept),
                        PendingIntent.getActivity(ctx, id + 2, accept, flags));
        // The notification is posted at once without an icon. The same builder is then handed to
        // loadAvatar, which re-posts it with the avatar added.
        post(ctx, id, builder.build());
        // Ringing starts even when post dropped the notification for lack of permission.
        CallRinger.startRinging(ctx, true);
        loadAvatar(ctx, callid, from, id, builder);
    }

    /** Removes the call's notification; with stopRinging, ringing stops once none is left. */
    public void dismissIncomingNF(String callid, boolean stopRinging) {
        if (callid == null) return;
        NotificationManagerCompat.from(MyApplication.getAppContext()).cancel(TAG, notificationId(callid));
        // With its entry gone, a target whose load finishes later fails the identity check in
        // onResourceReady and does not re-post.
        CustomTarget<Bitmap> target = avatarTargets.remove(callid);
        if (target != null) main.post(new DispatchRunnable(target, 18));
        if (stopRinging) CallRinger.stopRinging();
    }

    public void dismissIncomingNF(String callid) {
        dismissIncomingNF(callid, true);
    }

    public void dismissAllIncoming() {
        Context ctx = MyApplication.getAppContext();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications returns only this app's notifications, so the tag check is what
        // separates incoming calls from the others.
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (TAG.equals(sbn.getTag())) nm.cancel(TAG, sbn.getId());
        }
        // Passing false defers stopping to the single call below. This loop also cleans up avatar
        // targets whose notifications the first loop already cancelled.
        for (String callid : avatarTargets.keySet()) dismissIncomingNF(callid, false);
        CallRinger.stopRinging();
    }

    public boolean hasAnyIncomingNotifications() {
        NotificationManager nm = (NotificationManager) MyApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (TAG.equals(sbn.getTag())) return true;
        }
        return false;
    }

    public static void clearGlideTarget(CustomTarget<?> target) {
        try {
            // Any failure here, including one from Glide itself, is swallowed.
            Glide.with(MyApplication.getAppContext()).clear(target);
        } catch (Throwable ignored) {
        }
    }

    private static int notificationId(String callid) {
        // Keeping 28 bits makes the id non-negative and leaves room for the +1 and +2 request
        // codes. For example, a hash of -1 gives 268435455, and adding 2 still fits in an int.
        return callid.hashCode() & 0x0FFFFFFF;
    }

    /**
     * The call id in the data URI keeps the PendingIntents of different calls apart.
     */
    private static Intent routerIntent(Context ctx, String answer, String from, String callid, String relayport,
                                       String video, String appVersionCode, String audioBundleMax, String mediaTs) {
        return new Intent(ctx, CallRouterActivity.class)
                .setData(Uri.parse("karma://incoming/" + callid + "/" + answer))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("answer", answer)
                .putExtra("peerid", from)
                .putExtra("uac", "0")
                .putExtra("callid", callid)
                .putExtra("relayport", relayport)
                .putExtra("video", video)
                .putExtra("peer_app_version_code", appVersionCode)
                .putExtra("peer_audio_bundle_max", audioBundleMax)
                .putExtra("peer_media_ts", mediaTs);
    }

    /** Silent: CallRinger plays the ringtone with the user's settings. The channel vibrates or not. */
    private static String ensureChannel(Context ctx, boolean vibrate) {
        String id = vibrate ? VIBRATING_CHANNEL_ID : CHANNEL_ID;
        // Creating a channel whose id already exists does not change its sound or vibration; only
        // the name and description are updated.
        NotificationManagerCompat.from(ctx).createNotificationChannel(
                new NotificationChannelCompat.Builder(id, NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName(ctx.getString(R.string.karma_legacy_notification_incoming_calls))
                        .setDescription(ctx.getString(R.string.karma_legacy_notification_incoming_call_alerts))
                        .setSound(null, null)
                        .setVibrationEnabled(vibrate)
                        .setVibrationPattern(vibrate ? RING_VIBRATION : null)
                        .build());
        return id;
    }

    @SuppressLint("MissingPermission")
    private static void post(Context ctx, int id, Notification notification) {
        // Without POST_NOTIFICATIONS (Android 13+) the system drops it; CallRinger still rings.
        try {
            NotificationManagerCompat.from(ctx).notify(TAG, id, notification);
        } catch (SecurityException ignored) {
        }
    }

    /** Re-posts the notification with the caller's avatar, if it is still showing by then. */
    private void loadAvatar(Context ctx, String callid, String from, int id, NotificationCompat.Builder builder) {
        // With no avatar URL the notification keeps its first, icon-less form.
        String url = ProfileImages.publicAvatarUrl(from);
        if (url == null || url.trim().isEmpty()) return;
        // The size is 64 dp in pixels; at density 2.0 that is 128 × 128.
        int px = Math.round(64 * ctx.getResources().getDisplayMetrics().density);
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>(px, px) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // If the call was dismissed or a newer load replaced this target, the map no
                // longer holds this instance and the bitmap is dropped.
                if (avatarTargets.get(callid) != this) return;
                // The builder is reused, so the re-post keeps every field. Posting the same tag
                // and id replaces the showing notification instead of adding one.
                post(ctx, id, builder.setLargeIcon(resource).build());
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        };
        // put returns the earlier target of the same call id, for example when showNF runs twice
        // for one call. That target is cleared before the new load starts.
        CustomTarget<Bitmap> old = avatarTargets.put(callid, target);
        main.post(() -> {
            if (old != null) clearGlideTarget(old);
            Glide.with(ctx).asBitmap().load(url).apply(new RequestOptions().circleCrop()).into(target);
        });
    }
}
