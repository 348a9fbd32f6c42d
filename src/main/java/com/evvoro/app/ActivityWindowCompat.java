/*
 * Stateless static helpers: one builds a class loader for an APK path, and the rest set the
 * turn-screen-on and show-when-locked flags on the two call activities.
 */
package com.evvoro.app;

import dalvik.system.DelegateLastClassLoader;

/** Static helpers for class loading and lock-screen window flags. */
public abstract class ActivityWindowCompat {

    public static DelegateLastClassLoader createClassLoader(ClassLoader parent, String apkPath) {
        // The path comes first in the constructor, even though this helper takes the parent first.
        return new DelegateLastClassLoader(apkPath, parent);
    }

    public static void noOp() {}

    public static void turnScreenOn(CallDirectoryActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void showOverLockScreen(CallDirectoryActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(CallRouterActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void showOverLockScreen(CallRouterActivity activity) {
        activity.setShowWhenLocked(true);
    }
}
