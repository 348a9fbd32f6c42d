/*
 * Runs an Android service that keeps an active call in the foreground with an ongoing call
 * notification, and stops itself whenever the call state does not check out. onStartCommand is the
 * entry point: the ongoing action, or a sticky restart while a valid call is running, first
 * promotes the service to the foreground through a chain of channels and placeholder
 * notifications. handleOngoing then replaces the placeholder with a call-style notification under
 * the same notification id. The active call id is read from the shared CallActivityDeep.callid
 * reference and the local user id from default preferences, and call ids are split on dashes to
 * find the peer. A hangup tap returns to this service and is forwarded as an EventBus event, or
 * sent directly as a BYE message when nobody listens, while a sequence counter drops avatar images
 * that arrive after a newer request or a stop.
 */
package com.evvoro.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyService extends Service {

    /**
     * Tag passed to newWakeLock for the partial wake lock taken during an ongoing call.
     */
    private static final String WAKE_TAG = "com.karma:UnifiedWake";
    /**
     * Notification id shared by the plain startForeground call and every notify in this class, so
     * each update replaces the foreground notification instead of adding a second one.
     */
    private static final int NOTIF_ID_FGS = 1337;
    /**
     * Preferred channel for the call notification on Android O and later;
     * selectPostableCallChannelId picks it first as long as its importance is not none.
     */
    private static final String CALL_CHANNEL_ID = "karma_call_fgs_v2";
    /**
     * Prefix for per-start channel ids from createBootstrapChannelId; the appended elapsedRealtime
     * value makes each one new.
     */
    private static final String CALL_BOOTSTRAP_CHANNEL_PREFIX = "karma_call_fgs_bootstrap_";
    /**
     * Prefix for the fixed fallback channel (prefix plus 1) and for runtime channels stamped with
     * currentTimeMillis, which are tried when the earlier channels cannot post.
     */
    private static final String CALL_RECOVERY_CHANNEL_PREFIX = "karma_call_fgs_recovery_";
    private static final int NOTIF_SMALL_ICON = R.drawable.ic_stat_karma_call;

    /**
     * Action strings handled in onStartCommand. Only ACTION_ONGOING triggers foreground promotion,
     * and ACTION_STOP is the only action still handled after logout. ACTION_RESUME_CALL is set on
     * the intents that open CallActivityDeep, not handled by this service.
     */
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_ONGOING = "ongoing";
    public static final String ACTION_RESUME_CALL = "com.evvoro.app.ACTION_RESUME_CALL";
    public static final String ACTION_NOTIF_HANGUP = "ACTION_NOTIF_HANGUP";

    /**
     * Local user id, reloaded from the USER_ID preference by refreshMyId; giveUAS, givePeer and
     * the BYE fallback compare it with parts of the call id.
     */
    String myid;

    /**
     * Cached NotificationManager, filled lazily by ensureCallChannel or by
     * ensureBootstrapCallChannel.
     */
    public NotificationManager notificationManager;
    SharedPreferences sharedPreferences;
    DatabaseHandler databaseHandler;

    /**
     * Last generated bootstrap or runtime channel id. createBootstrapChannelId and
     * foregroundStartChannelCandidates both overwrite it, and selectPostableCallChannelId reuses
     * it while it stays postable.
     */
    private String runtimeCallChannelId;
    /**
     * Channel of the notification that actually started the foreground state; later updates post
     * on it so they replace that notification in place. Cleared on stop and on a failed start.
     */
    private String activeForegroundChannelId;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Generation counter for avatar loads: each new load and each cancel increments it, and a
     * callback posts only if its captured value is still the current one.
     */
    private final AtomicInteger notifAvatarSeq = new AtomicInteger(0);
    /**
     * Glide target of the avatar load in flight, kept so it can be cleared before the next load or
     * on stop.
     */
    private com.bumptech.glide.request.target.CustomTarget<Bitmap> notifAvatarTarget = null;

    /**
     * Started-only service; binding returns no binder.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public void onCreate() {

        super.onCreate();
    }

    /**
     * Holds a partial wake lock for at most millis. A lock still held is released first and the
     * new one is not reference-counted, so repeated calls leave a single lock whose window starts
     * over, e.g. a second 20_000 ms call runs 20 s from that moment. Failures are swallowed and
     * the call flow continues without the lock.
     */
    private void acquireWake(long millis) {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm == null) return;
            if (wakeLock != null && wakeLock.isHeld()) {
                try { wakeLock.release(); } catch (Throwable ignored) {}
            }
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_TAG);
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(millis);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Releases the lock if held and always drops the reference, so the next acquireWake starts
     * from a new lock.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        } catch (Throwable ignored) {
        } finally {
            wakeLock = null;
        }
    }

    /**
     * Notification posts need the POST_NOTIFICATIONS runtime permission only from Android 13
     * (TIRAMISU); below that they are always allowed. The update paths skip notify when this is
     * false, while the foreground start itself does not check it.
     */
    private boolean canPostNotificationUpdate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Bumping the sequence first makes any avatar callback already queued fail its seq check; then
     * the pending Glide request is cleared.
     */
    private void cancelAvatarUpdates() {
        notifAvatarSeq.incrementAndGet();
        clearAvatarTarget();
    }

    private void clearAvatarTarget() {
        try {
            if (notifAvatarTarget != null) {
                com.bumptech.glide.Glide.with(getApplicationContext()).clear(notifAvatarTarget);
                notifAvatarTarget = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only ACTION_ONGOING has to reach startForeground before other work; stop, hangup and unknown
     * actions run without promotion.
     */
    public static boolean actionNeedsForegroundPromotion(String action) {
        return ACTION_ONGOING.equals(action);
    }

    /**
     * Shared first step of every stop path: drop the wake lock and cancel pending avatar work so
     * no late callback reposts the notification.
     */
    private void cleanupTransientState() {
        releaseWakeLock();
        cancelAvatarUpdates();
    }

    /**
     * Starts the foreground state as early as possible with a minimal notification on a newly
     * created channel. If that channel cannot be created, or building or starting throws, it falls
     * back to startFgsFastPlaceholder with the channel chosen by getCallChannelId. Returns true
     * only after startForeground returned.
     */
    private boolean startFgsBootstrapImmediately() {
        String bootstrapChannelId = createBootstrapChannelId();
        try {
            if (!ensureBootstrapCallChannel(bootstrapChannelId)) {
                return startFgsFastPlaceholder(getCallChannelId());
            }
            Notification placeholder = buildBootstrapForegroundNotification(bootstrapChannelId);
            // FLAG_NO_CLEAR keeps the placeholder from being removed by a clear-all action while
            // the call runs.
            placeholder.flags |= Notification.FLAG_NO_CLEAR;
            startForegroundPhoneCall(placeholder);
            // Recorded only after startForeground returned, so later updates target the channel
            // that actually started.
            activeForegroundChannelId = bootstrapChannelId;
            return true;
        } catch (Throwable first) {
            return startFgsFastPlaceholder(getCallChannelId());
        }
    }

    /**
     * Tries each candidate channel in order until startForeground succeeds; channels that
     * ensureCallChannel rejects, or where building or starting throws, are skipped. Returns false
     * when every candidate fails, which callers treat as a failed foreground start.
     */
    private boolean startFgsFastPlaceholder(String preferredChannelId) {
        List<String> candidates = foregroundStartChannelCandidates(preferredChannelId);
        for (String channelId : candidates) {
            try {
                if (!ensureCallChannel(channelId)) continue;
                Notification placeholder = buildSafeForegroundNotification(channelId);
                placeholder.flags |= Notification.FLAG_NO_CLEAR;
                startForegroundPhoneCall(placeholder);
                activeForegroundChannelId = channelId;
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * From Android Q the phone-call service type is passed through
     * PlatformCompat.startForegroundCompat. If that throws SecurityException or
     * IllegalArgumentException, the plain startForeground with NOTIF_ID_FGS is tried; other
     * exceptions reach the caller's catch.
     */
    private void startForegroundPhoneCall(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                PlatformCompat.startForegroundCompat(this, notification, callForegroundServiceTypeForSdk(Build.VERSION.SDK_INT));
                return;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        startForeground(NOTIF_ID_FGS, notification);
    }

    /**
     * Below O there are no channels, so the fixed id is returned and nothing is stored. From O the
     * new id is also stored in runtimeCallChannelId, so selectPostableCallChannelId may later
     * reuse this bootstrap channel as its runtime fallback.
     */
    private String createBootstrapChannelId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "admin";
        }
        // Each bootstrap gets a fresh channel id, e.g. prefix + "1_" + elapsedRealtime. The
        // channel is therefore newly created with the settings of ensureBootstrapCallChannel, not
        // settings left on an older channel.
        runtimeCallChannelId = CALL_BOOTSTRAP_CHANNEL_PREFIX + 1 + "_" + SystemClock.elapsedRealtime();
        return runtimeCallChannelId;
    }

    /**
     * Registers the bootstrap channel with the call channel name and description, no sound and no
     * vibration. Returns true below O, where no channel is needed, and false if the manager is
     * missing or any step throws.
     */
    private boolean ensureBootstrapCallChannel(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return false;
            NotificationChannel channel = PlatformHelper.createNotificationChannel(
                    channelId,
                    getString(R.string.karma_legacy_notification_call_channel)
            );
            channel.setDescription(getString(R.string.karma_legacy_notification_call_channel_description));
            channel.setSound(null, null);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
            // Caches the manager so ensureCallChannel can reuse it.
            notificationManager = nm;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Minimal placeholder built with the framework builder: fixed title and text, with no content
     * intent, person, style or large icon, unlike buildOngoingCallNotification.
     */
    private Notification buildBootstrapForegroundNotification(String channelId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = PlatformHelper.createNotificationBuilder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(NOTIF_SMALL_ICON)
                .setColor(ContextCompat.getColor(this,
                        R.color.karma_plum))
                .setContentTitle(getString(R.string.karma_legacy_notification_karma_call))
                .setContentText(getString(R.string.karma_legacy_notification_call_in_progress))
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setLocalOnly(true);
        // On S and later the notification is shown at once instead of after the short delay the
        // system may apply to foreground service notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        // Channels carry the importance from O; earlier versions take it from the notification's
        // priority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        return builder.build();
    }

    /**
     * Returns 0 below Q, where foreground service types do not exist, and the phone-call type
     * otherwise, e.g. sdkInt 28 gives 0 and 29 or higher gives FOREGROUND_SERVICE_TYPE_PHONE_CALL.
     */
    public static int callForegroundServiceTypeForSdk(int sdkInt) {
        if (sdkInt < Build.VERSION_CODES.Q) {
            return 0;
        }
        return ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;
    }

    /**
     * Lazily fetches the DatabaseHandler instance; if getInstance throws, null is returned and the
     * lookup is retried on the next call.
     */
    private DatabaseHandler getDatabaseHandlerSafely() {
        if (databaseHandler != null) return databaseHandler;
        try {
            databaseHandler = DatabaseHandler.getInstance(getApplicationContext());
        } catch (Throwable ignored) {
        }
        return databaseHandler;
    }

    /**
     * Replaces the placeholder with the real call notification for callid. An invalid call id or
     * an unusable channel stops the service. The name comes from the database when givePeer finds
     * a peer whose record has a non-blank name, else the anonymous string. The notification is
     * posted first with the app icon and then upgraded with the peer's avatar in the background;
     * any exception while building leaves the current notification unchanged.
     */
    private void showNotificationOngoing(String callid) {
        if (!MyApplication.validateCallid(callid)) {
            handleStop();
            return;
        }

        // Reuses the channel that started the foreground state so the update replaces that
        // notification; without one it picks a postable call channel.
        String channelId = getForegroundChannelIdForUpdate();
        if (!ensureCallChannel(channelId)) {
            handleStop();
            return;
        }

        String otherUser = givePeer(callid);
        DatabaseHandler db = getDatabaseHandlerSafely();
        Person person = null;
        if (db != null && otherUser != null) {
            try {
                // The peer id must parse as an int; a non-numeric id throws, is ignored, and
                // leaves person null.
                person = db.getPerson(Integer.parseInt(otherUser));
            } catch (Throwable ignored) {
            }
        }
        String name = (person == null || person.get_name() == null || person.get_name().trim().isEmpty())
                ? getString(R.string.karma_legacy_notification_anonymous)
                : person.get_name().trim();
        String displayName = KarmaNameTransliterator.forDisplay(this, name);
        String avatarUrl = (otherUser == null || otherUser.trim().isEmpty())
                ? null : ProfileImages.publicAvatarUrl(otherUser);

        try {
            // The per-call data URI keeps hangup intents for different calls distinct, because
            // extras are ignored when the system matches PendingIntents.
            Intent hangupIntent = new Intent(this, MyService.class)
                    .setAction(ACTION_NOTIF_HANGUP)
                    .setData(Uri.parse("karma://hangup/" + String.valueOf(callid)))
                    .putExtra("callid", callid);
            int hangupFlags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            // The request code comes from the call id hash, with a fixed code when callid is null;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent for the same
            // call.
            PendingIntent hangupPi = PendingIntent.getService(
                    this, callid == null ? 9001 : callid.hashCode() ^ 0x1234,
                    hangupIntent, hangupFlags);

            // Opens CallActivityDeep in a new task, reusing an instance already on top
            // (SINGLE_TOP) and removing activities above an existing one (CLEAR_TOP).
            Intent resumeIntent = new Intent(getApplicationContext(), CallActivityDeep.class)
                    .setAction(ACTION_RESUME_CALL)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (MyApplication.validateCallid(callid)) {
                resumeIntent.setData(Uri.parse("karma://ongoing/" + callid));
            }
            // FLAG_CANCEL_CURRENT cancels a matching earlier resume PendingIntent and creates a
            // new one. buildSafeForegroundContentIntent uses the same request code 4000 but
            // FLAG_UPDATE_CURRENT.
            int resumeFlags = PendingIntent.FLAG_CANCEL_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent resumePi = PendingIntent.getActivity(
                    getApplicationContext(), 4000, resumeIntent, resumeFlags);

            // A preference can force the plain notification: it carries the peer name and resume
            // intent but no call style, hangup button or avatar, and no avatar load is started.
            if (isRichForegroundNotificationDisabled()) {
                Notification notification = buildSafeForegroundNotification(channelId, displayName, resumePi);
                notification.flags |= Notification.FLAG_NO_CLEAR;
                updateForegroundNotification(notification);
                return;
            }

            // 64 dp in pixels, e.g. 176 px at density 2.75.
            int sizePx = dpToPx(64);
            // The app's own drawable is the first large icon; the monogram is used only when that
            // drawable cannot be turned into a bitmap.
            Bitmap largeIcon = drawableToBitmap(R.drawable.karma, sizePx, sizePx);
            if (largeIcon == null) largeIcon = buildMonogramBitmap(name, sizePx);

            Notification notification = buildOngoingCallNotification(channelId,
                    displayName, largeIcon, hangupPi, resumePi);
            notification.flags |= Notification.FLAG_NO_CLEAR;
            updateForegroundNotification(notification);

            // Runs after the first post so the notification is visible at once; the load may later
            // replace the large icon.
            upgradeOngoingCallAvatar(callid, displayName, avatarUrl, channelId, hangupPi, resumePi);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds the call-style notification: the peer becomes an important Person with largeIcon as
     * avatar, and the style supplies the hangup action from hangupPi. Tapping the body fires
     * resumePi. With a null largeIcon no person icon or large icon is set.
     */
    private Notification buildOngoingCallNotification(String channelId, String name,
                                                      Bitmap largeIcon,
                                                      PendingIntent hangupPi,
                                                      PendingIntent resumePi) {
        IconCompat personIcon = (largeIcon != null) ? IconCompat.createWithBitmap(largeIcon) : null;
        androidx.core.app.Person caller = new androidx.core.app.Person.Builder()
                .setName(name)
                .setIcon(personIcon)
                .setUri(null)
                .setKey(null)
                .setBot(false)
                .setImportant(true)
                .build();
        // The call style needs a hangup intent and fails fast without one.
        NotificationCompat.CallStyle style = NotificationCompat.CallStyle.forOngoingCall(caller, hangupPi);
        style.setDeclineButtonColorHint(ContextCompat.getColor(this,
                R.color.karma_danger));
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, channelId);
        int SDK_INT = Build.VERSION.SDK_INT;
        b.setSmallIcon(NOTIF_SMALL_ICON);
        b.setColor(ContextCompat.getColor(this,
                R.color.karma_plum));
        b.setContentTitle(name);
        b.setContentText(getString(R.string.karma_legacy_notification_call_in_progress));
        b.setOngoing(true);
        b.setAutoCancel(false);
        b.setCategory(NotificationCompat.CATEGORY_CALL);
        b.setContentIntent(resumePi);
        b.setStyle(style);
        b.addPerson(caller);
        b.setOnlyAlertOnce(true);
        b.setLargeIcon(largeIcon);

        if (SDK_INT >= Build.VERSION_CODES.S) b.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);

        return b.build();
    }

    /**
     * Re-posts under NOTIF_ID_FGS, updating the foreground notification in place; skipped without
     * notification permission and never throws.
     */
    @SuppressLint("MissingPermission")
    private void updateForegroundNotification(Notification notification) {
        try {
            if (canPostNotificationUpdate()) {
                NotificationManagerCompat.from(this).notify(NOTIF_ID_FGS, notification);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resume intent for notifications that have no call-specific data at hand; the data URI is
     * added only when the shared call id is valid. With FLAG_UPDATE_CURRENT an existing matching
     * PendingIntent is reused. Returns null on error, and the notification is then built without a
     * content intent.
     */
    private PendingIntent buildSafeForegroundContentIntent() {
        try {
            Intent resumeIntent = new Intent(getApplicationContext(), CallActivityDeep.class)
                    .setAction(ACTION_RESUME_CALL)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            String callId = getValidActiveCallId();
            if (callId != null) {
                resumeIntent.setData(Uri.parse("karma://ongoing/" + callId));
            }
            int resumeFlags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            return PendingIntent.getActivity(
                    getApplicationContext(), 4000, resumeIntent, resumeFlags);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Placeholder with the default title and a resume intent, used by startFgsFastPlaceholder.
     */
    private Notification buildSafeForegroundNotification(String channelId) {
        return buildSafeForegroundNotification(channelId,
                getString(R.string.karma_legacy_notification_karma_call),
                buildSafeForegroundContentIntent());
    }

    /**
     * Plain framework notification. A null or blank title falls back to the default call title,
     * and the content intent is set only when non-null. Serves both as the fallback foreground
     * placeholder and as the ongoing notification when rich notifications are disabled.
     */
    private Notification buildSafeForegroundNotification(String channelId, String title,
                                                        PendingIntent contentIntent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = PlatformHelper.createNotificationBuilder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(NOTIF_SMALL_ICON)
                .setColor(ContextCompat.getColor(this,
                        R.color.karma_plum))
                .setContentTitle((title == null || title.trim().isEmpty())
                        ? getString(R.string.karma_legacy_notification_karma_call)
                        : title.trim())
                .setContentText(getString(R.string.karma_legacy_notification_call_in_progress))
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setLocalOnly(true);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        return builder.build();
    }

    /**
     * Starts an asynchronous avatar load that rebuilds the call notification once a bitmap is
     * available. Each call takes a new sequence number and clears the previous Glide target, so
     * only the newest request can post. Without a URL the monogram is posted right away, and a
     * failed load also posts the monogram. Glide crops the image to a circle of 64 dp.
     */
    private void upgradeOngoingCallAvatar(String callid, String name,
                                          String avatarUrl, String channelId,
                                          PendingIntent hangupPi, PendingIntent resumePi) {
        final int seq = notifAvatarSeq.incrementAndGet();
        try {
            if (notifAvatarTarget != null) {
                com.bumptech.glide.Glide.with(getApplicationContext()).clear(notifAvatarTarget);
                notifAvatarTarget = null;
            }
        } catch (Throwable ignored) {
        }
        final int px = dpToPx(64);
        if (avatarUrl == null || avatarUrl.trim().isEmpty()) {
            Bitmap initial = buildMonogramBitmap(name, px);
            updateFgsNotifIfStillCurrent(
                    seq, callid, name, initial,
                    channelId, hangupPi, resumePi);
            return;
        }
        notifAvatarTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            // Empty because the target keeps no reference to the bitmap.
            @Override public void onLoadCleared(Drawable placeholder) { }

            @Override
            public void onResourceReady(Bitmap resource,
                                        com.bumptech.glide.request.transition.Transition<? super Bitmap> t) {
                updateFgsNotifIfStillCurrent(
                        seq, callid, name, resource,
                        channelId, hangupPi, resumePi);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                Bitmap initial = buildMonogramBitmap(name, px);
                updateFgsNotifIfStillCurrent(
                        seq, callid, name, initial,
                        channelId, hangupPi, resumePi);
            }
        };
        com.bumptech.glide.Glide.with(getApplicationContext())
                .asBitmap()
                .load(avatarUrl)
                .apply(new com.bumptech.glide.request.RequestOptions().circleCrop().override(px, px))
                .into(notifAvatarTarget);
    }

    /**
     * Posts the rebuilt notification only when seq is still the latest, meaning no newer load or
     * cancel happened, and the shared active call id still equals callid. Example: a load started
     * as seq 3 finishes after handleStop moved the counter to 4, so it returns without posting.
     */
    @SuppressLint("MissingPermission")
    private void updateFgsNotifIfStillCurrent(int seq, String callid, String name,
                                              Bitmap largeIcon, String channelId,
                                              PendingIntent hangupPi,
                                              PendingIntent resumePi) {
        if (seq != notifAvatarSeq.get()) return;
        String active = CallActivityDeep.callid.get();
        if (active == null || !active.equals(callid)) return;

        Notification n = buildOngoingCallNotification(channelId, name, largeIcon, hangupPi, resumePi);
        n.flags |= Notification.FLAG_NO_CLEAR;
        try {
            if (canPostNotificationUpdate()) {
                NotificationManagerCompat.from(this).notify(NOTIF_ID_FGS, n);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws a round badge with one upper-cased character: the first character of the trimmed name
     * if it is a letter or digit, else 'A'. A null, blank or "Anonymous" name also gives 'A', e.g.
     * " bob" gives 'B' and "#x" gives 'A'.
     */
    private Bitmap buildMonogramBitmap(String name, int sizePx) {
        char letter = 'A';
        if (name != null) {
            String trimmed = name.trim();
            if (!trimmed.isEmpty() && !"Anonymous".equalsIgnoreCase(trimmed)) {
                char c = Character.toUpperCase(trimmed.charAt(0));
                if (Character.isLetterOrDigit(c)) letter = c;
            }
        }

        Bitmap bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        int bg = ContextCompat.getColor(this,
                R.color.karma_plum);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(bg);
        // The radius is half the size, so the circle fills the square bitmap edge to edge.
        float r = sizePx / 2f;
        canvas.drawCircle(r, r, r, circle);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(android.graphics.Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Text height is 52% of the bitmap, e.g. about 91.5 px on a 176 px badge.
        text.setTextSize(sizePx * 0.52f);
        Paint.FontMetrics fm = text.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean puts the glyph's
        // vertical center on r. Example: r 88, ascent -70 and descent 20 give a baseline of 88 +
        // 25 = 113.
        float baseline = r - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(String.valueOf(letter), r, baseline, text);

        return bmp;
    }

    /**
     * Renders a drawable resource into a w by h bitmap. A BitmapDrawable is scaled with filtering;
     * any other drawable, such as a vector, is drawn onto a new ARGB_8888 canvas. Returns null if
     * the resource is missing or anything throws.
     */
    private Bitmap drawableToBitmap(int resId, int w, int h) {
        try {
            android.graphics.drawable.Drawable d = ContextCompat.getDrawable(this, resId);
            if (d == null) return null;
            if (d instanceof android.graphics.drawable.BitmapDrawable) {
                android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
                if (b != null) return android.graphics.Bitmap.createScaledBitmap(b, w, h, true);
            }
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            d.setBounds(0, 0, w, h);
            d.draw(c);
            return out;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Rounds to the nearest pixel and never returns less than 1, e.g. 64 dp at density 1.5 gives
     * 96.5, truncated to 96.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) Math.max(1, (dp * density + 0.5f));
    }

    /**
     * Dispatches start requests. A missing intent or action, as delivered when the system
     * recreates a sticky service, resumes only if a valid call is still running; otherwise stale
     * call state is cleared and the service stops. START_STICKY is returned only while an ongoing
     * call is being shown, so only that state asks the system to recreate the service after it is
     * killed. Any exception stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // No action: keep running only if a valid call is still in progress
        if (action == null) {
            if (MyApplication.hasValidRunningCall()) {
                if (getValidActiveCallId() != null) {
                    // Promotion comes before refreshMyId and handleOngoing so startForeground is
                    // reached first; if it fails the service stops.
                    if (!promoteOngoingStartForeground()) {
                        handleStop();
                        return START_NOT_STICKY;
                    }
                    refreshMyId();
                    handleOngoing();
                    return START_STICKY;
                }
            }
            MyApplication.clearStaleRunningCallState("service_null_intent");
            handleStop();
            return START_NOT_STICKY;
        }

        try {
            // When promotion is needed and fails, the service stops by start id and the action is
            // not handled.
            if (actionNeedsForegroundPromotion(action) && !promoteOngoingStartForeground()) {
                handleForegroundStartFailure(startId);
                return START_NOT_STICKY;
            }
            refreshMyId();

            // A logged-out user may only stop; every other action ends the service here.
            if (!ACTION_STOP.equals(action) && MyApplication.isUserLoggedOut()) {
                handleStop();
                return START_NOT_STICKY;
            }

            switch (action) {
                // The call id comes from the intent extra, falling back to the shared active call
                // id; if neither validates, nothing is done and the service is not stopped.
                case ACTION_NOTIF_HANGUP: {
                    String callidHangup = null;
                    try {
                        callidHangup = intent.getStringExtra("callid");
                    } catch (Throwable ignored) {
                    }
                    if (!MyApplication.validateCallid(callidHangup)) {
                        callidHangup = CallActivityDeep.callid.get();
                    }
                    if (!MyApplication.validateCallid(callidHangup)) return START_NOT_STICKY;
                    handlehangup(callidHangup);
                    return START_NOT_STICKY;
                }
                case ACTION_ONGOING:
                    handleOngoing();
                    return START_STICKY;
                case ACTION_STOP:
                    handleStop();
                    return START_NOT_STICKY;
                    // Unknown actions do nothing and do not stop the service.
                    default:
                        return START_NOT_STICKY;

            }
        } catch (Throwable t) {
            handleStop();
            return START_NOT_STICKY;
        }
    }

    /**
     * Foreground service timeout callback: cleans up, removes the notification and stops for that
     * start id, ignoring exceptions.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        try {
            cleanupTransientState();
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelfResult(startId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stop path for a failed promotion. stopSelfResult returns false when a newer start id has
     * arrived; stopSelf is then called anyway, which stops regardless of pending starts.
     */
    private void handleForegroundStartFailure(int startId) {
        cleanupTransientState();
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Throwable ignored) {
        }
        activeForegroundChannelId = null;
        try {
            if (!stopSelfResult(startId)) {
                stopSelf();
            }
        } catch (Exception ignored) {
            try {
                stopSelf();
            } catch (Throwable ignored2) {
            }
        }
    }

    /**
     * Ends the call: an invalid argument falls back to the shared active call id, and the trimmed
     * id goes into a HangupEvent on the default EventBus. Subscribers are checked before posting;
     * if none exist or the check throws, the BYE fallback runs directly, and it also runs if
     * building or posting the event throws.
     */
    private void handlehangup(String callid) {
        String targetCallId = MyApplication.validateCallid(callid) ? callid : CallActivityDeep.callid.get();
        if (!MyApplication.validateCallid(targetCallId)) return;
        String normalizedCallId = targetCallId.trim();

        try {
            JSONObject payload = new JSONObject();
            payload.put("callid", normalizedCallId);
            boolean hasListeners;
            try {
                hasListeners = EventBus.getDefault().hasSubscriberForEvent(Events.HangupEvent.class);
            } catch (Throwable ignored) {
                hasListeners = false;
            }
            EventBus.getDefault().post(new Events.HangupEvent(payload));
            if (!hasListeners) sendByeFallbackAndStop(normalizedCallId);
        } catch (Throwable first) {
            sendByeFallbackAndStop(normalizedCallId);
        }
    }

    /**
     * Sends a BYE signalling message straight to the peer. The message is skipped when the call id
     * fails validation, the local id is blank, no peer can be derived, or SignallingClient has no
     * instance. The finally block runs even on those early returns: it marks no call running,
     * clears the shared call id only if it still names this call, and stops the service.
     */
    private void sendByeFallbackAndStop(String callid) {
        String normalizedCallId = callid == null ? "" : callid.trim();
        try {
            if (!MyApplication.validateCallid(normalizedCallId)) {
                return;
            }
            String localUser = myid == null ? "" : myid.trim();
            String peer = givePeer(normalizedCallId);
            if (localUser.isEmpty() || peer == null || peer.trim().isEmpty()) {
                return;
            }
            JSONObject j = new JSONObject();
            j.put("from", localUser);
            j.put("to", peer.trim());
            j.put("action", "BYE");
            j.put("callid", normalizedCallId);
            j.put("video", "0");
            if (SignallingClient.getInstance() != null) {
                SignallingClient.getInstance().sendMessage(j.toString());
            }
        } catch (Throwable second) {
        } finally {
            CallActivityDeep.IS_CALL_RUNNING.set(false);
            try {
                String expectedCallId = CallActivityDeep.callid.get();
                // compareAndSet compares references, so the stored String object is read and
                // cleared only while its trimmed text equals this call id. If a different call id
                // was stored meanwhile, the loop ends at once and that id stays in place.
                while (expectedCallId != null && expectedCallId.trim().equals(normalizedCallId)
                        && !CallActivityDeep.callid.compareAndSet(expectedCallId, null)) {
                    expectedCallId = CallActivityDeep.callid.get();
                }
            } catch (Throwable ignored3) {
            }
            handleStop();
        }
    }

    /**
     * Shows the call notification for the shared active call; a missing call id or no valid
     * running call clears stale state and stops.
     */
    private void handleOngoing() {
        String callid = getValidActiveCallId();
        if (callid == null || !MyApplication.hasValidRunningCall()) {
            MyApplication.clearStaleRunningCallState("service_ongoing");
            handleStop();
            return;
        }

        // When giveUAS is true, a 20 s wake lock is taken and pending incoming-call notifications
        // are dismissed before the notification is shown.
        if (giveUAS(callid)) {
            acquireWake(20_000L);

            try {
                IncomingCallNotifier n = MyApplication.notifier;
                if (n != null) n.dismissAllIncoming();
            } catch (Exception ignored) {}
        }

        showNotificationOngoing(callid);
    }

    /**
     * Promotion always goes through the bootstrap path, which carries its own fallback chain.
     */
    private boolean promoteOngoingStartForeground() {
        return startFgsBootstrapImmediately();
    }

    /**
     * Common stop: clean up, remove the foreground notification, forget the active channel so the
     * next start picks again, then stopSelf. Each step swallows its own exception so the later
     * ones still run.
     */
    private void handleStop() {
        cleanupTransientState();
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Throwable ignored) {
        }
        activeForegroundChannelId = null;
        try {
            stopSelf();
        } catch (Exception ignored) {
        }
    }

    /**
     * Splits the trimmed call id on dashes and compares the local id with the part at index 1.
     * Returns false only when the call id validates, has exactly three parts and that part equals
     * the local id; every missing, blank, malformed or failing case returns true. Example: local
     * id 12 with a valid call id a-12-34 gives false, local id 34 gives true.
     */
    private boolean giveUAS(String callid) {
        try {
            String me = myid;
            String c = callid;
            if (c == null || me == null) return true;
            String safeCallId = c.trim();
            String safeMe = me.trim();
            if (safeCallId.isEmpty() || safeMe.isEmpty()) {
                return true;
            }
            if (!MyApplication.validateCallid(safeCallId)) return true;
            String[] parts = safeCallId.split("-");
            if (parts.length != 3) return true;
            String uas = parts[1] == null ? "" : parts[1].trim();

            return !safeMe.equals(uas);
        } catch (Throwable err) {
            return true;
        }
    }

    /**
     * Returns the other participant of a three-part call id: with local id 12, a-12-34 yields 34
     * and a-34-12 yields 12. Returns null when the local id or call id is missing or blank,
     * validation fails, the split does not give three parts, a participant part is blank, or the
     * local id matches neither part.
     */
    private String givePeer(String callid) {
        String me = myid;
        if (me == null) return null;
        String safeMe = me.trim();
        if (safeMe.isEmpty()) return null;
        if (callid == null) return null;
        String safeCallId = callid.trim();
        if (!MyApplication.validateCallid(safeCallId)) return null;
        try {
            String[] parts = safeCallId.split("-");
            if (parts.length != 3) return null;
            String uas = parts[1] == null ? "" : parts[1].trim();
            String uac = parts[2] == null ? "" : parts[2].trim();
            if (uas.isEmpty() || uac.isEmpty()) return null;
            if (safeMe.equals(uas)) return uac;
            if (safeMe.equals(uac)) return uas;
            return null;
        } catch (Throwable err) {
            return null;
        }
    }

    /**
     * Reloads USER_ID from default preferences, using the current value (or empty) as the default;
     * failures leave myid unchanged. Runs before each action is handled, so a changed user id is
     * picked up.
     */
    private void refreshMyId() {
        try {
            if (sharedPreferences == null) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }
            if (sharedPreferences != null) {
                myid = sharedPreferences.getString("USER_ID", myid == null ? "" : myid);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Below O the fixed id is returned because channels do not exist; otherwise the first postable
     * call channel.
     */
    private String getCallChannelId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "admin";
        }
        return selectPostableCallChannelId();
    }

    /**
     * Prefers the channel recorded at foreground start so updates replace that notification, else
     * a postable channel.
     */
    private String getForegroundChannelIdForUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && activeForegroundChannelId != null
                && !activeForegroundChannelId.trim().isEmpty()) {
            return activeForegroundChannelId;
        }
        return getCallChannelId();
    }

    /**
     * Picks the first channel that is missing or has importance other than none, in order: the
     * main call channel, the fixed recovery channel, the last runtime channel. If that runtime id
     * is absent or blocked, a new recovery id stamped with currentTimeMillis is made, so some id
     * is always returned.
     */
    private String selectPostableCallChannelId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "admin";
        }
        if (isChannelPostable(CALL_CHANNEL_ID)) {
            return CALL_CHANNEL_ID;
        }
        String fallback = getFallbackCallChannelId();
        if (isChannelPostable(fallback)) {
            return fallback;
        }
        if (runtimeCallChannelId == null || !isChannelPostable(runtimeCallChannelId)) {
            runtimeCallChannelId = CALL_RECOVERY_CHANNEL_PREFIX + "runtime_" + System.currentTimeMillis();
        }
        return runtimeCallChannelId;
    }

    private String getFallbackCallChannelId() {
        return CALL_RECOVERY_CHANNEL_PREFIX + 1;
    }

    /**
     * Builds the ordered, de-duplicated channel list for the fallback start. Below O the only
     * caller passes the fixed id, so the list has a single entry. From O it holds the preferred
     * id, the main call channel, the fixed recovery channel and a newly stamped runtime channel
     * that also replaces runtimeCallChannelId; a preferred id equal to CALL_CHANNEL_ID yields
     * three entries.
     */
    private List<String> foregroundStartChannelCandidates(String preferredChannelId) {
        java.util.ArrayList<String> candidates = new java.util.ArrayList<>(4);
        addChannelCandidate(candidates, preferredChannelId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            addChannelCandidate(candidates, "admin");
            return candidates;
        }
        addChannelCandidate(candidates, CALL_CHANNEL_ID);
        addChannelCandidate(candidates, getFallbackCallChannelId());
        runtimeCallChannelId = CALL_RECOVERY_CHANNEL_PREFIX + "runtime_" + System.currentTimeMillis();
        addChannelCandidate(candidates, runtimeCallChannelId);
        return candidates;
    }

    /**
     * Skips null or blank ids and stores the trimmed form once; contains uses String equality, so
     * equal text counts as a duplicate.
     */
    private void addChannelCandidate(List<String> candidates, String channelId) {
        if (channelId == null || channelId.trim().isEmpty()) return;
        String normalized = channelId.trim();
        if (!candidates.contains(normalized)) {
            candidates.add(normalized);
        }
    }

    /**
     * True when the channel does not exist yet, since it can still be created, or exists with an
     * importance other than none. Below O, and when the lookup throws, it also returns true.
     */
    private boolean isChannelPostable(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return false;
            NotificationChannel channel = nm.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Checks that channelId can carry a notification: a channel with importance none returns
     * false, a missing one is created with no sound and no vibration, and an existing one is left
     * as it is. Below O it returns true without work; a missing manager or any exception returns
     * false.
     */
    private boolean ensureCallChannel(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager == null) return false;
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
            if (channel == null) {
                channel = PlatformHelper.createNotificationChannel(
                        channelId,
                        getString(R.string.karma_legacy_notification_call_channel)
                );
                channel.setDescription(getString(R.string.karma_legacy_notification_call_channel_description));
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the shared call id and returns it trimmed only if MyApplication.validateCallid accepts
     * it, else null.
     */
    private String getValidActiveCallId() {
        try {
            String callid = CallActivityDeep.callid.get();
            if (!MyApplication.validateCallid(callid)) return null;
            return callid.trim();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the flag from its own private preferences file; a missing key or any failure keeps the
     * rich call notification enabled.
     */
    private boolean isRichForegroundNotificationDisabled() {
        try {
            SharedPreferences prefs = getSharedPreferences(
                    PREFS_FGS_NOTIFICATION_SAFETY, MODE_PRIVATE);
            return prefs.getBoolean(KEY_DISABLE_RICH_FGS_NOTIFICATION, false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Preferences file and key read by isRichForegroundNotificationDisabled.
     */
    static final String PREFS_FGS_NOTIFICATION_SAFETY = "karma_fgs_notification_safety";
    static final String KEY_DISABLE_RICH_FGS_NOTIFICATION = "disable_rich_fgs_notification";
    static final String KEY_DISABLE_RICH_FGS_NOTIFICATION_REASON = "disable_rich_fgs_notification_reason";
    static final String KEY_DISABLE_RICH_FGS_NOTIFICATION_TS = "disable_rich_fgs_notification_ts";

}
