/*
 * Posts a chat notification for one peer thread, with the sender's avatar, a list of recent lines
 * and an inline reply action. A caller builds an instance with the message, chat name and peer id,
 * then calls execute. execute resolves the thread id from the stored user id, drops repeats seen
 * within the duplicate window, and queues avatar loading on the instance's single-thread executor.
 * loadAvatarOnWorker downloads the bitmap and posts it to the main-thread handler, and
 * onAvatarLoaded passes it to showNotification, which builds and posts the notification and shuts
 * the executor down. The static maps messageMap and recentMessageTimes hold per-thread history and
 * duplicate timestamps shared by every instance, and the static clear methods empty them as
 * notifications are cancelled.
 */
package com.evvoro.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendNotification {

    private static final boolean FORCE_FULLSCREEN_HEADSUP = false;
    /**
     * Channel id used by both the visible notification and its lock-screen public version.
     */
    private static final String CHAT_CHANNEL_ID_ALERT = "karma_chat_alert_sys_v5";
    /**
     * Joins the thread id and the normalized text into a duplicate key.
     * clearRecentMessagesForThread matches keys by the thread id plus this separator as a prefix,
     * so the two must stay in step.
     */
    private static final String DUPLICATE_KEY_SEPARATOR = "\u001F";
    /**
     * The same normalized text in the same thread within 15 seconds is dropped. Entries older than
     * twice this, 30 seconds, are purged on the next check.
     */
    private static final long DUPLICATE_MESSAGE_WINDOW_MS = 15_000L;
    /**
     * Avatar downloads above 8 MiB are abandoned, whether the server declares that size or the
     * stream passes it while copying.
     */
    private static final long MAX_AVATAR_DOWNLOAD_BYTES = 8L * 1024L * 1024L;
    /**
     * Longest side, in pixels, of any avatar or fallback icon bitmap after sampling and scaling.
     */
    private static final int MAX_AVATAR_DIMENSION_PX = 256;
    private static final int AVATAR_COPY_BUFFER_BYTES = 16 * 1024;
    /**
     * Id of a summary notification that is cancelled after each post and when the last thread is
     * cleared.
     */
    private static final int CHAT_SUMMARY_ID = 1701;
    /**
     * Guards recentMessageTimes so that the check-then-put in isDuplicateRecentMessage and the
     * prefix purge each run as one step, even though the map itself is concurrent.
     */
    private static final Object RECENT_MESSAGE_LOCK = new Object();
    /**
     * Maps a duplicate key to the time, in milliseconds, when it was last accepted.
     */
    private static final Map<String, Long> recentMessageTimes = new ConcurrentHashMap<>();

    /**
     * Per-thread history of up to ten recent message texts, shared by all instances and rendered
     * as inbox lines. clearNotifications and clearThreadId remove it.
     */
    public static final Map<String, List<String>> messageMap = new ConcurrentHashMap<>();

    private final Context ctx;
    private final String message;
    private final String chatname;
    private final String uid;
    /**
     * avatarUrl and notificationThreadId are set by execute and read later in showNotification, so
     * execute must run before anything is displayed.
     */
    private String avatarUrl;
    private String notificationThreadId;

    /**
     * Main-thread handler that receives the downloaded bitmap.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One executor per instance. It is shut down once the notification is skipped, rejected or
     * shown; after that any further task is rejected, which the catch in execute turns into a
     * silent no-op.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SendNotification(Context context, String message, String chatname, String uid) {
        // Holds the application context, so an Activity passed in is not kept alive by the pending
        // work.
        this.ctx = context.getApplicationContext();
        this.message = message != null ? message : "";
        // A null or blank chat name falls back to the anonymous label string.
        this.chatname = chatname != null && !chatname.trim().isEmpty()
                ? chatname
                : ctx.getString(R.string.karma_legacy_notification_anonymous);
        // The peer id is normalized the same way as the stored user id, so threadId pairs the two
        // consistently.
        this.uid = ChatPaths.normalizeUserId(uid);
    }

    /**
     * Builds the thread id for the signed-in user and this peer. It returns null when the user is
     * logged out, when either id is unusable, or on any exception. Both execute and
     * showNotification call it.
     */
    private String resolveThreadId() {
        try {
            if (MyApplication.isUserLoggedOut()) return null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String myId = ChatPaths.normalizeUserId(prefs.getString("USER_ID", ""));
            if (!ChatPaths.isUsableUserId(myId) || !ChatPaths.isUsableUserId(uid)) return null;
            return ChatPaths.threadId(myId, uid);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Non-blocking for the caller; bitmap download runs off-thread.
     */
    public void execute(String imageUrl) {
        this.avatarUrl = imageUrl;
        notificationThreadId = resolveThreadId();
        // Skips when there is no thread or the same text arrived recently. The executor is shut
        // down here because no task will run.
        if (notificationThreadId == null || isDuplicateRecentMessage(
                notificationThreadId, message, System.currentTimeMillis())) {
            executor.shutdown();
            return;
        }
        try {
            // Queues the avatar load. A rejected task, for example after an earlier shutdown, is
            // swallowed and the executor is shut down.
            executor.execute(new ReceiptShareRunnable(2, this, imageUrl));
        } catch (RuntimeException ignored) {
            executor.shutdown();
        }
    }

    /**
     * Runs on the executor thread. downloadImage returns null on any failure, and the result is
     * posted to the main thread either way, so the notification is still shown without an avatar.
     */
    private void loadAvatarOnWorker(String imageUrl) {
        Bitmap bitmap = downloadImage(imageUrl);
        handler.post(new ReceiptShareRunnable(1, this, bitmap));
    }

    /**
     * Main-thread step. A null bitmap makes showNotification use the bundled icon instead.
     */
    private void onAvatarLoaded(Bitmap avatarBitmap) {
        showNotification(avatarBitmap);
    }

    private void showNotification(Bitmap avatarBitmap) {
        // Name shown in the title and the inbox lines; the raw chatname still goes into the intent
        // extras.
        String displayChatName = KarmaNameTransliterator.forDisplay(ctx, chatname);
        try {
            if (MyApplication.isUserLoggedOut()) return;

            // The thread id is resolved again and must match the one captured in execute. A
            // logout, or a different stored USER_ID, between queuing and display drops the
            // notification.
            String threadId = resolveThreadId();
            if (threadId == null || !threadId.equals(notificationThreadId)) return;

            // One id per thread, so each peer's notification replaces its previous one. The same
            // id is the PendingIntent request code, so each thread keeps its own intents.
            int notificationId = ChatPaths.notificationId(threadId);

            List<String> messages = messageMap.get(threadId);
            if (messages == null) {
                messages = new ArrayList<>();
                messageMap.put(threadId, messages);
            }
            messages.add(message);
            // Caps history at ten: the eleventh message removes the oldest, so the inbox style
            // shows at most ten lines.
            while (messages.size() > 10) {
                messages.remove(0);
            }

            Intent notificationIntent = new Intent(ctx, MyChat.class)
                    .putExtra("U_ID", uid)
                    .putExtra("Chat_Name", chatname);
            // The avatar URL is passed to the chat screen only when one was supplied.
            if (avatarUrl != null) {
                notificationIntent.putExtra("USER_PIC", avatarUrl);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    ctx, notificationId, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent replyIntent = new Intent(ctx, ChatReplyReceiver.class)
                    .putExtra("peer_id", uid)
                    .putExtra("peer_name", chatname)
                    .putExtra("peer_pic", avatarUrl)
                    .putExtra("thread_id", threadId);
            // From Android 12 on, the reply intent must be mutable, because the system fills the
            // typed reply into it through RemoteInput.
            int replyPiFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                replyPiFlags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent replyPendingIntent = PendingIntent.getBroadcast(
                    ctx, notificationId, replyIntent, replyPiFlags);
            RemoteInput remoteInput = new RemoteInput.Builder(ChatReplyReceiver.KEY_TEXT_REPLY)
                    .setLabel(ctx.getString(R.string.karma_legacy_notification_reply))
                    .build();
            NotificationCompat.Action.Builder replyActionBuilder = new NotificationCompat.Action.Builder(
                    IconCompat.createWithResource(null, "", android.R.drawable.ic_menu_send),
                    ctx.getString(R.string.karma_legacy_notification_reply),
                    replyPendingIntent);
            // The text field's result is stored under ChatReplyReceiver.KEY_TEXT_REPLY. Allowing
            // generated replies lets the system offer suggested answers.
            replyActionBuilder.addRemoteInput(remoteInput);
            replyActionBuilder.setAllowGeneratedReplies(true);
            NotificationCompat.Action replyAction = replyActionBuilder.build();

            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a notification manager nothing is posted, but the finally block still shuts
            // the executor down.
            if (notificationManager == null) {
                return;
            }

            // Creates the chat alert channel only on Android 8 and later, and only when none is
            // found, since channel settings such as sound and vibration are fixed once the channel
            // is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && PlatformHelper.getChatAlertChannel(notificationManager) == null) {
                NotificationChannel chatAlertCh = PlatformHelper.createChatAlertChannel(
                        ctx.getString(R.string.karma_legacy_notification_incoming_chat_channel));
                chatAlertCh.setDescription(
                        ctx.getString(R.string.karma_legacy_notification_incoming_chat_description));
                chatAlertCh.enableVibration(true);
                // Pattern in milliseconds: no delay, vibrate 200, pause 120, vibrate 200. The
                // builder below sets the same pattern for devices without channels.
                chatAlertCh.setVibrationPattern(new long[]{0, 200, 120, 200});
                chatAlertCh.setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build());
                notificationManager.createNotificationChannel(chatAlertCh);
            }

            // Falls back to a downscaled app icon when no avatar was loaded. That icon is itself
            // null if decoding fails.
            Bitmap notificationIcon = avatarBitmap != null ? avatarBitmap : decodeBoundedFallbackIcon();

            // Each stored message becomes one line prefixed with the display name. For example,
            // three messages give three lines plus an unread-count summary built with 3.
            NotificationCompat.InboxStyle messagingStyle = new NotificationCompat.InboxStyle();
            for (String prior : messages) {
                messagingStyle.addLine(displayChatName + ": " + prior);
            }
            if (messages.size() > 1) {
                messagingStyle.setSummaryText(
                        ctx.getString(R.string.karma_legacy_notification_unread_count, messages.size()));
            }

            // Redacted version shown on the lock screen.
            NotificationCompat.Builder publicVersionBuilder = new NotificationCompat.Builder(ctx, CHAT_CHANNEL_ID_ALERT);
            publicVersionBuilder.setSmallIcon(R.drawable.karma);
            publicVersionBuilder.setContentTitle(ctx.getString(R.string.app_name));
            publicVersionBuilder.setContentText(ctx.getString(R.string.karma_notification_message_label));
            publicVersionBuilder.setGroup("msg");
            Notification publicVersion = publicVersionBuilder.build();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHAT_CHANNEL_ID_ALERT);
            builder.setContentTitle(displayChatName);
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.karma);
            builder.setLargeIcon(notificationIcon);
            builder.setAutoCancel(true);
            // Alert-once is off, so every new message in a thread sounds again even though it
            // updates the same notification id.
            builder.setOnlyAlertOnce(false);
            builder.setOngoing(false);
            builder.setContentIntent(pendingIntent);
            builder.setGroup("msg");
            // PRIVATE visibility makes the lock screen show the public version. That version
            // carries only the app name and a generic label, not the sender or the text.
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            builder.setPublicVersion(publicVersion);
            builder.setStyle(messagingStyle);
            builder.addAction(replyAction);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setVibrate(new long[]{0, 200, 120, 200});
            builder.setDefaults(3);

            // Login state is checked again right before posting, so a logout while the
            // notification was being built suppresses it.
            if (!MyApplication.isUserLoggedOut()) {
                notificationManager.notify(notificationId, builder.build());
                // Any notification posted under the summary id is removed after each post.
                notificationManager.cancel(CHAT_SUMMARY_ID);
            }
        } catch (Exception ignored) {
            // Notification UI failed — do not crash.
        } finally {
            // Runs on every path out of the try and ends this instance's executor.
            executor.shutdown();
        }
    }

    /**
     * Static entry point that forwards a bitmap to the private main-thread display step.
     */
    public static void runShowNotification(SendNotification notification, Bitmap bitmap) {
        notification.onAvatarLoaded(bitmap);
    }

    /**
     * Static entry point that forwards a URL to the private worker load step.
     */
    public static void loadAvatarAndNotify(SendNotification notification, String imageUrl) {
        notification.loadAvatarOnWorker(imageUrl);
    }

    /**
     * Downloads to a temporary cache file rather than into memory, then decodes from there. It
     * returns null for blank URLs, non-2xx responses, oversized bodies, a missing cache directory,
     * any exception or an out-of-memory error.
     */
    private Bitmap downloadImage(String url) {
        if (url == null || url.trim().isEmpty()) return null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        File tempFile = null;
        try {
            URL imageUrl = new URL(url);
            connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setDoInput(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) return null;
            // An unknown length is reported as -1 and passes this check; the byte count below
            // still enforces the limit while streaming.
            long declaredLength = connection.getContentLengthLong();
            if (declaredLength > MAX_AVATAR_DOWNLOAD_BYTES) return null;

            File cacheDirectory = ctx.getCacheDir();
            if (cacheDirectory == null) return null;
            tempFile = File.createTempFile("karma_notif_avatar_", ".img", cacheDirectory);
            inputStream = connection.getInputStream();
            try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempFile))) {
                byte[] buffer = new byte[AVATAR_COPY_BUFFER_BYTES];
                long totalBytes = 0L;
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    totalBytes += bytesRead;
                    // Returning here leaves both the try-with-resources and the outer try, so the
                    // partial file is closed and then deleted.
                    if (totalBytes > MAX_AVATAR_DOWNLOAD_BYTES) return null;
                    output.write(buffer, 0, bytesRead);
                }
            }
            return decodeBoundedBitmapFile(tempFile);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            if (inputStream != null) try { inputStream.close(); } catch (Exception ignored) {}
            if (connection != null) connection.disconnect();
            // The temp file is deleted on every path, including after a successful decode, since
            // the bitmap no longer needs it.
            if (tempFile != null) try { tempFile.delete(); } catch (Exception ignored) {}
        }
    }

    /**
     * Decodes in two passes. The first reads only the dimensions, and a non-image gives zero sizes
     * and returns null. The second decodes with a power-of-two sample size, and scaleBitmapToFit
     * trims whatever is left over.
     */
    private static Bitmap decodeBoundedBitmapFile(File source) {
        if (source == null) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateAvatarInSampleSize(
                bounds.outWidth, bounds.outHeight, MAX_AVATAR_DIMENSION_PX);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        Bitmap decoded = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        return scaleBitmapToFit(decoded, MAX_AVATAR_DIMENSION_PX);
    }

    /**
     * Same two-pass decode for the bundled icon. inScaled is off in both passes, so the bounds and
     * the decode use the resource's raw pixel size rather than a density-scaled one.
     */
    private Bitmap decodeBoundedFallbackIcon() {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            bounds.inScaled = false;
            BitmapFactory.decodeResource(ctx.getResources(), R.drawable.karma, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateAvatarInSampleSize(
                    bounds.outWidth, bounds.outHeight, MAX_AVATAR_DIMENSION_PX);
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScaled = false;
            Bitmap decoded = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.karma, options);
            return scaleBitmapToFit(decoded, MAX_AVATAR_DIMENSION_PX);
        } catch (Exception | OutOfMemoryError ignored) {
            return null;
        }
    }

    /**
     * Doubles the sample size until both sides divided by it fit the limit. For example, 1000x600
     * with limit 256 goes 1, 2, 4 and stops at 4 (250x150). Non-positive inputs give 1, and the
     * check before doubling keeps the value from overflowing.
     */
    public static int calculateAvatarInSampleSize(int width, int height, int maxDimension) {
        if (width <= 0 || height <= 0 || maxDimension <= 0) return 1;
        int sampleSize = 1;
        while ((width / sampleSize) > maxDimension
                || (height / sampleSize) > maxDimension) {
            if (sampleSize > Integer.MAX_VALUE / 2) break;
            sampleSize *= 2;
        }
        return Math.max(1, sampleSize);
    }

    /**
     * Scales by the smaller of the two ratios, so both sides fit and the aspect ratio is kept. For
     * example, 300x200 with limit 256 gives a scale of 0.853 and a size of 256x171. The source is
     * recycled when a new bitmap is created, so callers must use only the returned bitmap.
     */
    private static Bitmap scaleBitmapToFit(Bitmap source, int maxDimension) {
        if (source == null || maxDimension <= 0) return source;
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= maxDimension && height <= maxDimension) return source;
        float scale = Math.min(
                maxDimension / (float) Math.max(1, width),
                maxDimension / (float) Math.max(1, height));
        int scaledWidth = Math.max(1, Math.round(width * scale));
        int scaledHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
        if (scaled != source) source.recycle();
        return scaled;
    }

    /**
     * Cancels every tracked thread notification and the summary, then empties both static maps.
     * Nothing is cleared if the notification manager is unavailable.
     */
    public static void clearNotifications(Context context) {
        if (context == null) return;
        try {
            Context appCtx = context.getApplicationContext();
            NotificationManager nm = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                for (String threadId : messageMap.keySet()) {
                    if (threadId != null) {
                        nm.cancel(ChatPaths.notificationId(threadId));
                    }
                }
                nm.cancel(CHAT_SUMMARY_ID);
                messageMap.clear();
                synchronized (RECENT_MESSAGE_LOCK) {
                    recentMessageTimes.clear();
                }
            }
        } catch (Exception ignored) {
            // no-op
        }
    }

    /**
     * Rebuilds the thread id from the stored USER_ID and the peer id, then clears that thread. It
     * does nothing without a usable stored id.
     */
    public static void clearThread(Context context, String peerUid) {
        if (context == null || !ChatPaths.isUsableUserId(peerUid)) return;
        try {
            Context appCtx = context.getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
            String myId = ChatPaths.normalizeUserId(prefs.getString("USER_ID", ""));
            if (!ChatPaths.isUsableUserId(myId)) return;
            clearThreadId(appCtx, ChatPaths.threadId(myId, peerUid));
        } catch (Exception ignored) {}
    }

    /**
     * Cancels one thread's notification and forgets its history and duplicate keys. Once no thread
     * history remains, it also cancels the summary.
     */
    public static void clearThreadId(Context context, String threadId) {
        if (context == null || threadId == null) return;
        try {
            Context appCtx = context.getApplicationContext();
            NotificationManager nm = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(ChatPaths.notificationId(threadId));
                messageMap.remove(threadId);
                clearRecentMessagesForThread(threadId);
                boolean noThreadsLeft = messageMap.isEmpty();
                if (noThreadsLeft) {
                    nm.cancel(CHAT_SUMMARY_ID);
                }
            }
        } catch (Exception ignored) {
            // no-op
        }
    }

    /**
     * Removes every duplicate key that starts with the thread id plus the separator. The trailing
     * separator means that thread ab does not match the keys of thread abc.
     */
    private static void clearRecentMessagesForThread(String threadId) {
        synchronized (RECENT_MESSAGE_LOCK) {
            String prefix = threadId + DUPLICATE_KEY_SEPARATOR;
            Iterator<String> iterator = recentMessageTimes.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key != null && key.startsWith(prefix)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns true only when the same normalized text was accepted for this thread less than 15
     * seconds earlier; otherwise it records now and returns false. For example, with a text
     * accepted at 0 ms, a repeat at 10,000 ms is a duplicate and does not refresh the time, while
     * one at 16,000 ms is accepted and stored. Blank thread ids and text that normalizes to empty
     * are never duplicates and are never recorded.
     */
    public static boolean isDuplicateRecentMessage(String threadId, String message, long nowMs) {
        synchronized (RECENT_MESSAGE_LOCK) {
            if (threadId == null || threadId.trim().isEmpty()) return false;
            String normalizedMessage = ChatTextValidator.normalize(message);
            if (normalizedMessage.isEmpty()) return false;

            // Stale entries are purged on each check, so the map keeps only recent keys.
            cleanupRecentMessages(nowMs);
            String key = duplicateKey(threadId, normalizedMessage);
            Long previousTimestamp = recentMessageTimes.get(key);
            if (previousTimestamp != null
                    && nowMs - previousTimestamp < DUPLICATE_MESSAGE_WINDOW_MS) {
                return true;
            }
            recentMessageTimes.put(key, nowMs);
            return false;
        }
    }

    private static String duplicateKey(String threadId, String normalizedMessage) {
        return threadId + DUPLICATE_KEY_SEPARATOR + normalizedMessage;
    }

    /**
     * Called under RECENT_MESSAGE_LOCK. It removes entries with a null time or older than 30
     * seconds; for example, at 40,000 ms an entry stamped 9,000 ms is removed.
     */
    private static void cleanupRecentMessages(long nowMs) {
        Iterator<Map.Entry<String, Long>> iterator = recentMessageTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Long timestamp = iterator.next().getValue();
            if (timestamp == null
                    || nowMs - timestamp > DUPLICATE_MESSAGE_WINDOW_MS * 2L) {
                iterator.remove();
            }
        }
    }
}
