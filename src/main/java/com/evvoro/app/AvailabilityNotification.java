/*
 * Posts a single high-importance notification on its own channel, used to tell the user about
 * availability. The constructor registers the channel first on Android O and later, so every later
 * showNotification call posts on a channel that already exists. Building the object more than once
 * does no harm, because creating a channel that already exists changes nothing.
 */
package com.evvoro.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public final class AvailabilityNotification {

    private static final String CHANNEL_ID = "availability_notification_channel";
    /**
     * This id is fixed, so each showNotification call replaces the notification already shown
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 23887;

    private final Context context;

    public AvailabilityNotification(Context context) {
        this.context = context;
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.karma_notify_when_available), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(context.getString(R.string.karma_notification_requested));
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Does nothing while the user is logged out or when the notification service is unavailable.
     */
    public void showNotification(String title, String message) {
        if (MyApplication.isUserLoggedOut()) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.karma);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setTicker(context.getString(R.string.karma_notify_when_available));
        builder.setContentText(message);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(R.drawable.karma);
        // Auto-cancel removes the notification from the shade once the user taps it.
        builder.setAutoCancel(true);
        // On O and later the channel's own sound and vibration settings govern, so this sound
        // applies only on older releases.
        builder.setSound(soundUri);
        builder.setOngoing(false);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
