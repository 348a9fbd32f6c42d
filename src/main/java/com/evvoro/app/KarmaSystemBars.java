package com.evvoro.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import q0.e2_2;

final class KarmaSystemBars {
    private KarmaSystemBars() {}

    public static void applyBrandedDefault(Activity activity) {
        // Activities in the contextual list keep their own bar colours. A null activity does
        // nothing.
        if (activity == null || usesContextualBars(activity)) return;
        apply(activity, f0.b_2.a(activity, R.color.karma_plum));
    }

    /**
     * There is no contextual-list check here, so any activity gets black bars.
     */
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
        if (window == null) return;
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        // The contrast override is only applied on API 29 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PlatformCompat.disableNavigationBarContrast(window);
        }
        q0.z_2 keyboardController = new q0.z_2(window.getDecorView());
        e2_2 controller;
        if (Build.VERSION.SDK_INT >= 30) {
            controller = new e2_2(window.getInsetsController(), keyboardController);
            controller.b = window;
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new q0.f2_2(window, keyboardController);
        } else {
            controller = new e2_2(window, keyboardController);
        }
        controller.c(false);
        controller.a(false);
    }
}
