/*
 * Colors an activity's status and navigation bars with one shared color, plum for the branded
 * default or black for media screens. Both public entry points ignore a null activity and end in
 * apply, which also keeps bar icons light on the dark color.
 */
package com.evvoro.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

final class KarmaSystemBars {
    private KarmaSystemBars() {}

    public static void applyBrandedDefault(Activity activity) {
        // CreatorFeedActivity, Fullscreen and CallActivityDeep are skipped here, so their bars are
        // left unchanged.
        if (activity == null || usesContextualBars(activity)) return;
        apply(activity, ContextCompat.getColor(activity, R.color.karma_plum));
    }

    public static void applyDarkMedia(Activity activity) {
        if (activity == null) return;
        apply(activity, Color.BLACK);
    }

    private static boolean usesContextualBars(Activity activity) {
        return activity instanceof CreatorFeedActivity
                || activity instanceof Fullscreen
                || activity instanceof CallActivityDeep;
    }

    private static void apply(Activity activity, int color) {
        Window window = activity.getWindow();
        // With no window yet there is nothing to color, so it returns quietly.
        if (window == null) return;
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        // The navigation bar contrast change is requested only on API 29 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PlatformCompat.disableNavigationBarContrast(window);
        }
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }
}
