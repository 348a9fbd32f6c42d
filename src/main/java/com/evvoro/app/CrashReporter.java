/*
 * Finds crash reports left on disk and posts each one as JSON with Volley, letting one scan run
 * per process at a time. uploadPendingCrash starts a worker thread. The worker enters through
 * finishPendingCrashScan, which sends up to five queued crash_*.json files from crash_reports and
 * falls back to the older crash_stack.txt and crash_meta.json pair only when that queue is empty.
 * The scan and each upload take holds on a shared counter, and the in-flight flag clears once all
 * of them are released. Errors inside each step are caught and dropped.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import org.json.JSONObject;

public final class CrashReporter {
    private static final String CRASH_ENDPOINT = "https://api.creatorapp.example/createacc/crash/";
    /**
     * Caps the queued reports sent per scan. With eight queued files, the first five in sorted
     * order are posted and three stay on disk for a later scan.
     */
    private static final int MAX_UPLOADS_PER_LAUNCH = 5;
    /**
     * A 512 KiB (524,288-byte) read cap per file. readSmall drops anything past it, so a larger
     * JSON report arrives truncated and fails to parse.
     */
    private static final int MAX_READ_BYTES = 512 * 1024;

    /**
     * True while a worker thread is scanning or its uploads await a response. It keeps a second
     * call from starting a parallel scan that could upload the same file twice.
     */
    private static final AtomicBoolean scanInFlight = new AtomicBoolean(false);

    /** One hold for the running scan plus one per upload still awaiting a response. */
    private static final AtomicInteger scanHolds = new AtomicInteger(0);

    /**
     * Drops one hold and clears the flag when the count reaches zero. With the scan's hold plus
     * two uploads the count peaks at 3. The scan keeps its own hold until it returns, so an early
     * reply only takes the count to 2 and cannot reopen scanning mid-scan.
     */
    private static void releaseScanHold() {
        if (scanHolds.decrementAndGet() == 0) {
            scanInFlight.set(false);
        }
    }

    private CrashReporter() {
    }

    /**
     * Runs the Runnable, ignores anything it throws and releases one hold in every case. Its
     * (Runnable, JSONObject) parameters fit a response callback that is handed the server reply.
     */
    static void runQuietly(Runnable r, JSONObject o) {
        try {
            if (r != null) {
                r.run();
            }
        } catch (Throwable ignored) {
        } finally {
            releaseScanHold();
        }
    }

    /**
     * Releases one hold for a failed request, so an error closes out its upload just as a success
     * does.
     */
    static void ignoreError(VolleyError e) {
        releaseScanHold();
    }

    /**
     * Called only once queued reports exist, so the older pair is discarded without being sent.
     */
    private static void deleteLegacyFiles(File dir) {
        try {
            safeDelete(new File(dir, "crash_stack.txt"));
            safeDelete(new File(dir, "crash_meta.json"));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sab kuch background mein.
     */
    public static void uploadPendingCrash(Context context) {
        try {
            if (context == null) return;

            Context app = context.getApplicationContext() != null
                    ? context.getApplicationContext()
                    : context;

            // Only the caller that flips the flag starts a thread. Later calls return at once
            // until the scan and all of its uploads have finished.
            if (scanInFlight.compareAndSet(false, true)) {
                // The scan runs on its own named thread, and the flag stays set until the hold
                // count returns to zero.
                new Thread(new StartupRunnable(app, 1), "crash-reporter").start();
            }
        } catch (Throwable ignored) {
            // If building or starting the thread throws, the flag is reset so a later call can try
            // again.
            scanInFlight.set(false);
        }
    }

    /**
     * The worker-side entry point. It must run after uploadPendingCrash has set the flag, since
     * its final release is what can clear it.
     */
    static void finishPendingCrashScan(Context app) {
        try {
            // Taking this hold before scanning keeps the count above zero while uploads are being
            // queued.
            scanHolds.incrementAndGet();
            uploadPendingCrashOnWorker(app);
        } catch (Throwable ignored) {
        } finally {
            // Released in finally so a thrown error cannot block scanning for the rest of the
            // process.
            releaseScanHold();
        }
    }

    private static void uploadPendingCrashOnWorker(Context context) {
        try {
            File dir = context.getFilesDir();
            if (dir == null) return;

            File[] queued = pendingReportFiles(dir);

            // Queued reports win: when any exist they alone are handled, and the legacy pair is
            // not read.
            if (queued.length > 0) {
                deleteLegacyFiles(dir);
                int limit = Math.min(queued.length, MAX_UPLOADS_PER_LAUNCH);
                for (int i = 0; i < limit; i++) {
                    uploadQueuedReport(context, queued[i]);
                }
                return;
            }

            uploadLegacyReport(context, dir);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns an empty array rather than null when the directory is missing or listing fails, so
     * the caller can test the length directly.
     */
    private static File[] pendingReportFiles(File dir) {
        try {
            File reportDir = new File(dir, "crash_reports");
            File[] files = reportDir.listFiles(new FileFilterDispatcher(1));
            if (files == null) return new File[0];
            Arrays.sort(files, new FileComparator(1));
            return files;
        } catch (Throwable ignored) {
            return new File[0];
        }
    }

    /**
     * Accepts names like crash_a1.json and rejects crash_stack.txt. Its (File, String) parameters
     * match FilenameFilter.accept.
     */
    static boolean isReportFile(File dir, String name) {
        return name.startsWith("crash_") && name.endsWith(".json");
    }

    /**
     * Orders files by modification time, oldest first. Its shape matches Comparator<File>.compare.
     */
    static int compareByModified(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }

    /**
     * Deletes a file that is missing, empty, unreadable, not valid JSON or lacking a stackTrace,
     * so a bad report is not picked up again. A usable file stays on disk here and is handed to
     * the success Runnable.
     */
    private static void uploadQueuedReport(Context context, File file) {
        try {
            if (file == null || !file.exists() || file.length() == 0) {
                safeDelete(file);
                return;
            }

            String raw = readSmall(file, MAX_READ_BYTES);
            if (raw == null || raw.isEmpty()) {
                safeDelete(file);
                return;
            }

            JSONObject report = new JSONObject(raw);
            if (report.optString("stackTrace", "").isEmpty()) {
                safeDelete(file);
                return;
            }

            // Fields are only added where the report lacks them, so values recorded at crash time
            // are kept.
            fillMissingAppDeviceInfo(context, report);
            queueUpload(context, report, new DispatchRunnable(file, 13));

        } catch (Throwable ignored) {
            safeDelete(file);
        }
    }

    /**
     * Rebuilds a report from the plain stack text and the optional meta file. A missing meta file
     * gives crashId "", both timestamps 0 and count 0.
     */
    private static void uploadLegacyReport(Context context, File dir) {
        try {
            File stackFile = new File(dir, "crash_stack.txt");
            if (!stackFile.exists() || stackFile.length() == 0) {
                return;
            }

            String stack = readSmall(stackFile, MAX_READ_BYTES);
            if (stack == null || stack.isEmpty()) {
                return;
            }

            File metaFile = new File(dir, "crash_meta.json");
            JSONObject meta = readJson(metaFile, 8 * 1024);

            JSONObject body = new JSONObject();
            fillMissingAppDeviceInfo(context, body);
            body.put("crashId", meta.optString("lastCrashId", ""));
            body.put("lastCrashTs", meta.optLong("lastTs", 0L));
            body.put("firstCrashTsInWindow", meta.optLong("firstTs", 0L));
            body.put("consecutiveCount", meta.optInt("count", 0));
            body.put("stackTrace", stack);

            // Both files travel with the success Runnable; this method deletes neither.
            queueUpload(context, body, new DispatchRunnable2(18, stackFile, metaFile));

        } catch (Throwable ignored) {
        }
    }

    /**
     * The hold is counted before the request exists, so no reply can release a hold that was never
     * taken.
     */
    private static void queueUpload(Context context, JSONObject body, Runnable onSuccess) {
        // One hold per upload, released by its response or error listener.
        scanHolds.incrementAndGet();
        try {
            // Method 1 is Volley's POST, and the body object is sent as the request JSON.
            JsonObjectRequest req = new JsonObjectRequest(
                    1,
                    CRASH_ENDPOINT,
                    body,
                    new CallbackDispatcher(onSuccess, 8),
                    new GenericCallback(13)
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=UTF-8";
                }
            };

            // First timeout 5000 ms, one retry, multiplier 1.5. Volley adds 5000 × 1.5 to the
            // timeout, so the retry waits up to 12,500 ms.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.5f));
            MySingleton.getInstance(context).addToRequestQueue(req);
        } catch (Throwable ignored) {
            // If the request never reaches the queue no listener will run, so the hold is released
            // here instead.
            releaseScanHold();
        }
    }

    private static void fillMissingAppDeviceInfo(Context context, JSONObject body) {
        try {
            String pkg = body.optString("package", "");
            if (pkg.isEmpty()) {
                pkg = context.getPackageName();
                body.put("package", pkg);
            }

            // Name and code are written as a pair: if either is missing, both are replaced. They
            // default to "0" and 0 when the package lookup fails.
            if (body.optString("versionName", "").isEmpty() || !body.has("versionCode")) {
                String name = "0";
                long code = 0;
                try {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
                    if (pi.versionName != null) {
                        name = pi.versionName;
                    }
                    // getLongVersionCode exists from API 28 (P); older devices read the int
                    // versionCode field.
                    code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? pi.getLongVersionCode()
                            : pi.versionCode;
                } catch (Throwable ignored) {
                }
                body.put("versionName", name);
                body.put("versionCode", code);
            }

            if (!body.has("sdkInt")) {
                body.put("sdkInt", Build.VERSION.SDK_INT);
            }
            if (!body.has("brand")) {
                body.put("brand", Build.BRAND);
            }
            if (!body.has("manufacturer")) {
                body.put("manufacturer", Build.MANUFACTURER);
            }
            if (!body.has("model")) {
                body.put("model", Build.MODEL);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Never returns null. A missing, empty, truncated or invalid file gives an empty JSONObject.
     */
    private static JSONObject readJson(File file, int maxBytes) {
        try {
            if (file == null || !file.exists()) {
                return new JSONObject();
            }
            String raw = readSmall(file, maxBytes);
            if (raw == null || raw.isEmpty()) {
                return new JSONObject();
            }
            return new JSONObject(raw);
        } catch (Throwable ignored) {
            return new JSONObject();
        }
    }

    private static String readSmall(File file, int maxBytes) {
        try {
            long length = file.length();
            if (length <= 0 || maxBytes <= 0) {
                return null;
            }

            // The buffer is the smaller of the file length and the cap. For example, a
            // 600,000-byte file with a 512 KiB cap gets a 524,288-byte buffer.
            byte[] buffer = new byte[(int) Math.min(length, maxBytes)];
            try (FileInputStream input = new FileInputStream(file)) {
                // A single read may fill less than the buffer, so only the bytes it returned are
                // decoded.
                int bytesRead = input.read(buffer);
                if (bytesRead <= 0) {
                    return null;
                }
                return new String(buffer, 0, bytesRead, StandardCharsets.UTF_8);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    static void deleteBoth(File a, File b) {
        safeDelete(a);
        safeDelete(b);
    }

    /**
     * Null is ignored and the delete result is not checked, so a file that cannot be removed stays
     * without notice.
     */
    static void safeDelete(File file) {
        try {
            if (file != null) {
                file.delete();
            }
        } catch (Throwable ignored) {
        }
    }
}
