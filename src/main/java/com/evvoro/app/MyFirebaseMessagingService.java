/*
 * Receives Firebase Cloud Messaging token refreshes and data pushes and turns each accepted push
 * into app work. onMessageReceived copies the data map, lets KarmaFcmRegistration reject it, then
 * switches on the trimmed type field. Wake types take a wake lock and nudge the websocket when
 * signalling is down. Notice types post a notification. Chat stores the message and then either
 * notifies or marks it read. call_disconnect tears down the ringing call unless a running call
 * screen takes the event. Pushes with empty data or an unknown type are dropped.
 */
package com.evvoro.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "KarmaFCM";

    private static final String WAKE_TAG = "com.evvoro.app:call-wake";

    /**
     * The wake lock is acquired with this timeout and never released by hand, so it lapses on its
     * own after 30 seconds.
     */
    private static final long WAKE_LOCK_MS = 30_000L;
    /**
     * Turns null into "" so later isEmpty and equals checks and switch matching never see null.
     */
    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Falls back to the second value when the first is null or blank; for example, (" ", "abc ")
     * gives "abc", and (null, null) gives "".
     */
    private static String firstNonBlank(String first, String second) {
        String one = clean(first);
        return one.isEmpty() ? clean(second) : one;
    }
    /**
     * Does nothing while a signalling client exists and reports itself connected. Otherwise it
     * keeps the CPU awake long enough for WsWakeNudger to bring the websocket up. Each step has
     * its own catch, so a failed wake lock still lets the nudge run.
     */
    private void handleWake() {
        SignallingClient sc = SignallingClient.getInstance();

        if (sc == null || !sc.isConnected()) {
            try {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm != null) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_TAG);
                    wl.acquire(WAKE_LOCK_MS);
                }
            } catch (Throwable ignored) {}

            // Nudge the websocket to start.
            try {
                WsWakeNudger.start("FCM_CALL_WAKE");
            } catch (Throwable ignored) {}
        }
    }


    @Override
    public void onNewToken(String token) {
        // Token changes are handed to KarmaFcmRegistration with the application context.
        KarmaFcmRegistration.onNewToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Works on a mutable copy of the payload; a push with no data fields ends here.
        Map<String, String> data = new HashMap<>(message.getData());
        if (data.isEmpty()) {
            return;
        }

        // The registration layer decides whether this push is accepted; a rejected push is dropped
        // before its type is read.
        if (!KarmaFcmRegistration.shouldAcceptPush(getApplicationContext(), data)) {
            return;
        }

        // Matching is exact and case-sensitive after trimming, so both spellings of the wake type
        // are listed; a missing type becomes "" and falls to default.
        final String type = clean(data.get("type"));
        switch (type) {
            case "wake_register":
            case "WAKE_REGISTER":
            case "call_wake":
                handleWake(); return;

            case "gift":
                // The gift notice state is updated before the notification is posted.
                GiftNoticeState.update(getApplicationContext(), true);
                showSimpleNotification(
                        "karma_gifts_v1",
                        getString(R.string.karma_legacy_notification_gifts_channel),
                        clean(data.get("message")), AllGift.class, 27887);
                return;
            case "referral":
                showSimpleNotification(
                        "karma_referrals_v1",
                        getString(R.string.karma_legacy_notification_referrals_channel),
                        clean(data.get("message")), KarmaAccount.class, 2788);
                return;
            case "account":
            case "withdrawal":
                showSimpleNotification(
                        "karma_account_v1",
                        getString(R.string.karma_legacy_notification_account_channel),
                        clean(data.get("message")), KarmaAccount.class, 2000);
                return;
            case "admin":
                showSimpleNotification(
                        "karma_admin_v1",
                        getString(R.string.app_name),
                        clean(data.get("message")), KarmaNotification.class, 85045);
                return;
            case "video_comment":
                showVideoCommentNotification(data);
                return;
            case "chat":
                handleChat(data);
                return;

            case "call_disconnect": {
                // The id may arrive as call_id or callid; call_id wins when both are non-blank.
                String callId = firstNonBlank(data.get("call_id"), data.get("callid"));
                // A running call screen subscribed to the disconnect event handles it itself.
                final String running = CallActivityDeep.callid.get();
                boolean validCallId = MyApplication.validateCallid(callId);
                // The event route is tried only when this push names the same valid id as the call
                // currently held in CallActivityDeep and a running call is valid.
                if (validCallId && MyApplication.hasValidRunningCall() && Objects.equals(callId, running)) {
                    boolean hasSubscriber;
                    try {
                        // Subscribers are checked before posting, so the code knows afterwards
                        // whether a call screen was listening. A failed check counts as no
                        // subscriber.
                        hasSubscriber = EventBus.getDefault().hasSubscriberForEvent(Events.DisconnectEvent.class);
                    } catch (Throwable ignored) {
                        hasSubscriber = false;
                    }
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("callid", callId);
                        payload.put("action", "diconnectdeep");
                        EventBus.getDefault().post(new Events.DisconnectEvent(payload));
                    } catch (Exception ignored) {}
                    // A subscribed call screen handles its own teardown, so nothing else is done
                    // here. Without a subscriber, the posted event has no effect and cleanup
                    // continues below.
                    if (hasSubscriber) {
                        return;
                    }
                }

                // Even when the pushed id is not the running call, its incoming-call notification
                // is dismissed.
                if (validCallId) {
                    try {
                        IncomingCallNotifier n = MyApplication.notifier;
                        if (n != null) n.dismissIncomingNF(callId, false);
                    } catch (Throwable ignored) {}
                    try {
                        // Clears the shared call id only while it still equals this push's id. If
                        // another call has replaced it, the loop breaks and leaves it alone. If
                        // the value changes between get and compareAndSet, the loop retries. For
                        // example, holding "A" with a push for "A" sets it to null, while holding
                        // "B" leaves "B".
                        while (true) {
                            String current = CallActivityDeep.callid.get();
                            if (!callId.equals(current) || CallActivityDeep.callid.compareAndSet(current, null)) break;
                        }
                    } catch (Throwable ignored) {}
                }
                // No valid call remains: stop ringing and release the call service.
                if (!MyApplication.hasValidRunningCall() || !MyApplication.validateCallid(CallActivityDeep.callid.get())) {
                    CallActivityDeep.IS_CALL_RUNNING.set(false);
                    try { CallRinger.stopRingingForced(); } catch (Throwable ignored) {}
                    try { ServiceStarter.stop(); } catch (Throwable ignored) {}
                    try { CallRinger.resetAudioModeIfIdle(getApplicationContext()); } catch (Throwable ignored) {}
                }
                return;
            }

            default:
                // Unknown type: ignore.
        }
    }



    /**
     * Each notice type has its own channel, and its notificationId doubles as the PendingIntent
     * request code. Posting the same type again therefore replaces the earlier notification and
     * updates the intent extras.
     */
    private void showSimpleNotification(String channel, String channelName, String body, Class<?> targetActivity, int notificationId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel existing = nm.getNotificationChannel(channel);
            // The channel is created only if missing. Android keeps the sound and importance of an
            // existing channel, so changing these settings would need a new channel id.
            if (existing == null) {
                NotificationChannel ch = new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                ch.enableVibration(true);
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ch.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                nm.createNotificationChannel(ch);
            }
        }

        Intent intent = new Intent(getApplicationContext(), targetActivity);
        // Only the admin notice passes its body to the opened screen.
        if (targetActivity == KarmaNotification.class) {
            intent.putExtra("karma_notification", body);
        }
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Public version shown in place of the full notification on a secure lock screen.
        Notification placeholder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.karma)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name))
                .build();

        Notification notification = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.karma)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.karma))
                .setContentTitle(channelName)
                .setContentText(body.isEmpty() ? getString(R.string.app_name) : body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPublicVersion(placeholder)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        nm.notify(notificationId, notification);
    }


    /**
     * The message is stored only when it parses, has a positive event_id, and is addressed to the
     * signed-in user.
     */
    private void handleChat(Map<String, String> data) {
        String currentUserId = KarmaCommunicationsApi.currentUserId(getApplicationContext());
        ChatMessage message = ChatWire.fcmMessage(data, currentUserId);
        long eventId = ChatWire.positiveLong(data.get("event_id"));
        if (message == null || eventId <= 0L || !currentUserId.equals(message.receiverId)) {
            return;
        }

        String senderName = clean(data.get("sender_name"));
        if (senderName.isEmpty()) {
            senderName = getString(R.string.anonymous);
        }
        // If the user is already viewing this thread, no notification is shown. Instead,
        // notifications for the thread are cleared and the sender's messages are marked read.
        boolean showNotification = !ChatVisibilityTracker.isThreadVisible(message.threadId);
        ChatLocalStore.get(getApplicationContext()).upsertRemoteMessage(
                currentUserId,
                message,
                eventId,
                senderName,
                ProfileImages.publicAvatarUrl(message.senderId),
                showNotification);
        if (!showNotification) {
            SendNotification.clearThreadId(getApplicationContext(), message.threadId);
            // The result of marking the thread read is not needed here.
            ChatClient.markRead(getApplicationContext(), message.senderId, new GenericCallback(0));
        } else {
            new SendNotification(getApplicationContext(), message.text, senderName, message.senderId).execute("");
        }
        // A catch-up sync is requested for every stored chat message, whether or not it was shown.
        ChatSyncManager.requestCatchUp(getApplicationContext());
    }

    static void onChatEvent(String value, boolean ok) {
    }


    private void showVideoCommentNotification(Map<String, String> data) {
        long videoId = ChatWire.positiveLong(data.get("video_id"));
        String creatorId = clean(data.get("creator_id"));
        // Without a positive video_id and a non-blank creator_id, the push cannot open a target,
        // so nothing is posted.
        if (videoId <= 0L || creatorId.isEmpty()) return;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) return;
        String channel = getString(R.string.video_comment_notification_channel);
        // This channel has a fixed id, takes its display name from resources, and is created
        // without a custom sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel("evvoro_video_comments_v1") == null) {
            nm.createNotificationChannel(new NotificationChannel("evvoro_video_comments_v1", channel, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(getApplicationContext(), CreatorFeedActivity.class)
                .putExtra("creator_id", creatorId)
                .putExtra("focus_video_id", videoId)
                .putExtra("open_comments", true);
        // Maps the video id into 41000..60999 for the request code and notification id. For
        // example, video 123456 gives 123456 % 20000 = 3456, so the id is 44456. Videos whose ids
        // differ by a multiple of 20000 share an id, so the newer notification replaces the older
        // one.
        int requestCode = 41000 + (int) (videoId % 20000L);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String body = clean(data.get("message"));
        Notification notification = new NotificationCompat.Builder(this, "evvoro_video_comments_v1")
                .setSmallIcon(R.drawable.karma)
                .setContentTitle(channel)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setCategory("social")
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();
        nm.notify(requestCode, notification);
    }

    /**
     * Delegates the check to KarmaFcmPayloadGuard so callers outside this service can test a
     * payload.
     */
    public static boolean isWakeRegisterData(Map<String, String> data) {
        return KarmaFcmPayloadGuard.isWakeRegisterData(data);
    }

}
