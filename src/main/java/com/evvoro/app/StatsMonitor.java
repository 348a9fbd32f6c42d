/*
 * Tracks incoming packet sequence numbers to count received packets, lost packets and bytes, and
 * turns those counts into per-interval bitrate and loss figures. Each onPacket call updates the
 * window counters and a lifetime counter. onSequentialPacketLoss adds gaps detected elsewhere,
 * getAndResetStats reads and clears the window, and reset clears everything. Every method that
 * reads or changes the counters is synchronized on the instance, so packet callbacks and a polling
 * thread can share one monitor.
 */
package com.evvoro.app;

public class StatsMonitor {

    private static final long SEQ_MASK = 0xFFFF_FFFFL;
    /**
     * A forward gap smaller than half the 32-bit range counts as new packets; a larger wrapped
     * delta means the packet is older than lastSeq, not far ahead of it.
     */
    private static final long SEQ_REORDER_THRESHOLD = 0x8000_0000L;

    /**
     * -1 marks that no packet has been seen yet; real values are masked to 0..2^32-1, so they
     * cannot collide with it.
     */
    private long lastSeq = -1;

    private long lostPackets = 0;
    private long receivedPackets = 0;
    private long bytesReceived = 0;
    /**
     * Start of the current measurement window; it is moved by getAndResetStats and by reset.
     */
    private long lastCheckTime = System.currentTimeMillis();
    private long firstPacketTimeMs = 0;
    private long lastPacketTimeMs  = 0;
    // lifetime packet counter (cleared only by reset())
    private long totalReceivedPackets = 0;

    /**
     * Modular distance from prev to seq in 32-bit space: prev 0xFFFFFFFE and seq 1 give 3, so
     * wraparound counts as moving forward.
     */
    private static long seqDelta(long seq, long prev) {
        return (seq - prev) & SEQ_MASK;
    }

    public static class Stats {
        public final int kbps;
        public final float lossPercent;

        public final long receivedPackets;
        public final long lostPackets;
        public final long elapsedMs;

        /**
         * Carries only rate and loss; the packet counts and elapsed time are set to zero.
         */
        public Stats(int kbps, float lossPercent) {
            this(kbps, lossPercent, 0, 0, 0);
        }

        public Stats(int kbps, float lossPercent,
                     long receivedPackets, long lostPackets, long elapsedMs) {
            this.kbps = kbps;
            this.lossPercent = lossPercent;
            this.receivedPackets = receivedPackets;
            this.lostPackets = lostPackets;
            this.elapsedMs = elapsedMs;
        }

        @Override
        public String toString() {
            return "Stats{kbps=" + kbps +
                    ", loss=" + lossPercent + "%" +
                    ", received=" + receivedPackets +
                    ", lost=" + lostPackets +
                    ", elapsedMs=" + elapsedMs + "}";
        }
    }

    /**
     * Returns stats and resets ONLY the time-window counters.
     * Lifetime packet counter remains intact.
     */
    public synchronized Stats getAndResetStats() {
        long now = System.currentTimeMillis();
        // Window length since construction, reset or the previous call; the kbps below divides by
        // it.
        long elapsedMs = now - lastCheckTime;
        lastCheckTime = now;

        long intervalReceived = receivedPackets;
        long intervalLost = lostPackets;
        long total = intervalReceived + intervalLost;

        // Loss is lost over expected (received plus lost): 95 received and 5 lost give 5.0.
        float lossPercent =
                (total == 0) ? 0f : (100f * intervalLost / total);

        double elapsedSec = elapsedMs / 1000.0;

        long bits = bytesReceived * 8L;
        // 250000 bytes over 2000 ms is 2000000 bits / 2 s / 1000 = 1000 kbps; a zero or negative
        // elapsed time yields 0 instead of a division by zero.
        int kbps = (elapsedSec <= 0)
                ? 0
                : (int) ((bits / elapsedSec) / 1000.0);

        // Reset ONLY time-window counters
        receivedPackets = 0;
        lostPackets = 0;
        bytesReceived = 0;

        // Return the interval stats
        return new Stats(kbps, lossPercent,
                intervalReceived, intervalLost, elapsedMs);
    }

    // True lifetime flag
    public synchronized boolean hasReceivedPackets() {
        return totalReceivedPackets > 0;
    }

    public synchronized void onPacket(long seq, int length) {
        long now = System.currentTimeMillis();

        // 0 means unset, so the first packet after construction or reset stamps the start time
        // that millisSinceFirstPacket measures from.
        if (firstPacketTimeMs == 0) firstPacketTimeMs = now;
        lastPacketTimeMs = now;
        totalReceivedPackets++;

        // ensure seq is treated as unsigned 32-bit
        seq = seq & SEQ_MASK;

        if (lastSeq == -1) {
            lastSeq = seq;
        } else {

            long delta = seqDelta(seq, lastSeq);
            // Only forward moves advance lastSeq, and each skipped number counts as lost: lastSeq
            // 10 and seq 14 add 3. A duplicate (delta 0) or a late packet leaves lastSeq and the
            // loss count unchanged but is still counted as received below.
            if (delta > 0 && delta < SEQ_REORDER_THRESHOLD) {
                lostPackets += (delta - 1);
                lastSeq = seq;
            }
            // reorder / duplicate / larger reverse gap: preserve lastSeq and
            // account for the current packet below.
        }
        receivedPackets++;
        // A negative length adds nothing.
        bytesReceived += Math.max(0, length);

    }

    public synchronized void onPacket(int seq32, int length) {
        // Masking widens the int without sign extension, so -1 becomes 0xFFFFFFFF, and the long
        // argument resolves to the other overload.
        onPacket(seq32 & 0xFFFFFFFFL, length);
    }

    public synchronized void onSequentialPacketLoss(long count) {
        long missed = Math.max(0, count);
        if (missed == 0) return;
        lostPackets += missed;
        if (lastSeq != -1) {
            // Moving lastSeq past the reported gap stops the next packet from counting it again:
            // lastSeq 10 with count 3 becomes 13, and a following seq 14 adds no loss.
            lastSeq = (lastSeq + missed) & SEQ_MASK;
        }
    }

    public synchronized void reset() {
        lastSeq = -1;
        lostPackets = 0;
        receivedPackets = 0;
        bytesReceived = 0;
        lastCheckTime = System.currentTimeMillis();
        firstPacketTimeMs = 0;
        lastPacketTimeMs  = 0;
        totalReceivedPackets = 0;
    }

    public synchronized long millisSinceFirstPacket() {
        if (firstPacketTimeMs == 0) return 0;
        return System.currentTimeMillis() - firstPacketTimeMs;
    }
}
