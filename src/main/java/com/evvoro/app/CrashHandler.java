/*
 * Installed as the default uncaught-exception handler, it records each crash on disk and then
 * hands the crash to the earlier handler or kills the process. Under one static lock,
 * uncaughtException builds a stack text and updates a meta file that counts crashes in a rolling
 * window. It then writes crash_stack.txt and a per-crash JSON report, and prunes old reports.
 * Outside the lock it schedules an app restart unless crashes repeat too quickly or too often.
 * Each helper swallows its own errors, so a reporting failure does not stop the hand-off.
 */
package com.evvoro.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Writes JSON crash reports under app-private {@code crash_reports/}.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * A restart is skipped when more than CONSEC_MAX crashes fall within CONSEC_WINDOW_MS of the
     * window's first crash, or when a crash comes within LOOP_GUARD_MS of the previous one.
     */
    private static final int CONSEC_MAX = 3;
    private static final long CONSEC_WINDOW_MS = 60_000L;
    private static final long LOOP_GUARD_MS = 5_000L;
    /**
     * At most this many crash_*.json reports are kept, and the stack text is cut to 128 KiB of
     * UTF-8.
     */
    private static final int MAX_PENDING_REPORTS = 8;
    private static final int MAX_STACK_BYTES = 128 * 1024;
    private static final long RESTART_DELAY_MS = 1_500L;

    static final String REPORT_DIR = "crash_reports";
    static final String REPORT_PREFIX = "crash_";
    static final String REPORT_SUFFIX = ".json";
    static final String META_FILE = "crash_meta.json";
    static final String STACK_FILE = "crash_stack.txt";

    /**
     * Static, so separate handler instances in one process still serialize their reads and writes
     * of the meta and report files.
     */
    private static final Object FILE_LOCK = new Object();

    private final Context appContext;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Prefers the application context, so a passed-in activity is not retained. Whatever default
     * handler is installed at construction becomes the one crashes are delegated to.
     */
    public CrashHandler(Context context) {
        Context application = null;
        if (context != null) {
            application = context.getApplicationContext();
        }
        this.appContext = application != null ? application : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        this.defaultHandler = current != this ? current : null;
    }

    /**
     * Orders files oldest first by modification time. acceptsCrashReport matches crash_*.json
     * names and ignores the directory argument.
     */
    static int compareReportsByLastModified(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }

    static boolean acceptsCrashReport(File ignoredDir, String name) {
        return name.startsWith(REPORT_PREFIX) && name.endsWith(REPORT_SUFFIX);
    }

    /**
     * Joins wall time, process id and thread id with underscores, for example 1500_321_2; the same
     * id also names the report file.
     */
    private static String buildCrashId(long nowMs, Thread thread) {
        long threadId = thread != null ? thread.getId() : 0L;
        return nowMs + "_" + android.os.Process.myPid() + "_" + threadId;
    }

    /**
     * Writes a thread header, the full trace with its causes, and crash context lines. Text over
     * 128 KiB is cut on a byte boundary, and decoding the cut bytes turns a split multibyte
     * character into a replacement character. Any failure falls back to a two-line message.
     */
    private String buildStack(String crashId, long nowMs, long elapsedMs, Thread thread, Throwable throwable) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            printWriter.println("Thread: " + safeThreadName(thread) + " id=" + (thread != null ? thread.getId() : 0L));
            if (throwable != null) {
                throwable.printStackTrace(printWriter);
            } else {
                printWriter.println("Crash (throwable unavailable)");
            }
            printWriter.println();
            printWriter.println("CrashId: " + crashId);
            printWriter.println("CrashTs: " + nowMs);
            printWriter.println("ElapsedRealtimeMs: " + elapsedMs);
            printWriter.println("ForegroundActivity: " + safeForegroundActivityName());
            printWriter.println("CallMemory: " + CallMemoryTelemetry.snapshotForCrash());
            printWriter.flush();
            String text = stringWriter.toString();
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            if (bytes.length <= MAX_STACK_BYTES) {
                return new String(bytes, StandardCharsets.UTF_8);
            }
            byte[] truncated = new byte[MAX_STACK_BYTES];
            System.arraycopy(bytes, 0, truncated, 0, MAX_STACK_BYTES);
            return new String(truncated, StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
            return "Thread: " + safeThreadName(thread) + "\nCrash (stack unavailable)";
        }
    }

    /**
     * Without an earlier handler, or if that handler throws, the process is killed, and exit code
     * 10 is used as a last resort.
     */
    private void delegateToSystem(Thread thread, Throwable throwable) {
        try {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        } catch (Throwable ignored) {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable ignored2) {
            }
            try {
                System.exit(10);
            } catch (Throwable ignored2) {
            }
        }
    }

    private File filesDir() {
        try {
            return appContext != null ? appContext.getFilesDir() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Does nothing when a CrashHandler is already the default, so repeated calls do not wrap one
     * handler inside another.
     */
    public static void install(Context context) {
        try {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            if (!(current instanceof CrashHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks the cause chain, matching on the class name or the message, then falls back to
     * searching the built stack text for the same markers.
     */
    private static boolean isForegroundNotificationStartCrash(Throwable throwable, String stack) {
        for (Throwable current = throwable; current != null; current = current.getCause()) {
            String className = current.getClass().getName();
            String message = current.getMessage();
            if (className.contains("CannotPostForegroundServiceNotificationException")
                    || (message != null && message.contains("Bad notification for startForeground"))) {
                return true;
            }
        }
        return stack != null
                && (stack.contains("CannotPostForegroundServiceNotificationException")
                || stack.contains("Bad notification for startForeground"));
    }

    /**
     * When the crash came from posting the foreground-service notification, latches a
     * preference flag that disables the rich foreground notification.
     */
    private void maybeDisableRichForegroundNotification(long nowMs, Throwable throwable, String stack) {
        try {
            if (appContext == null || !isForegroundNotificationStartCrash(throwable, stack)) {
                return;
            }
            // commit writes synchronously, so the flag reaches disk before the process is killed;
            // an apply call would only queue the write.
            appContext.getSharedPreferences("karma_fgs_notification_safety", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("disable_rich_fgs_notification", true)
                    .putLong("disable_rich_fgs_notification_ts", nowMs)
                    .putString(
                            "disable_rich_fgs_notification_reason",
                            throwable == null ? "unknown" : throwable.getClass().getName()
                    )
                    .commit();
        } catch (Throwable ignored) {
        }
    }

    /**
     * If the package lookup fails, the version name stays "0" and the code stays 0. The long
     * version code is read from API 28 on, and the int field before that.
     */
    private void putAppDeviceInfo(JSONObject json) {
        try {
            String packageName = appContext != null ? appContext.getPackageName() : "";
            String versionName = "0";
            long versionCode = 0L;
            if (appContext != null && packageName != null && !packageName.isEmpty()) {
                try {
                    PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, 0);
                    versionName = info.versionName != null ? info.versionName : "0";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        versionCode = info.getLongVersionCode();
                    } else {
                        versionCode = info.versionCode;
                    }
                } catch (Throwable ignored) {
                }
            }
            json.put("package", packageName != null ? packageName : "");
            json.put("versionName", versionName);
            json.put("versionCode", versionCode);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("osRelease", Build.VERSION.RELEASE);
            json.put("securityPatch", Build.VERSION.SECURITY_PATCH);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Creates crash_reports under the files directory on demand, and returns null when it cannot.
     */
    private File reportsDir() {
        try {
            File filesDir = filesDir();
            if (filesDir == null) return null;
            File dir = new File(filesDir, REPORT_DIR);
            if (!dir.exists() && !dir.mkdirs()) return null;
            return dir;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Writes to a .tmp sibling, syncs it, then renames it over the target, so readers see either
     * the old file or the whole new one. If the rename fails, the target is deleted and the rename
     * retried, and if that also fails the bytes are written directly. A write error closes the
     * temp stream and is rethrown to the outer catch, so the target is not written.
     */
    private void safeAtomicWrite(File file, String content) {
        try {
            if (file == null) return;
            File parent = file.getParentFile();
            if (parent == null) return;
            if (!parent.exists() && !parent.mkdirs()) return;
            File tmp = new File(parent, file.getName() + ".tmp");
            try {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            } catch (Throwable ignored) {
            }
            byte[] bytes = content != null ? content.getBytes(StandardCharsets.UTF_8) : new byte[0];
            FileOutputStream tmpStream = new FileOutputStream(tmp, false);
            try {
                tmpStream.write(bytes);
                tmpStream.flush();
            } catch (Throwable writeError) {
                try {
                    tmpStream.close();
                } catch (Throwable closeError) {
                    writeError.addSuppressed(closeError);
                }
                throw writeError;
            }
            try {
                tmpStream.getFD().sync();
            } catch (Throwable ignored) {
            }
            try {
                tmpStream.close();
            } catch (Throwable ignored) {
            }
            if (!tmp.renameTo(file)) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                } catch (Throwable ignored) {
                }
                if (!tmp.renameTo(file)) {
                    try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
                        outputStream.write(bytes);
                        outputStream.flush();
                        try {
                            outputStream.getFD().sync();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static long safeElapsed() {
        try {
            return SystemClock.elapsedRealtime();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Returns an empty string when no activity is focused or the lookup throws.
     */
    private String safeForegroundActivityName() {
        try {
            Activity activity = MyApplication.getFocusedActivity();
            return activity != null ? activity.getClass().getName() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static long safeNow() {
        try {
            return System.currentTimeMillis();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * A missing file, an empty read or a JSON error leaves zeros and an empty id, which
     * uncaughtException treats as no earlier crash; only the first 8 KiB are read.
     */
    private Meta safeReadMeta() {
        Meta meta = new Meta();
        try {
            File filesDir = filesDir();
            if (filesDir == null) return meta;
            File file = new File(filesDir, META_FILE);
            if (!file.exists()) return meta;
            String text = safeReadSmall(file, 8192);
            if (text == null || text.isEmpty()) return meta;
            JSONObject json = new JSONObject(text);
            meta.lastTs = json.optLong("lastTs", 0L);
            meta.firstTs = json.optLong("firstTs", 0L);
            meta.count = json.optInt("count", 0);
            meta.lastCrashId = json.optString("lastCrashId", "");
        } catch (Throwable ignored) {
        }
        return meta;
    }

    /**
     * Makes a single read of at most maxBytes and returns whatever that read delivered. An empty
     * file, a zero-byte read or an error returns null.
     */
    private String safeReadSmall(File file, int maxBytes) {
        try {
            long length = file.length();
            if (length <= 0 || maxBytes <= 0) return null;
            int toRead = (int) Math.min(length, maxBytes);
            byte[] bytes = new byte[toRead];
            try (FileInputStream inputStream = new FileInputStream(file)) {
                int read = inputStream.read(bytes);
                if (read <= 0) return null;
                return new String(bytes, 0, read, StandardCharsets.UTF_8);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Falls back to the home activity when the package has no launch intent. The clear-task flags
     * start a fresh task and the crash_restart extra marks the launch. FLAG_CANCEL_CURRENT
     * replaces any pending restart with request code 1001. The alarm fires 1.5 s later on the
     * elapsed clock and may run while the device is idle.
     */
    private void safeScheduleRestart() {
        try {
            if (appContext == null) return;
            Intent launchIntent = null;
            try {
                launchIntent = appContext.getPackageManager()
                        .getLaunchIntentForPackage(appContext.getPackageName());
            } catch (Throwable ignored) {
            }
            if (launchIntent == null) {
                launchIntent = new Intent(appContext, MyApplication.homeActivityClass());
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent.putExtra("crash_restart", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    appContext,
                    1001,
                    launchIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.setAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + RESTART_DELAY_MS,
                        pendingIntent
                );
            }
        } catch (Throwable ignored) {
        }
    }

    private static String safeThreadName(Thread thread) {
        try {
            if (thread != null && thread.getName() != null) return thread.getName();
        } catch (Throwable ignored) {
        }
        return "unknown";
    }

    /**
     * After sorting with the report comparator, deletes the first files.length minus 8 entries;
     * with 11 reports, 3 are removed.
     */
    private void safeTrimReports() {
        try {
            File dir = reportsDir();
            if (dir == null) return;
            File[] files = dir.listFiles(new FileFilterDispatcher(0));
            if (files == null || files.length <= MAX_PENDING_REPORTS) return;
            Arrays.sort(files, new FileComparator(0));
            for (int i = 0; i < files.length - MAX_PENDING_REPORTS; i++) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    files[i].delete();
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Goes through safeAtomicWrite, so a crash during the write cannot leave half-written JSON
     * that would parse as empty and reset the counters.
     */
    private void safeWriteMeta(Meta meta) {
        try {
            File filesDir = filesDir();
            if (filesDir == null) return;
            JSONObject json = new JSONObject();
            json.put("lastTs", meta.lastTs);
            json.put("firstTs", meta.firstTs);
            json.put("count", meta.count);
            json.put("lastCrashId", meta.lastCrashId);
            safeAtomicWrite(new File(filesDir, META_FILE), json.toString());
        } catch (Throwable ignored) {
        }
    }

    /**
     * The report records the meta counters after this crash was counted, plus the app and device
     * details and the capped stack text.
     */
    private void safeWriteReport(String crashId, long nowMs, long elapsedMs, Meta meta,
                                 Thread thread, Throwable throwable, String stack) {
        try {
            File dir = reportsDir();
            if (dir == null) return;
            JSONObject json = new JSONObject();
            putAppDeviceInfo(json);
            json.put("crashId", crashId);
            json.put("crashTs", nowMs);
            json.put("elapsedRealtimeMs", elapsedMs);
            json.put("lastCrashTs", meta.lastTs);
            json.put("firstCrashTsInWindow", meta.firstTs);
            json.put("consecutiveCount", meta.count);
            json.put("threadName", safeThreadName(thread));
            json.put("threadId", thread != null ? thread.getId() : 0L);
            json.put("exceptionClass", throwable != null ? throwable.getClass().getName() : "");
            json.put("exceptionMessage", throwable != null ? String.valueOf(throwable.getMessage()) : "");
            json.put("foregroundActivity", safeForegroundActivityName());
            json.put("processId", android.os.Process.myPid());
            json.put("stackTrace", stack);
            safeAtomicWrite(new File(dir, REPORT_PREFIX + crashId + REPORT_SUFFIX), json.toString());
        } catch (Throwable ignored) {
        }
    }

    private void safeWriteStack(String stack) {
        try {
            File filesDir = filesDir();
            if (filesDir == null) return;
            safeAtomicWrite(new File(filesDir, STACK_FILE), stack);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            long nowMs = safeNow();
            long elapsedMs = safeElapsed();
            boolean loopDrop = false;
            boolean consecutiveDrop = false;
            Meta meta;
            // All work on shared files happens inside FILE_LOCK, in this order: the notification
            // flag, the meta update, then the stack, the report and the trim.
            synchronized (FILE_LOCK) {
                String crashId = buildCrashId(nowMs, thread);
                String stack = buildStack(crashId, nowMs, elapsedMs, thread, throwable);
                maybeDisableRichForegroundNotification(nowMs, throwable, stack);
                meta = safeReadMeta();
                long previousLastTs = meta.lastTs;
                // Counts crashes since the window start. Crashes at 0, 20, 40 and 50 s give counts
                // 1 to 4, and the fourth exceeds CONSEC_MAX. A crash more than 60 s after firstTs
                // restarts the window at count 1.
                if (meta.firstTs != 0L && nowMs - meta.firstTs <= CONSEC_WINDOW_MS) {
                    // The count stops at Integer.MAX_VALUE instead of overflowing to a negative
                    // value.
                    if (meta.count < Integer.MAX_VALUE) meta.count++;
                } else {
                    meta.firstTs = nowMs;
                    meta.count = 1;
                }
                meta.lastTs = nowMs;
                meta.lastCrashId = crashId;
                safeWriteMeta(meta);
                safeWriteStack(stack);
                safeWriteReport(crashId, nowMs, elapsedMs, meta, thread, throwable, stack);
                safeTrimReports();
                // previousLastTs was read before meta was updated. A prior crash at 10,000 ms and
                // this one at 13,000 ms are 3,000 ms apart, under the 5,000 ms guard, so no
                // restart is scheduled.
                loopDrop = previousLastTs > 0L && nowMs - previousLastTs < LOOP_GUARD_MS;
                consecutiveDrop = meta.count > CONSEC_MAX;
            }
            if (!loopDrop && !consecutiveDrop) {
                safeScheduleRestart();
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs even when recording threw, so every crash reaches the earlier handler or ends
            // the process.
            delegateToSystem(thread, throwable);
        }
    }

    /**
     * Persisted crash counters: the time of the latest crash, the start of the current window, the
     * number of crashes in that window, and the latest crash id.
     */
    public static final class Meta {
        long lastTs;
        long firstTs;
        int count;
        String lastCrashId = "";
    }
}
