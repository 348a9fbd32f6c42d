/*
 * Clears the contents of the app's internal cache and code-cache directories, and optionally every
 * external cache directory, while keeping the directories themselves. A single atomic flag lets
 * only one background clean be launched at a time: clearAppCache sets it before starting a
 * minimum-priority thread, and clearCacheDirsNow clears it when a pass ends or fails internally.
 * clearCacheDirs runs the same pass on the calling thread.
 */
package com.evvoro.app;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** Clears app cache directories on a low-priority background thread. */
public final class CacheCleaner {
    /**
     * Set by compareAndSet in clearAppCache and cleared on thread-start failure or at the end of
     * each synchronous pass, including passes started through clearCacheDirs.
     */
    private static final AtomicBoolean IN_PROGRESS = new AtomicBoolean(false);

    private CacheCleaner() {
    }

    public static void clearCacheDirs(Context context, boolean includeExternal) {
        clearCacheDirsNow(context, includeExternal);
    }

    /**
     * Returns at once on a null context and falls back to the given context when
     * getApplicationContext is null.
     */
    public static void clearAppCache(Context context, boolean includeExternal) {
        if (context == null) return;
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext()
                : context;
        // A call made while the flag is set is dropped, not queued.
        if (!IN_PROGRESS.compareAndSet(false, true)) return;

        try {
            Thread worker = new Thread(new DeferredCallRunnable(1, appContext, includeExternal),
                    "CacheCleaner");
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        } catch (Throwable t) {
            // Resets the flag if creating or starting the thread throws, so later calls are not
            // blocked.
            IN_PROGRESS.set(false);
        }
    }

    private static void clearCacheDirsNow(Context appContext, boolean includeExternal) {
        try {
            safeDeleteChildren(appContext.getCacheDir());
            safeDeleteChildren(appContext.getCodeCacheDir());
        } catch (Throwable t) {
            // Internal-cache failures clear the flag and rethrow.
            IN_PROGRESS.set(false);
            throw t;
        }
        if (includeExternal) {
            try {
                // Entries for unavailable volumes can be null; safeDeleteChildren returns on null.
                File[] externalCaches = appContext.getExternalCacheDirs();
                if (externalCaches != null) {
                    for (File dir : externalCaches) {
                        safeDeleteChildren(dir);
                    }
                }
            } catch (Throwable ignored) {
                // External cache cleanup is best-effort.
            }
        }
        IN_PROGRESS.set(false);
    }

    /**
     * listFiles returns null for a non-directory or an I/O error, which ends the call quietly.
     */
    private static void safeDeleteChildren(File dir) {
        try {
            if (dir == null || !dir.exists()) return;
            File[] children = dir.listFiles();
            if (children == null) return;
            for (File child : children) {
                safeDeleteRecursively(child);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; a failed delete is
     * skipped silently.
     */
    private static void safeDeleteRecursively(File file) {
        try {
            if (file == null || !file.exists()) return;
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        safeDeleteRecursively(child);
                    }
                }
            }
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        } catch (Throwable ignored) {
        }
    }
}
