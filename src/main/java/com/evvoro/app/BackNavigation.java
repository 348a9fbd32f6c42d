/*
 * Closes an activity without leaving the user outside the app. When other activities sit below it
 * in the task, it just finishes. When it is the task root, it first opens a destination: home, or
 * a given fallback. Both paths skip activities that are already finishing or destroyed.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.Intent;

final class BackNavigation {

    private BackNavigation() {
    }

    private static boolean canNavigate(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void finishOrHome(Activity activity) {
        if (!canNavigate(activity)) {
            return;
        }

        if (!activity.isTaskRoot()) {
            activity.finish();
            return;
        }

        MyApplication.openHome(activity);
    }

    public static void finishOrFallback(Activity activity, Intent fallbackIntent) {
        if (!canNavigate(activity)) {
            return;
        }

        if (!activity.isTaskRoot()) {
            activity.finish();
            return;
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the fallback in this task
        // instead of stacking a duplicate.
        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(fallbackIntent);
        activity.finish();
    }

    public static void finishOrFallback(Activity activity, Class<? extends Activity> fallbackActivity) {
        finishOrFallback(activity, new Intent(activity, fallbackActivity));
    }
}
