/*
 * Stateless static wrappers around platform calls: video performance points, WindowInsets.Builder
 * setters, the navigation bar contrast flag, a typed foreground-service start and TLS session
 * tickets.
 */
package com.evvoro.app;

import android.app.Notification;
import android.graphics.Insets;
import android.media.MediaCodecInfo;
import android.net.ssl.SSLSockets;
import android.view.Window;
import android.view.WindowInsets;

import javax.net.ssl.SSLSocket;

/** Static wrappers around newer platform APIs: insets, performance points, foreground service and TLS. */
public abstract class PlatformCompat {

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(
            int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint720p60() {
        // A fixed point of 1280 by 720 pixels at 60 frames per second, the same as
        // createPerformancePoint(1280, 720, 60).
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static void noOp() {
    }

    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void applyMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void applyTappableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void disableNavigationBarContrast(Window window) {
        // Passing false stops the system from forcing a contrasting scrim behind a transparent
        // navigation bar.
        window.setNavigationBarContrastEnforced(false);
    }

    public static void startForegroundCompat(MyService service, Notification notification, int foregroundType) {
        // The notification id is fixed, so a repeated call replaces the same notification instead
        // of adding another.
        service.startForeground(1337, notification, foregroundType);
    }

    public static void enableSessionTickets(SSLSocket sslSocket) {
        // The platform throws IllegalArgumentException if the socket did not come from the
        // platform's own TLS provider.
        SSLSockets.setUseSessionTickets(sslSocket, true);
    }
}
