/*
 * Reassembles an H.264 Annex B byte stream that arrives in arbitrary chunks into whole NAL units
 * and forwards them to a caller-supplied queue. appendPacket copies bytes into a fixed 1 MB store,
 * optionally stamping each byte with a media timestamp. parseInPlace then splits the store on
 * start codes and passes each complete NAL to emitNal, keeping the unfinished tail for the next
 * call. emitNal runs a three-state gate: collect SPS and PPS, wait for an IDR, then stream slices,
 * putting the cached SPS/PPS in front of every IDR. offerOrCount evicts the oldest entry when the
 * queue refuses a NAL, counts drops and notifies the observer; the synchronized entry points guard
 * the store and state.
 */
package com.evvoro.app;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class NalBufferParserFast {

    // ✅ Cache last SPS/PPS to re-inject in front of IDR frames
    private byte[] lastSps;
    private byte[] lastPps;
    /**
     * Called on the thread running appendPacket while the parser lock is held; onNalQueued gets
     * the same array placed on the queue plus the media timestamp of its header byte, or -1 when
     * none is known.
     */
    public interface QueueObserver {
        void onNalQueued(byte[] nal, long mediaTimestampMs);
        void onNalDropped(byte[] nal);
    }

    /**
     * Each queued entry is a full NAL including its 3- or 4-byte start code.
     */
    private final BlockingQueue<byte[]> frameQueue;
    private final QueueObserver queueObserver;

    /**
     * Only bytes 0 to storeLen are live; after a parse they either begin with the start code of a
     * pending NAL or contain no start code yet.
     */
    private final byte[] store = new byte[1024 * 1024];
    /** Parallel to {@link #store}: one media timestamp per byte. */
    private final long[] storeMediaTsMs;
    private int storeLen = 0;

    /**
     * Starts needing SPS/PPS; the constant is declared further down, which is legal for static
     * finals.
     */
    private int decodeState = STATE_NEED_PARAM_SETS;

    // ✅ Async observable counter (NOT printed in hot path)
    public volatile long frameQueueDrops = 0;
    /**
     * Bumped together with frameQueueDrops on every drop and read through getFrameQueueDropsTotal.
     */
    private final AtomicLong frameQueueDropsTotal = new AtomicLong(0);
    private static final int STATE_WAIT_FOR_IDR = 1;
    private static final int STATE_READY = 2;

    /**
     * Matches the length of store; every shift, trim and clamp uses this constant as the capacity.
     */
    private static final int MAX_STORE_BYTES = 1024 * 1024;   // 1 MB safe cap
    /**
     * NALs longer than this, start code included, are discarded in emitNal without counting or
     * notifying.
     */
    private static final int MAX_NAL_BYTES   = 512 * 1024;
    // H.264 NAL
    private static final int NAL_SLICE_NON_IDR = 1;
    private static final int NAL_DPA = 2;
    private static final int NAL_DPB = 3;
    private static final int NAL_DPC = 4;
    private static final int NAL_IDR = 5;
    private static final int NAL_SEI = 6;
    private static final int NAL_SPS = 7;
    private static final int NAL_PPS = 8;
    private static final int NAL_AUD = 9;
    private static final int NAL_EOSEQ = 10;
    private static final int NAL_EOSTREAM = 11;
    private static final int NAL_FILLER = 12;

    // Control flow
    private static final int STATE_NEED_PARAM_SETS = 0;
    /**
     * Set only by markGap when leaving READY; cleared when the next IDR is forwarded or on reset.
     */
    private boolean waitingForKeyframeAfterGap = false;

    /**
     * Synchronized so readers see values written under the same lock.
     */
    public synchronized boolean isWaitingForKeyframeAfterGap() {
        return waitingForKeyframeAfterGap;
    }

    /**
     * Public constructors keep per-byte timestamps, allocating a long array of MAX_STORE_BYTES
     * entries.
     */
    public NalBufferParserFast(BlockingQueue<byte[]> frameQueue) {
        this(frameQueue, null, true);
    }

    public NalBufferParserFast(BlockingQueue<byte[]> frameQueue, QueueObserver queueObserver) {
        this(frameQueue, queueObserver, true);
    }

    /** True when this instance allocates per-byte timestamps. */
    public boolean retainsMediaTimestamps() {
        return storeMediaTsMs != null;
    }

    /**
     * With retainMediaTs false, the timestamp helpers do nothing and every NAL reports -1.
     */
    private NalBufferParserFast(BlockingQueue<byte[]> frameQueue, QueueObserver queueObserver, boolean retainMediaTs) {
        this.frameQueue = frameQueue;
        this.queueObserver = queueObserver;
        this.storeMediaTsMs = retainMediaTs ? new long[MAX_STORE_BYTES] : null;
    }

    /**
     * Lightweight parser for paths that do not retain per-byte timestamps.
     * Avoids an 8MB {@code long[]} allocation.
     */
    public static NalBufferParserFast forUntimestampedStream(BlockingQueue<byte[]> frameQueue) {
        return new NalBufferParserFast(frameQueue, null, false);
    }

    /* ------------------------------------------------------------------ */
    /* PUBLIC API                                                           */
    /* ------------------------------------------------------------------ */

    public synchronized void appendPacket(byte[] pkt, int off, int len) {
        // -1 marks a packet without a media clock.
        appendPacket(pkt, off, len, -1L);
    }

    /**
     * Append demuxed payload with an optional media clock (ms) aligned to the RTP stream.
     */
    public synchronized void appendPacket(byte[] pkt, int off, int len, long rtpMediaTsMs) {
        // Null packets and non-positive lengths are ignored without touching state.
        if (pkt == null || len <= 0) return;

        try {
            // Clamps the range to the array; for example pkt length 100, off 90, len 50 yields len
            // 10, while off 100 returns at once.
            if (off < 0) off = 0;
            if (off >= pkt.length) return;
            int maxLen = pkt.length - off;
            if (len > maxLen) len = maxLen;

            // A packet as large as the store replaces everything: only its last MAX_STORE_BYTES
            // bytes are kept, so a 1.5 MB packet copies from off + 524288.
            if (len >= MAX_STORE_BYTES) {
                int srcPos = off + len - MAX_STORE_BYTES;
                System.arraycopy(pkt, srcPos, store, 0, MAX_STORE_BYTES);
                fillMediaTimestamps(0, MAX_STORE_BYTES, rtpMediaTsMs);
                storeLen = MAX_STORE_BYTES;
            } else {
                // Otherwise makes room by discarding the oldest bytes; with storeLen 900000 and
                // len 200000, free is 148576, so 51424 bytes are shifted out.
                int free = MAX_STORE_BYTES - storeLen;
                if (len > free) {
                    int drop = len - free;
                    if (drop >= storeLen) {
                        storeLen = 0;
                    } else if (drop > 0) {
                        System.arraycopy(store, drop, store, 0, storeLen - drop);
                        copyMediaTimestamps(drop, 0, storeLen - drop);
                        storeLen -= drop;
                    }
                }
                System.arraycopy(pkt, off, store, storeLen, len);
                fillMediaTimestamps(storeLen, storeLen + len, rtpMediaTsMs);
                storeLen += len;
            }

            // Parsing after every append means NALs are emitted as soon as the following start
            // code arrives.
            parseInPlace();

        } catch (Throwable ignored) {
            safeReset();
        }
    }

    public synchronized void reset() {
        safeReset();
    }

    // ✅ Drop buffered bytes; if streaming, wait for the next IDR (SPS/PPS kept)
    public synchronized void markGap() {
        storeLen = 0;
        if (decodeState == STATE_READY) {
            decodeState = STATE_WAIT_FOR_IDR;
            waitingForKeyframeAfterGap = true;
        }
    }

    /**
     * Drop partial bytes but keep SPS/PPS + READY state.
     * Use {@link #markGap()} only for full resyncs.
     */
    public synchronized void markGapKeepStreaming() {
        // Leaves decodeState and the caches untouched, so the next slices are forwarded unchanged.
        storeLen = 0;
    }

    /* ------------------------------------------------------------------ */
    /* SAFETY                                                               */
    /* ------------------------------------------------------------------ */

    private void safeReset() {
        // Returns to needing both SPS and PPS again before anything is forwarded.
        storeLen = 0;
        decodeState = STATE_NEED_PARAM_SETS;
        lastSps = null;
        lastPps = null;
        waitingForKeyframeAfterGap = false;
    }

    /* ------------------------------------------------------------------ */
    /* INTERNAL PARSER                                                      */
    /* ------------------------------------------------------------------ */

    private void parseInPlace() {

        // Below four bytes there cannot be a start code plus a header byte.
        if (storeLen < 4) {
            trimHeadIfNeeded();
            return;
        }

        int pos = 0;
        int nalStart = -1;
        int startCodeLen = 0;

        // ---- find first start code ----
        while (pos <= storeLen - 3) {
            // The zero check skips the helper on most bytes; the assignment inside the condition
            // records which start-code length matched.
            if (store[pos] == 0 &&
                    (startCodeLen = startCodeLen(store, pos, storeLen)) != 0) {
                nalStart = pos;
                pos += startCodeLen;
                break;
            }
            pos++;
        }

        // No start code yet: the bytes are kept, trimmed by a quarter only when the store is over
        // three quarters full.
        if (nalStart < 0) {
            trimHeadIfNeeded();
            return;
        }

        // Bytes before the first start code are discarded; the recursive call then finds the start
        // code at index 0 and continues with nalStart 0.
        if (nalStart > 0) {
            int remain = storeLen - nalStart;
            System.arraycopy(store, nalStart, store, 0, remain);
            copyMediaTimestamps(nalStart, 0, remain);
            storeLen = remain;
            parseInPlace();
            return;
        }

        // ---- find next start code ----
        while (pos <= storeLen - 3) {
            // Each new start code closes the previous NAL, which spans its own start code up to
            // the byte before the new one.
            if (store[pos] == 0) {
                int nextStartCodeLen = startCodeLen(store, pos, storeLen);
                if (nextStartCodeLen != 0) {
                    // The last NAL in the store is never emitted here; it waits until a later
                    // append supplies the following start code.
                    emitNal(nalStart, pos, startCodeLen);
                    nalStart = pos;
                    startCodeLen = nextStartCodeLen;
                    pos += nextStartCodeLen;
                    continue;
                }
            }
            pos++;
        }

        // need more data
        int remain = storeLen - nalStart;
        if (remain > MAX_STORE_BYTES) {
            storeLen = 0;
            return;
        }

        // Moves the pending NAL and its timestamps to the front so the next append extends it.
        System.arraycopy(store, nalStart, store, 0, remain);
        copyMediaTimestamps(nalStart, 0, remain);
        storeLen = remain;
    }

    /* ------------------------------------------------------------------ */
    /* SAFE NAL EMIT                                                        */
    /* ------------------------------------------------------------------ */

    private void emitNal(int nalStart, int nalEnd, int startCodeLen) {

        if (nalEnd <= nalStart || startCodeLen <= 0) return;

        int nalLen = nalEnd - nalStart;
        // A NAL with nothing after its start code, or one over MAX_NAL_BYTES, is dropped silently.
        if (nalLen <= startCodeLen || nalLen > MAX_NAL_BYTES) return;

        int headerIndex = nalStart + startCodeLen;
        if (headerIndex < 0 || headerIndex >= nalEnd) return;

        // The low five bits of the header byte are the H.264 nal_unit_type; the timestamp is that
        // of the packet that delivered the header byte.
        int nalType = store[headerIndex] & 0x1F;
        long nalMediaTs = mediaTimestampAt(headerIndex);

        // The copy is independent of store, so later shifts cannot alter queued data.
        byte[] nal = new byte[nalLen];
        System.arraycopy(store, nalStart, nal, 0, nalLen);

        switch (decodeState) {

            // Every other type, IDRs included, is discarded here; the NAL completing the pair is
            // only cached and reaches the queue later in front of an IDR.
            case STATE_NEED_PARAM_SETS:
                if (nalType == NAL_SPS) {
                    lastSps = nal;
                } else if (nalType == NAL_PPS) {
                    lastPps = nal;
                }

                if (lastSps != null && lastPps != null) {
                    decodeState = STATE_WAIT_FOR_IDR;
                }
                break;

            // Newer SPS/PPS replace the cache; non-IDR slices are dropped because they cannot be
            // decoded without a preceding keyframe.
            case STATE_WAIT_FOR_IDR:
                if (nalType == NAL_SPS) {
                    lastSps = nal;
                    break;
                }
                if (nalType == NAL_PPS) {
                    lastPps = nal;
                    break;
                }

                // Offers SPS, PPS, then the IDR, all carrying the IDR's timestamp.
                if (nalType == NAL_IDR) {
                    // ✅ Inject last SPS/PPS before IDR
                    if (lastSps != null) {
                        offerOrCount(lastSps, nalMediaTs);
                    }
                    if (lastPps != null) {
                        offerOrCount(lastPps, nalMediaTs);
                    }
                    offerOrCount(nal, nalMediaTs);

                    decodeState = STATE_READY;
                    waitingForKeyframeAfterGap = false;
                } else {
                    // Ignore non-IDR until IDR
                }
                break;


            // SPS/PPS are cached but not forwarded on their own; AUD, SEI, end markers, filler and
            // any type without a branch are dropped, while slices and data partitions go straight
            // to the queue.
            case STATE_READY:
                if (nalType == NAL_SPS) {
                    lastSps = nal;
                } else if (nalType == NAL_PPS) {
                    lastPps = nal;
                } else if (nalType == NAL_IDR) {
                    // ✅ Re-inject SPS/PPS before each IDR
                    if (lastSps != null) {
                        offerOrCount(lastSps, nalMediaTs);
                    }
                    if (lastPps != null) {
                        offerOrCount(lastPps, nalMediaTs);
                    }
                    offerOrCount(nal, nalMediaTs);
                } else if (nalType == NAL_AUD) {
                    // ignore
                } else if (nalType == NAL_SEI) {
                    // ignore
                } else if (nalType == NAL_EOSEQ
                        || nalType == NAL_EOSTREAM
                        || nalType == NAL_FILLER) {
                    // ignore
                } else if (nalType == NAL_SLICE_NON_IDR
                        || nalType == NAL_DPA
                        || nalType == NAL_DPB
                        || nalType == NAL_DPC) {
                    offerOrCount(nal, nalMediaTs);
                }
                break;


        }
    }

    /* ------------------------------------------------------------------ */
    /* QUEUE                                                                */
    /* ------------------------------------------------------------------ */

    private void offerOrCount(byte[] nal, long mediaTsMs) {
        // Hot path: NO logging here
        if (!frameQueue.offer(nal)) {
            // A refused offer evicts the oldest entry once, counting and reporting it, then
            // retries; if the retry also fails the new NAL counts as a drop but is not reported
            // through onNalDropped.
            byte[] dropped = frameQueue.poll();
            if (dropped != null) {
                frameQueueDrops++;
                frameQueueDropsTotal.incrementAndGet();
                notifyDropped(dropped);
            }
            if (!frameQueue.offer(nal)) {
                frameQueueDrops++;
                frameQueueDropsTotal.incrementAndGet();
                return;
            }
        }
        // onNalQueued fires only after a successful offer.
        notifyQueued(nal, mediaTsMs);
    }

    private void notifyQueued(byte[] nal, long mediaTsMs) {
        QueueObserver observer = queueObserver;
        if (observer != null && nal != null) {
            observer.onNalQueued(nal, mediaTsMs);
        }
    }

    private void notifyDropped(byte[] nal) {
        QueueObserver observer = queueObserver;
        if (observer != null && nal != null) {
            observer.onNalDropped(nal);
        }
    }

    /**
     * Not synchronized; the AtomicLong can be read from any thread.
     */
    public long getFrameQueueDropsTotal() {
        return frameQueueDropsTotal.get();
    }

    /**
     * Lets code that removes queue entries itself add to both counters; zero or negative counts
     * are ignored.
     */
    public void recordExternalFrameQueueDrops(long count) {
        if (count <= 0L) return;
        frameQueueDrops += count;
        frameQueueDropsTotal.addAndGet(count);
    }

    /* ------------------------------------------------------------------ */
    /* START CODE CHECK                                                     */
    /* ------------------------------------------------------------------ */

    private static int startCodeLen(byte[] buf, int pos, int len) {
        // The 4-byte form is tested first so 00 00 00 01 reports 4 and the scan skips the whole
        // prefix; the bounds checks stop reads past len.
        if (pos + 3 < len &&
                buf[pos] == 0 &&
                buf[pos + 1] == 0 &&
                buf[pos + 2] == 0 &&
                buf[pos + 3] == 1) {
            return 4;
        }
        if (pos + 2 < len &&
                buf[pos] == 0 &&
                buf[pos + 1] == 0 &&
                buf[pos + 2] == 1) {
            return 3;
        }
        return 0;
    }

    /* ------------------------------------------------------------------ */
    /* MEDIA TIMESTAMP ALIGNMENT                                            */
    /* ------------------------------------------------------------------ */

    private void fillMediaTimestamps(int from, int to, long mediaTsMs) {
        // Does nothing when timestamps are not retained.
        if (storeMediaTsMs != null) {
            Arrays.fill(storeMediaTsMs, from, to, mediaTsMs);
        }
    }

    private void copyMediaTimestamps(int fromSrc, int toDst, int count) {
        if (storeMediaTsMs != null && count > 0) {
            System.arraycopy(storeMediaTsMs, fromSrc, storeMediaTsMs, toDst, count);
        }
    }

    /**
     * Returns -1 when timestamps are not retained.
     */
    private long mediaTimestampAt(int index) {
        return storeMediaTsMs != null ? storeMediaTsMs[index] : -1L;
    }

    private void trimHeadIfNeeded() {
        // Trims only above 786432 bytes, dropping the first 262144; storeLen 800000 becomes
        // 537856.
        if (storeLen > (3 * MAX_STORE_BYTES) / 4) {
            int drop = MAX_STORE_BYTES / 4;
            int remain = storeLen - drop;
            System.arraycopy(store, drop, store, 0, remain);
            copyMediaTimestamps(drop, 0, remain);
            storeLen = remain;
        }
    }
}
