/*
 * Gathers one-line forwards to Android framework calls in one stateless class. Each method passes
 * its arguments through unchanged and adds no checks. Two channel ids each appear in a getter and
 * in a creator, so a getter finds a channel only after a channel with that id has been registered
 * with the NotificationManager.
 */
package com.evvoro.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Static wrappers around platform APIs added in Android O (API 26).
 */
public abstract class PlatformHelper {

    public static NotificationChannel createNotificationChannel(String id, String name) {
        // Low importance, unlike the chat alert and availability channels below, which use high
        // importance.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder createNotificationBuilder(MyService context, String fetching_dialog) {
        // The second argument is the id of the channel the built notification is posted to.
        return new Notification.Builder(context, fetching_dialog);
    }

    public static NotificationChannel getChatAlertChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been created yet, which lets a caller tell
        // whether the channel still needs creating.
        return notificationManager.getNotificationChannel("karma_chat_alert_sys_v5");
    }

    public static NotificationChannel createChatAlertChannel(String title) {
        return new NotificationChannel("karma_chat_alert_sys_v5", title, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setBatteryNotLow(JobInfo.Builder builder, boolean val) {
        builder.setRequiresBatteryNotLow(val);
    }

    public static void setStorageNotLow(JobInfo.Builder builder, boolean val) {
        builder.setRequiresStorageNotLow(val);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String channel_no_dnd) {
        // Uses the same id as getAvailabilityChannel; the parameter sets only the channel's
        // visible name.
        return new NotificationChannel("com.google.android.gms.availability", channel_no_dnd, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void registerReceiver(Context context, BroadcastReceiver sms, IntentFilter intentFilter, int nonExported) {
        // The int is passed as the registration flags, which decide whether broadcasts from other
        // apps reach the receiver.
        context.registerReceiver(sms, intentFilter, nonExported);
    }

    public static void setColorMode(Configuration config, int colorMode) {
        // Writes straight into the given Configuration, so the caller's object is changed in
        // place.
        config.colorMode = colorMode;
    }

    public static void clipOutRectF(Canvas shadowCanvas, RectF shadowPath) {
        shadowCanvas.clipOutRect(shadowPath);
    }

    public static void setFontVariation(TextPaint paint, String s) {
        paint.setFontVariationSettings(s);
    }

    public static void setAutofillImportant(TextInputLayout textInputLayout) {
        textInputLayout.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void registerBillingReceiver(Context applicationContext, BroadcastReceiver mMessageReceiver, IntentFilter intent, int nonExported) {
        // Only senders holding the named permission can deliver to this receiver, and the null
        // handler means onReceive runs on the main thread.
        applicationContext.registerReceiver(mMessageReceiver,intent,"com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST",null,nonExported);
    }

    public static void startForeground(Context context, Intent notificationIntent) {
        // A service started this way must call startForeground promptly, as the platform requires.
        context.startForegroundService(notificationIntent);
    }
}
