package com.evvoro.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import compat.KeyguardHelper;

/**
 * Posts the availability notification under one fixed id, so each new post replaces the previous
 * one instead of stacking.
 */
public final class AvailabilityNotification {

    private static final String CHANNEL_ID = "availability_notification_channel";
    private static final int NOTIFICATION_ID = 23887;

    private final Context context;

    /**
     * The channel is registered again on every construction. Posting needs it to exist on API 26+.
     */
    public AvailabilityNotification(Context context) {
        this.context = context;
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Below that, no channel is registered.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = KeyguardHelper.createChannel(context.getString(R.string.karma_notify_when_available));
                channel.setDescription(context.getString(R.string.karma_notification_requested));
                KeyguardHelper.configureChannel(channel);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public void showNotification(String title, String message) {
        // Nothing is shown once the user is logged out.
        if (MyApplication.isUserLoggedOut()) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.karma);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        e0.v_2 builder = new e0.v_2(context, CHANNEL_ID);
        builder.e = e0.v_2.b(title);
        builder.x.tickerText = e0.v_2.b(context.getString(R.string.karma_notify_when_available));
        builder.f = e0.v_2.b(message);
        builder.e(largeIcon);
        builder.x.icon = R.drawable.karma;
        builder.d(Notification.FLAG_AUTO_CANCEL, true);
        builder.f(soundUri);
        builder.d(Notification.FLAG_ONGOING_EVENT, false);

        // The fixed NOTIFICATION_ID makes repeated calls update one notification.
        notificationManager.notify(NOTIFICATION_ID, builder.a());
    }
}
