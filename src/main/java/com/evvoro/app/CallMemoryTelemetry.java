/*
 * Captures the Java heap, native heap and uptime at named call phases and keeps only the latest
 * snapshot as one line of space-separated key=value pairs, to be attached to a crash. begin sets
 * the call mode, clears the peak and records the first phase. Each later record call tags its
 * snapshot with that mode and with the highest used-heap value seen since begin.
 */
package com.evvoro.app;

import android.os.Debug;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

final class CallMemoryTelemetry {
    private static final String TAG = "call_memory";
    private static final AtomicLong PEAK_USED_JAVA_BYTES = new AtomicLong(0L);

    private static volatile String mode = "none";
    private static volatile String lastCrashSnapshot = "none";

    private CallMemoryTelemetry() {
    }

    public static void begin(final String callMode) {
        mode = sanitize(callMode);
        PEAK_USED_JAVA_BYTES.set(0L);
        // Every snapshot after begin carries this mode and a peak measured from zero here, so the
        // peak covers only the current call.
        record("activity_create");
    }

    /**
     * Used heap is the committed heap minus its free part. For example, 64 MB committed with 20 MB
     * free gives 44 MB used, and a 256 MB maximum leaves 212 MB of headroom. Any Throwable is
     * swallowed, so a failed sample leaves the previous snapshot in place.
     */
    public static void record(final String phase) {
        try {
            final Runtime runtime = Runtime.getRuntime();
            final long committed = runtime.totalMemory();
            final long used = Math.max(0L, committed - runtime.freeMemory());
            final long max = runtime.maxMemory();
            final long headroom = Math.max(0L, max - used);
            final long peakUsed = updatePeak(used);
            final long nativeAllocated = Math.max(0L, Debug.getNativeHeapAllocatedSize());
            final long uptimeMs = SystemClock.elapsedRealtime();

            final String snapshot = "phase=" + sanitize(phase)
                    + " mode=" + mode
                    + " used_java_bytes=" + used
                    + " committed_java_bytes=" + committed
                    + " max_java_bytes=" + max
                    + " headroom_java_bytes=" + headroom
                    + " peak_used_java_bytes=" + peakUsed
                    + " native_allocated_bytes=" + nativeAllocated
                    + " uptime_ms=" + uptimeMs;
            lastCrashSnapshot = snapshot;
        } catch (final Throwable ignored) {
        }
    }

    public static String snapshotForCrash() {
        return lastCrashSnapshot;
    }

    /**
     * A compare-and-set loop raises the peak only when used is larger, and retries if another
     * thread changed it in between. The return value is never below either number, even if this
     * thread loses the race.
     */
    private static long updatePeak(final long used) {
        long currentPeak = PEAK_USED_JAVA_BYTES.get();
        while (used > currentPeak && !PEAK_USED_JAVA_BYTES.compareAndSet(currentPeak, used)) {
            currentPeak = PEAK_USED_JAVA_BYTES.get();
        }
        return Math.max(currentPeak, used);
    }

    /**
     * Null or blank values become "unknown", and spaces become underscores, so "end call" becomes
     * "end_call" and each key=value pair stays a single space-separated token.
     */
    private static String sanitize(final String value) {
        if (value == null || value.trim().isEmpty()) {
            return "unknown";
        }
        return value.trim().replace(' ', '_');
    }

}
