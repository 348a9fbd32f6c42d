/*
 * Plays 48 kHz mono 16-bit PCM that arrives as 20 ms slices, through an Android AudioTrack fed by
 * a single writer thread. Producers call writeOrDrop or writePlcOrDrop, which copy each slice into
 * a pooled direct buffer and append it under queueLock to a bounded queue that discards its oldest
 * frame when full. The writer started by init waits until a start threshold of frames is queued,
 * then takes frames one at a time, holds each until the track's unplayed audio fits a latency
 * budget, and writes it without blocking; it pauses and flushes the track to rebuffer when the
 * queue runs dry or the backlog stays too large. Profile switches requested from any thread tear
 * down and rebuild the track with other audio attributes, and release stops the writer and frees
 * the track, queue and pool. Counts of written samples plus a media-timestamp anchor let
 * getPlayoutClockSnapshot estimate which media time is audible now.
 */
package com.evvoro.app;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class AudioPlayerManager {

    private static final String TAG = "velora";

    private final Context appContext;
    /**
     * Profile read by createAndStartTrackOnce, so a new value only reaches the speaker once the
     * track is rebuilt.
     */
    private volatile PlaybackProfile playbackProfile;
    /**
     * Target stored by switchPlaybackProfile before it raises the request flag, so a thread that
     * clears the flag with compareAndSet then reads the matching profile.
     */
    private volatile PlaybackProfile pendingPlaybackProfile;
    private volatile String pendingPlaybackProfileReason = "";
    /**
     * Set by switchPlaybackProfile and cleared atomically by applyPendingPlaybackProfileSwitch, so
     * each request is applied by exactly one caller.
     */
    private final AtomicBoolean playbackProfileSwitchRequested = new AtomicBoolean(false);

    /**
     * COMMUNICATION maps to voice-communication usage on STREAM_VOICE_CALL; MEDIA_SPEAKER, or any
     * other value, maps to media usage on STREAM_MUSIC in the two mapping methods below.
     */
    public enum PlaybackProfile {
        MEDIA_SPEAKER,
        COMMUNICATION
    }

    private static final int SAMPLE_RATE = 48000;
    /**
     * Upper bound for the writer's rebuffer streak counter, which saturates at 5 instead of
     * growing without limit.
     */
    private static final int MAX_REBUFFER_STREAK = 5;
    /**
     * Rebuffers less than 4 s apart extend the current streak; a later rebuffer restarts it at 1,
     * and a successful write 4 s after the last rebuffer clears it to 0.
     */
    private static final long REBUFFER_STREAK_RESET_MS = 4000L;

    /**
     * One estimate of how many samples the track has played; source is "audio_timestamp",
     * "playback_head" or "none", and timestampAgeMs is -1 unless the estimate came from an
     * AudioTimestamp.
     */
    public static final class PlayedPosition {
        final boolean valid;
        final long samples;
        final String source;
        final long timestampAgeMs;

        public PlayedPosition(boolean valid, long samples, String source, long timestampAgeMs) {
            this.valid = valid;
            this.samples = samples;
            this.source = source;
            this.timestampAgeMs = timestampAgeMs;
        }
    }

    private static final int SAMPLES_PER_20MS = SAMPLE_RATE / 50;
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int CHANNELS = 1;
    private static final int BYTES_PER_FRAME = CHANNELS * BYTES_PER_SAMPLE;
    /**
     * 48000 / 50 = 960 samples per 20 ms, times 2 bytes per mono frame gives 1920 bytes;
     * offerOrDrop accepts slices of exactly this length and no other.
     */
    private static final int PCM_20MS_BYTES = SAMPLES_PER_20MS * BYTES_PER_FRAME;

    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Longest single wait in waitUntilBuffered or pollFrame, so the writer rechecks profile
     * switches, close and interrupt at least this often while idle.
     */
    private static final int FRAME_WAIT_TIMEOUT_MS = 45;
    /**
     * Deadline for writing one queued frame; safeWriteFully gives up and reports a short or zero
     * write after this.
     */
    private static final int REAL_WRITE_TIMEOUT_MS = 60;
    private static final int SILENCE_WRITE_TIMEOUT_MS = 60;
    /**
     * The pool is topped up to the queue cap plus 4, e.g. 12 + 4 = 16 buffers, so a full queue
     * still leaves buffers for the frame being copied in and the one being written.
     */
    private static final int POOL_SLACK_FRAMES = 4;
    /**
     * After 8 hard write errors in a row the writer releases the track and builds a new one.
     */
    private static final int SOFT_RECREATE_AFTER_ERRS = 8;

    // Starvation silence autofill (disabled by default).
    private static final int STARVE_SILENCE_BUDGET_FRAMES = 1500; // 30 seconds
    /**
     * With autofill on, silence is written only once the track's unplayed audio is at or below 45
     * ms; above that the writer keeps waiting for real frames.
     */
    private static final int STARVE_SILENCE_LOW_WATER_MS = 45;
    private static final long STARVE_SILENCE_LOG_INTERVAL_MS = 1000L;

    // Queue policy — drop oldest when full.
    private volatile int baseQueueFrames;
    /**
     * Frames that must be queued before the first playback after start or after a profile switch.
     */
    private volatile int startBufferFrames;
    /**
     * Frames that must be queued to resume after a rebuffer; kept within 1..20 and within the
     * queue cap by clampRebufferStartFrames.
     */
    private volatile int rebufferStartBufferFrames;

    // Track latency budget: writes wait until the track's pending audio is within budget.
    private static final int TRACK_PREWRITE_MARGIN_FRAMES = 0;
    /**
     * The track may hold up to twice the queue cap before new frames are held back, e.g. cap 12
     * gives 12 * 2 * 20 = 480 ms.
     */
    private static final int TRACK_PROGRESSIVE_BUDGET_MULTIPLIER = 2;
    /**
     * A frame waits at most this long for the track's backlog to fall within budget; after that it
     * is dropped and counted in statTrackBacklogDrops.
     */
    private static final int TRACK_BUDGET_WAIT_MS = 20;
    /**
     * A budget drop while 1500 ms or more is pending in the track triggers a rebuffer at once,
     * without waiting for the stuck test.
     */
    private static final int TRACK_PENDING_FLUSH_MS = 1500;
    private static final int TRACK_BUDGET_STUCK_DROP_THRESHOLD = 80;
    /**
     * Together with the 80-drop threshold: a rebuffer is forced only when the consecutive drops
     * also span at least 2 s.
     */
    private static final long TRACK_BUDGET_STUCK_MS = 2000L;
    private static final long AUDIO_TIMESTAMP_MAX_AGE_MS = 1000L;
    /**
     * AudioTimestamps are used only when their age lies between -20 ms and 1000 ms relative to
     * System.nanoTime.
     */
    private static final long AUDIO_TIMESTAMP_FUTURE_TOLERANCE_MS = 20L;
    /**
     * A played position up to 100 ms (4800 samples) past the written count is clamped to the
     * written count; anything further ahead is rejected.
     */
    private static final long PLAYED_POSITION_FUTURE_TOLERANCE_MS = 100L;
    /**
     * A played position more than 2000 ms (96000 samples) behind the written count is treated as
     * implausible.
     */
    private static final long PLAYED_POSITION_MAX_PENDING_MS = 2000L;
    /**
     * getPlaybackHeadPosition is a 32-bit counter, so it wraps every 2^32 samples;
     * unwrapPlaybackHeadSamples picks the wrap count.
     */
    private static final long PLAYBACK_HEAD_WRAP_SAMPLES = 1L << 32;
    /**
     * A fresh AudioTimestamp is rejected when it differs from a valid playback head by more than
     * 750 ms (36000 samples).
     */
    private static final long AUDIO_TIMESTAMP_HEAD_DIVERGENCE_MS = 750L;
    /**
     * Marks frames and anchors that carry no media timestamp; frames with it never move the media
     * clock anchor.
     */
    private static final long MEDIA_TS_UNSET = Long.MIN_VALUE;

    /**
     * Replaced only inside synchronized (this); readers copy it into a local before use since it
     * may become null at any time.
     */
    private volatile AudioTrack audioTrack;
    /**
     * Track buffer size in frames as reported after creation, or -1 when there is no track or it
     * could not be read.
     */
    private volatile int trackBufferFrames = -1;
    /**
     * Samples written to the current track since it was built or last flushed; reset to 0 on flush
     * or release so it stays comparable to the track's played position.
     */
    private volatile long currentTrackWrittenSamples = 0L;
    /**
     * Consecutive frames dropped for exceeding the latency budget, and when the first of them was
     * dropped (0 meaning none yet).
     */
    private int consecutiveTrackBudgetDrops = 0;
    private long firstTrackBudgetDropAtMs = 0L;

    /**
     * Guards the anchor pair so a reader never sees the sample of one update with the timestamp of
     * another.
     */
    private final Object mediaClockLock = new Object();

    /**
     * Written-sample count at which the last timestamped frame started, or -1 when no anchor is
     * set.
     */
    private long mediaClockAnchorSample = -1L;

    /**
     * Media timestamp in ms of the frame at the anchor sample, or MEDIA_TS_UNSET.
     */
    private long mediaClockAnchorMediaTsMs = MEDIA_TS_UNSET;

    /**
     * Result of getPlayoutClockSnapshot: the media time being played now, the ms of audio still
     * queued in the track, and which estimate produced it.
     */
    public static final class AudioPlayoutClockSnapshot {
        public final boolean valid;
        public final long mediaTsMs;
        public final int pendingMs;
        public final String source;
        public final long timestampAgeMs;

        public AudioPlayoutClockSnapshot(boolean valid, long mediaTsMs, int pendingMs,
                String source, long timestampAgeMs) {
            this.valid = valid;
            this.mediaTsMs = mediaTsMs;
            this.pendingMs = pendingMs;
            this.source = source;
            this.timestampAgeMs = timestampAgeMs;
        }

        public static AudioPlayoutClockSnapshot invalid() {
            // pendingMs and timestampAgeMs are both -1 in an invalid snapshot.
            return new AudioPlayoutClockSnapshot(false, MEDIA_TS_UNSET, -1, "invalid", -1L);
        }
    }

    /**
     * Guards frameQueue and serves as the monitor the writer waits on; producers, config setters,
     * profile switches and discards notify it.
     */
    private final Object queueLock = new Object();
    /**
     * ArrayDeque is not thread-safe, so every access in this class holds queueLock.
     */
    private final java.util.ArrayDeque<Frame> frameQueue = new java.util.ArrayDeque<>(24);

    /**
     * Concurrent because producers take buffers and the writer returns them without a shared lock.
     */
    private final ConcurrentLinkedQueue<ByteBuffer> bufferPool = new ConcurrentLinkedQueue<>();

    /**
     * Starts true, so offerOrDrop discards frames until init clears it.
     */
    private final AtomicBoolean closed = new AtomicBoolean(true);
    /**
     * Stops init from starting a second writer; cleared when the writer exits or release finishes
     * tearing it down.
     */
    private final AtomicBoolean writerStarted = new AtomicBoolean(false);
    private Thread writerThread;

    private volatile boolean createdOnce = false;
    /**
     * Reported as the buffering flag in stats; true while the writer is waiting for a start or
     * rebuffer threshold.
     */
    private volatile boolean bufferingForStats = true;

    /**
     * Direct buffers are zero-filled when allocated, so this 20 ms buffer is silence; only the
     * writer thread uses it.
     */
    private final ByteBuffer silence20ms = ByteBuffer
            .allocateDirect(PCM_20MS_BYTES)
            .order(ByteOrder.nativeOrder());

    // Instrumentation counters.
    private volatile long statWrittenFrames = 0;
    /**
     * Frames discarded from the head of a full queue or when the cap is lowered.
     */
    private final AtomicLong statDroppedOldest = new AtomicLong(0);
    /**
     * Incoming frames discarded because no pooled buffer could be taken.
     */
    private final AtomicLong statDroppedNew = new AtomicLong(0);
    /**
     * These volatile counters are incremented only by the writer thread, so plain ++ does not lose
     * updates.
     */
    private volatile long statPlcWritten = 0;
    private volatile long statStarveWrites = 0;
    private volatile long statShortWrites = 0;
    private volatile long statNoSpaceWrites = 0;
    private volatile long statHardWriteErrors = 0;
    private final AtomicLong statRebufferEvents = new AtomicLong(0);
    private final AtomicLong statTrackBacklogDrops = new AtomicLong(0);
    private volatile int maxConsecWriteErr = 0;
    private volatile int statUnderrunsAtLastCheck = 0;

    private boolean initLogged = false;

    private volatile boolean autofillOnStarve = false;

    public AudioPlayerManager() {
        this(null);
    }

    public AudioPlayerManager(Context context) {
        this(context, PlaybackProfile.MEDIA_SPEAKER);
    }

    /**
     * Defaults: a 12-frame (240 ms) queue cap, a 12-frame start threshold and a 2-frame (40 ms)
     * rebuffer threshold; a null profile becomes MEDIA_SPEAKER.
     */
    public AudioPlayerManager(Context context, PlaybackProfile profile) {
        // Without a context, logPlaybackRouteSnapshot returns at once and no route state is
        // queried.
        this.appContext = context != null ? context.getApplicationContext() : null;
        this.playbackProfile = profile != null ? profile : PlaybackProfile.MEDIA_SPEAKER;
        this.baseQueueFrames = 12;
        this.startBufferFrames = 12;
        this.rebufferStartBufferFrames = 2;
        this.autofillOnStarve = false;
    }

    /**
     * A queued 20 ms slice: buf is a pooled buffer with position 0 and limit 1920, plc only feeds
     * statPlcWritten, and mediaTsMs may be MEDIA_TS_UNSET.
     */
    public static final class Frame {
        final ByteBuffer buf;
        final boolean plc;
        final long mediaTsMs;

        public Frame(ByteBuffer buf, boolean plc, long mediaTsMs) {
            this.buf = buf;
            this.plc = plc;
            this.mediaTsMs = mediaTsMs;
        }
    }

    /**
     * Read by the writer on each empty poll; enabling it lets the writer fill gaps with silence
     * instead of rebuffering at once.
     */
    public void setAutofillOnStarve(boolean enabled) {
        this.autofillOnStarve = enabled;
    }

    public PlaybackProfile getPlaybackProfile() {
        return playbackProfile;
    }

    public boolean isPlaybackProfileSwitchPending() {
        return playbackProfileSwitchRequested.get();
    }

    /**
     * Returns false only for a null profile. Asking for the current profile with no request
     * pending does nothing; otherwise the request replaces any pending one, even if it names the
     * current profile. The writer applies it at the top of its next loop turn.
     */
    public boolean switchPlaybackProfile(PlaybackProfile nextProfile, String reason) {
        if (nextProfile == null) {
            return false;
        }
        PlaybackProfile previous = playbackProfile;
        if (previous == nextProfile && !playbackProfileSwitchRequested.get()) {
            nextProfile.toString();
            return true;
        }
        pendingPlaybackProfile = nextProfile;
        pendingPlaybackProfileReason = reason == null ? "" : reason;
        playbackProfileSwitchRequested.set(true);
        // Wakes a writer blocked in waitUntilBuffered or pollFrame so the switch is applied now
        // rather than after the 45 ms timeout.
        synchronized (queueLock) {
            queueLock.notifyAll();
        }
        Objects.toString(previous);
        nextProfile.toString();
        writerStarted.get();
        closed.get();
        // With no writer running the switch is applied on the calling thread; closed is true then
        // unless the writer exited by interrupt, so normally only the profile changes and no track
        // is built.
        if (!writerStarted.get()) {
            applyPendingPlaybackProfileSwitch();
        }
        return true;
    }

    /** 设置目标队列深度（限定在 2..24 帧）。 */
    public void setBaseQueueFrames(int frames) {
        int clamped = frames;
        if (clamped < 2) clamped = 2;
        if (clamped > 24) clamped = 24;
        baseQueueFrames = clamped;
        // Keeps the start threshold within the new cap; raising the cap later does not raise it
        // back.
        if (startBufferFrames > baseQueueFrames) startBufferFrames = baseQueueFrames;
        rebufferStartBufferFrames = clampRebufferStartFrames(
                rebufferStartBufferFrames, baseQueueFrames);
        // Grows the pool for a larger cap; the pool is never shrunk here.
        replenishPool();
        synchronized (queueLock) {
            // Drops the oldest frames beyond the new cap, e.g. 12 queued and a cap lowered to 8
            // drops four, each counted in statDroppedOldest. The current track keeps its buffer
            // size until it is rebuilt.
            trimQueueToCapLocked();
            queueLock.notifyAll();
        }
    }

    public int getMaxQueueDepthFrames() {
        return baseQueueFrames;
    }

    /**
     * Clamped to 1..20 and then to the queue cap, e.g. 20 with cap 12 becomes 12. The writer reads
     * the new value at its next buffering check.
     */
    public void setStartBufferFrames(int frames) {
        int clamped = frames;
        if (clamped < 1) clamped = 1;
        if (clamped > 20) clamped = 20;
        startBufferFrames = Math.min(clamped, getMaxQueueDepthFrames());
        synchronized (queueLock) {
            queueLock.notifyAll();
        }
    }

    /**
     * Clamped by clampRebufferStartFrames; the notify wakes a waiting writer so the new threshold
     * is read on its next loop turn.
     */
    public void setRebufferStartBufferFrames(int frames) {
        rebufferStartBufferFrames = clampRebufferStartFrames(
                frames, getMaxQueueDepthFrames());
        synchronized (queueLock) {
            queueLock.notifyAll();
        }
    }

    /**
     * Starts the writer once; later calls return early until the writer has exited or release has
     * finished tearing it down, after which init may start a new one.
     */
    public void init() {
        closed.get();
        if (!writerStarted.compareAndSet(false, true)) {
            return;
        }
        // The pool is filled before closed is cleared so the first accepted frames find buffers
        // ready.
        replenishPool();
        closed.set(false);
        // closed is already false here; writerLoop's loops exit at once if it were still true.
        writerThread = new Thread(this::writerLoop, "AudioPlayerWriter");
        writerThread.setPriority(Thread.MAX_PRIORITY);
        writerThread.start();
    }

    /**
     * Frames written without a timestamp play normally but never move the media clock anchor.
     */
    public void writeOrDrop(ByteBuffer pcmSlice, int lenBytes) {
        writeOrDrop(pcmSlice, lenBytes, MEDIA_TS_UNSET);
    }

    public void writeOrDrop(ByteBuffer pcmSlice, int lenBytes, long mediaTsMs) {
        offerOrDrop(pcmSlice, lenBytes, false, mediaTsMs);
    }

    public void writePlcOrDrop(ByteBuffer pcmSlice, int lenBytes) {
        writePlcOrDrop(pcmSlice, lenBytes, MEDIA_TS_UNSET);
    }

    public void writePlcOrDrop(ByteBuffer pcmSlice, int lenBytes, long mediaTsMs) {
        offerOrDrop(pcmSlice, lenBytes, true, mediaTsMs);
    }

    /**
     * Copies one 1920-byte slice into a pooled buffer and queues it. Slices of any other length,
     * null slices and slices with too few remaining bytes are ignored and not counted. The
     * caller's buffer position is restored afterwards, so the caller may reuse the slice as soon
     * as this returns.
     */
    private void offerOrDrop(ByteBuffer pcmSlice, int lenBytes, boolean plc, long mediaTsMs) {
        if (closed.get()) {
            return;
        }
        if (lenBytes != PCM_20MS_BYTES || pcmSlice == null || pcmSlice.remaining() < lenBytes) {
            return;
        }
        // takeBuffer allocates when the pool is empty, so null comes back only when concurrent
        // callers take the newly added buffers first.
        ByteBuffer owned = takeBuffer();
        if (owned == null) {
            statDroppedNew.incrementAndGet();
            return;
        }
        owned.clear();
        int pos = pcmSlice.position();
        try {
            int n = Math.min(lenBytes, pcmSlice.remaining());
            int newLimit = pcmSlice.position() + n;
            int oldLimit = pcmSlice.limit();
            // Narrowing the limit makes put copy exactly lenBytes even when the slice holds more
            // data.
            pcmSlice.limit(newLimit);
            owned.put(pcmSlice);
            pcmSlice.limit(oldLimit);
        } finally {
            pcmSlice.position(pos);
        }
        // Flip leaves position 0 and limit 1920, which safeWriteFully sets again anyway.
        owned.flip();

        synchronized (queueLock) {
            // release may have closed and emptied the queue since the first check; rechecking
            // under the lock returns the buffer to the pool instead of queueing it.
            if (closed.get()) {
                recycle(owned);
                return;
            }
            // At the cap the oldest frame is dropped first, e.g. cap 12 with 12 queued drops one
            // and the queue stays at 12 after the append.
            trimQueueForIncomingLocked();
            frameQueue.addLast(new Frame(owned, plc, mediaTsMs));
            queueLock.notifyAll();
        }
    }

    /**
     * Stops playback and frees resources. If no writer is running it tears down directly;
     * otherwise it closes, interrupts the writer and waits up to 400 ms. If the writer is still
     * alive after that, only the pool is cleared, and the writer's own exit path releases the
     * track and resets writerStarted.
     */
    public void release() {
        closed.get();
        if (!writerStarted.get()) {
            discardQueuedFrames();
            clearBufferPool();
            safeStopRelease();
            return;
        }
        // closed is set before the queue is emptied so a concurrent offerOrDrop sees it under
        // queueLock and recycles its buffer instead of queueing it.
        closed.set(true);
        discardQueuedFrames();

        Thread t = writerThread;
        boolean writerStopped = true;
        // When called on the writer thread itself there is nothing to join; the writer leaves its
        // loop after this call returns because closed is set.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.interrupt();
                t.join(400);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            writerStopped = !t.isAlive();
        }
        if (writerStopped) {
            writerThread = null;
            safeStopRelease();
            discardQueuedFrames();
            clearBufferPool();
            writerStarted.set(false);
        } else {
            clearBufferPool();
        }

        statDroppedOldest.get();
        safeState();
        safePlayState();
        safeUnderrunCount();
    }

    /**
     * Body of the writer thread. It retries track creation every 40 ms until a track exists or the
     * player closes, then loops: apply a pending profile switch, wait for a buffer threshold if
     * needed, take one frame, and either handle starvation or write the frame within the latency
     * budget. Any Throwable in a turn is swallowed with a 4 ms pause unless the player is closed.
     * On exit it releases the track, queue and pool.
     */
    void writerLoop() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Silence frames written since the last real frame; capped at 1500 so autofill stops after
        // 30 s of continuous starvation.
        int starveSilenceWrittenFrames = 0;
        long lastStarveSilenceLogMs = 0L;
        int consecutiveWriteErrors = 0;
        int statsStartUnderruns = 0;

        boolean needInitialBuffer = true;
        boolean hasStartedPlayback = false;
        // Rebuffers within the current streak, 1..5; updated on each rebuffer and cleared after 4
        // s of successful writes.
        int rebufferEventsInCurrentStarveStreak = 0;
        long lastRebufferEventAtMs = 0L;

        bufferingForStats = true;

        if (!createAndStartTrackOnce()) {
            while (!closed.get()) {
                sleepQuiet(40L);
                if (createAndStartTrackOnce()) break;
            }
        }

        long lastStatsAtMs = System.currentTimeMillis();

        while (!closed.get() && !Thread.currentThread().isInterrupted()) {
            try {
                // A switch discards the queue and rebuilds the track, so buffering restarts from
                // the full start threshold as if playback had never begun.
                boolean profileSwitchedAtLoop = applyPendingPlaybackProfileSwitch();
                if (profileSwitchedAtLoop) {
                    needInitialBuffer = true;
                    bufferingForStats = true;
                    hasStartedPlayback = false;
                    rebufferEventsInCurrentStarveStreak = 0;
                    lastRebufferEventAtMs = 0L;
                    starveSilenceWrittenFrames = 0;
                }
                if (needInitialBuffer) {
                    bufferingForStats = true;
                    // The first start waits for startBufferFrames (12 by default), while a resume
                    // after a rebuffer waits only for rebufferStartBufferFrames (2 by default, 40
                    // ms).
                    int targetFrames = hasStartedPlayback
                            ? fixedRebufferStartBufferFrames()
                            : fixedStartBufferFrames();
                    boolean ready = waitUntilBuffered(targetFrames, FRAME_WAIT_TIMEOUT_MS);
                    // Not ready yet: loop back so switches and close are rechecked while the queue
                    // keeps filling.
                    if (!ready) {
                        long nowMs = System.currentTimeMillis();
                        if (nowMs - lastStarveSilenceLogMs >= STARVE_SILENCE_LOG_INTERVAL_MS) {
                            getQueueDepthFrames();
                            statRebufferEvents.get();
                            lastStarveSilenceLogMs = nowMs;
                        }
                        continue;
                    } else {
                        needInitialBuffer = false;
                        bufferingForStats = false;
                        hasStartedPlayback = true;
                        starveSilenceWrittenFrames = 0;
                        getQueueDepthFrames();
                    }
                }

                // Blocks up to 45 ms for a frame; null means starvation, close or interrupt.
                Frame f = pollFrame(FRAME_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (f == null) {
                    // With autofill on, the writer keeps waiting while more than 45 ms is pending;
                    // with it off, while any audio is pending. An unknown pending value of -1
                    // counts as empty. E.g. autofill on and 60 ms pending waits again, while 40 ms
                    // pending writes silence.
                    int pendingMsNow = safeTrackPendingMs();
                    final int starveAudioFlushThresholdMs = autofillOnStarve
                            ? STARVE_SILENCE_LOW_WATER_MS
                            : 0;
                    if (audioTrack != null && pendingMsNow > starveAudioFlushThresholdMs) {
                        continue;
                    }

                    // Silence keeps the track from underrunning; it is counted in
                    // currentTrackWrittenSamples so pending and clock estimates stay aligned, but
                    // it never moves the media anchor.
                    if (autofillOnStarve && audioTrack != null
                            && starveSilenceWrittenFrames < STARVE_SILENCE_BUDGET_FRAMES) {
                        silence20ms.position(0);
                        silence20ms.limit(PCM_20MS_BYTES);
                        ensureTrackPlaying(audioTrack);
                        int wrote = safeWriteFully(audioTrack, silence20ms, PCM_20MS_BYTES,
                                SILENCE_WRITE_TIMEOUT_MS);
                        if (wrote == PCM_20MS_BYTES) {
                            statStarveWrites++;
                            statWrittenFrames++;
                            currentTrackWrittenSamples += SAMPLES_PER_20MS;
                            starveSilenceWrittenFrames++;
                            consecutiveWriteErrors = 0;
                            long nowMs = System.currentTimeMillis();
                            if (starveSilenceWrittenFrames == 1
                                    || nowMs - lastStarveSilenceLogMs >= STARVE_SILENCE_LOG_INTERVAL_MS) {
                                getQueueDepthFrames();
                                safeUnderrunCount();
                                safeState();
                                safePlayState();
                                lastStarveSilenceLogMs = nowMs;
                            }
                        } else {
                            // Negative results are hard errors and count toward recreating the
                            // track; short or zero writes are only counted.
                            if (isHardWriteError(wrote)) {
                                statHardWriteErrors++;
                                consecutiveWriteErrors++;
                                maxConsecWriteErr = Math.max(maxConsecWriteErr, consecutiveWriteErrors);
                            } else {
                                if (wrote > 0) statShortWrites++; else statNoSpaceWrites++;
                                consecutiveWriteErrors = 0;
                            }
                        }
                    } else if (audioTrack == null && !closed.get()) {
                        if (!createAndStartTrackOnce()) {
                            sleepQuiet(10L);
                        }
                    } else {
                        needInitialBuffer = true;
                        bufferingForStats = true;
                        starveSilenceWrittenFrames = 0;
                        long rebufferNowMs = System.currentTimeMillis();
                        if (lastRebufferEventAtMs > 0L
                                && rebufferNowMs - lastRebufferEventAtMs < REBUFFER_STREAK_RESET_MS) {
                            rebufferEventsInCurrentStarveStreak =
                                    Math.min(MAX_REBUFFER_STREAK,
                                            rebufferEventsInCurrentStarveStreak + 1);
                        } else {
                            rebufferEventsInCurrentStarveStreak = 1;
                        }
                        lastRebufferEventAtMs = rebufferNowMs;

                        statRebufferEvents.incrementAndGet();
                        getQueueDepthFrames();
                        safeUnderrunCount();
                        safeState();
                        safePlayState();
                        // Flushing resets currentTrackWrittenSamples and the anchor, so the
                        // playout clock reads invalid until the next timestamped frame is written.
                        pauseTrackForBuffering();
                        resetTrackBudgetDropState();
                    }
                    // On the starvation path only silence writes can add to the error count.
                    if (consecutiveWriteErrors >= SOFT_RECREATE_AFTER_ERRS && !closed.get()) {
                        softRecreateTrack();
                        consecutiveWriteErrors = 0;
                    }
                    long nowMs = System.currentTimeMillis();
                    // Runs about once per second; it refreshes statsStartUnderruns from the
                    // track's underrun count and ignores a negative count.
                    if (nowMs - lastStatsAtMs >= STARVE_SILENCE_LOG_INTERVAL_MS) {
                        synchronized (queueLock) {
                            frameQueue.size();
                        }
                        int under = safeUnderrunCount();
                        if (under >= 0 && under != statsStartUnderruns) {
                            statsStartUnderruns = under;
                        }
                        if (audioTrack != null) {
                            audioTrack.getPlayState();
                        }
                        statDroppedOldest.get();
                        statDroppedNew.get();
                        statRebufferEvents.get();
                        safeTrackBufferMs();
                        safeTrackPendingMs();
                        statTrackBacklogDrops.get();
                        lastStatsAtMs = nowMs;
                    }
                    continue;
                }

                // A real frame ends the starvation episode, so the silence budget starts again at
                // the next one.
                starveSilenceWrittenFrames = 0;

                // The track can be missing after a failed rebuild or switch; if building fails
                // again the frame is dropped and its buffer returned to the pool.
                if (audioTrack == null) {
                    if (!createAndStartTrackOnce()) {
                        recycle(f.buf);
                        continue;
                    }
                }

                // Resumes a track paused for buffering or not yet started; createAndStartTrackOnce
                // never calls play itself.
                ensureTrackPlaying(audioTrack);
                // Rather than let the track's backlog grow, a frame that cannot fit the budget
                // within 20 ms is dropped.
                if (!waitForTrackLatencyBudget(audioTrack)) {
                    statTrackBacklogDrops.incrementAndGet();
                    long nowMs = System.currentTimeMillis();
                    int pendMs = safeTrackPendingMs();
                    int budgetMs = trackLatencyBudgetMs();
                    // Two triggers for a rebuffer: with cap 12 the budget is 480 ms, so 1600 ms
                    // pending rebuffers at once, while 600 ms pending does so only after 80 drops
                    // spanning 2 s.
                    final boolean pendingOverFlush = pendMs >= TRACK_PENDING_FLUSH_MS;
                    // Always updates the drop streak, even when the flush threshold is already reached.
                    final boolean budgetStuck = noteTrackBudgetDropAndShouldRebuffer(nowMs, pendMs, budgetMs);
                    if ((pendingOverFlush || budgetStuck) && !closed.get()) {
                        trackBudgetDropAgeMs(nowMs);
                        if (lastRebufferEventAtMs > 0L
                                && nowMs - lastRebufferEventAtMs < REBUFFER_STREAK_RESET_MS) {
                            rebufferEventsInCurrentStarveStreak =
                                    Math.min(MAX_REBUFFER_STREAK,
                                            rebufferEventsInCurrentStarveStreak + 1);
                        } else {
                            rebufferEventsInCurrentStarveStreak = 1;
                        }
                        lastRebufferEventAtMs = nowMs;

                        statRebufferEvents.incrementAndGet();
                        getQueueDepthFrames();
                        safeUnderrunCount();
                        safeState();
                        safePlayState();
                        // Pausing and flushing discards the track's backlog; the frame that was
                        // just dropped is not written.
                        pauseTrackForBuffering();
                        resetTrackBudgetDropState();
                        needInitialBuffer = true;
                        bufferingForStats = true;
                        lastRebufferEventAtMs = nowMs;
                    }
                    recycle(f.buf);
                    continue;
                }
                // Only consecutive drops count toward the stuck test, so a frame that fits resets
                // the streak.
                resetTrackBudgetDropState();

                // The anchor uses the count before this frame, so it marks where the frame's first
                // sample sits in the track, e.g. 9600 written then a frame stamped 5000 ms gives
                // anchor (9600, 5000).
                long writeStartWrittenSamples = currentTrackWrittenSamples;
                int wrote = safeWriteFully(audioTrack, f.buf, PCM_20MS_BYTES, REAL_WRITE_TIMEOUT_MS);
                // The buffer goes back to the pool whatever the write result, since
                // AudioTrack.write copies the data into the track.
                recycle(f.buf);
                if (wrote == PCM_20MS_BYTES) {
                    statWrittenFrames++;
                    currentTrackWrittenSamples = writeStartWrittenSamples + SAMPLES_PER_20MS;
                    if (f.mediaTsMs != MEDIA_TS_UNSET) {
                        updateMediaClockAnchor(writeStartWrittenSamples, f.mediaTsMs);
                    }
                    if (f.plc) statPlcWritten++;
                    consecutiveWriteErrors = 0;
                    // After 4 s with no new rebuffer a successful write clears the streak.
                    if (rebufferEventsInCurrentStarveStreak > 0
                            && lastRebufferEventAtMs > 0L
                            && System.currentTimeMillis() - lastRebufferEventAtMs >= REBUFFER_STREAK_RESET_MS) {
                        rebufferEventsInCurrentStarveStreak = 0;
                    }
                } else {
                    if (isHardWriteError(wrote)) {
                        statHardWriteErrors++;
                        consecutiveWriteErrors++;
                        maxConsecWriteErr = Math.max(maxConsecWriteErr, consecutiveWriteErrors);
                    } else {
                        if (wrote > 0) statShortWrites++; else statNoSpaceWrites++;
                        consecutiveWriteErrors = 0;
                    }
                }
                // Recreating resets the track's written count and anchor, so the clock is invalid
                // until the next timestamped frame.
                if (consecutiveWriteErrors >= SOFT_RECREATE_AFTER_ERRS && !closed.get()) {
                    softRecreateTrack();
                    consecutiveWriteErrors = 0;
                }
                long nowMs = System.currentTimeMillis();
                if (nowMs - lastStatsAtMs >= STARVE_SILENCE_LOG_INTERVAL_MS) {
                    synchronized (queueLock) {
                        frameQueue.size();
                    }
                    int under = safeUnderrunCount();
                    if (under >= 0 && under != statsStartUnderruns) {
                        statsStartUnderruns = under;
                    }
                    if (audioTrack != null) {
                        audioTrack.getPlayState();
                    }
                    statDroppedOldest.get();
                    statDroppedNew.get();
                    statRebufferEvents.get();
                    safeTrackBufferMs();
                    safeTrackPendingMs();
                    statTrackBacklogDrops.get();
                    lastStatsAtMs = nowMs;
                }
            } catch (Throwable ignored) {
                if (closed.get()) {
                    break;
                }
                sleepQuiet(4L);
            }
        }

        // Exit cleanup also runs when the loop ends through interrupt without close.
        safeStopRelease();
        discardQueuedFrames();
        clearBufferPool();

        // Cleared only if the field still refers to this thread, since release may already have
        // cleared it.
        if (writerThread == Thread.currentThread()) writerThread = null;
        writerStarted.set(false);

        statDroppedOldest.get();
        statRebufferEvents.get();
        safeState();
        safePlayState();
        safeUnderrunCount();
    }

    /**
     * Waits on queueLock until at least minFrames are queued, returning true at once if they
     * already are. Returns false on timeout, close or interrupt; on interrupt the flag is restored
     * so the writer's loop condition sees it and exits.
     */
    private boolean waitUntilBuffered(int minFrames, long timeoutMs) {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        synchronized (queueLock) {
            while (!closed.get() && !Thread.currentThread().isInterrupted()) {
                if (frameQueue.size() >= minFrames) return true;

                long left = end - System.nanoTime();
                if (left <= 0) return false;
                try {
                    long ms = TimeUnit.NANOSECONDS.toMillis(left);
                    int ns = (int) (left - TimeUnit.MILLISECONDS.toNanos(ms));
                    // The remaining time is split into ms and ns for wait; wait(0, 0) would block
                    // with no timeout, so at least 1 ns is passed.
                    queueLock.wait(ms, (ms <= 0 && ns <= 0) ? 1 : ns);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Removes and returns the head frame, waiting on queueLock up to the timeout; null on timeout,
     * close or interrupt, with the interrupt flag restored.
     */
    private Frame pollFrame(long timeout, TimeUnit unit) {
        long nanos = unit.toNanos(timeout);
        long end = System.nanoTime() + nanos;
        synchronized (queueLock) {
            while (!closed.get() && !Thread.currentThread().isInterrupted()) {
                Frame f = frameQueue.pollFirst();
                if (f != null) return f;

                long left = end - System.nanoTime();
                if (left <= 0) return null;
                try {
                    long ms = TimeUnit.NANOSECONDS.toMillis(left);
                    int ns = (int) (left - TimeUnit.MILLISECONDS.toNanos(ms));
                    queueLock.wait(ms, (ms <= 0 && ns <= 0) ? 1 : ns);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Uses >= so room is left for the frame about to be appended, keeping the queue at no more
     * than cap after the add.
     */
    private void trimQueueForIncomingLocked() {
        int cap = baseQueueFrames;
        while (frameQueue.size() >= cap) {
            dropOldestLocked();
        }
    }

    /**
     * Uses > because nothing is being added; it trims the queue down to exactly cap after the cap
     * is lowered.
     */
    private void trimQueueToCapLocked() {
        int cap = baseQueueFrames;
        while (frameQueue.size() > cap) {
            dropOldestLocked();
        }
    }

    /**
     * Caller must hold queueLock; the dropped frame's buffer returns to the pool.
     */
    private void dropOldestLocked() {
        Frame f = frameQueue.pollFirst();
        if (f != null) {
            statDroppedOldest.incrementAndGet();
            recycle(f.buf);
        }
    }

    /**
     * The notify wakes a waiting writer so it rechecks close or thresholds against the now empty
     * queue.
     */
    private void discardQueuedFrames() {
        synchronized (queueLock) {
            Frame f;
            while ((f = frameQueue.pollFirst()) != null) {
                recycle(f.buf);
            }
            queueLock.notifyAll();
        }
    }

    /**
     * Falls back to growing the pool when it is empty, so running out of buffers is uncommon.
     */
    private ByteBuffer takeBuffer() {
        ByteBuffer buf = bufferPool.poll();
        if (buf == null) {
            replenishPool();
            buf = bufferPool.poll();
        }
        return buf;
    }

    /**
     * clear resets position to 0 and limit to capacity so the next owner can put a full slice.
     */
    private void recycle(ByteBuffer buf) {
        if (buf == null) return;
        buf.clear();
        bufferPool.offer(buf);
    }

    /**
     * Counts only buffers sitting in the pool, not those queued or being written, and adds fresh
     * 1920-byte direct buffers until the count reaches cap + 4. E.g. cap 12 with 12 frames queued
     * and an empty pool allocates 16 more.
     */
    private void replenishPool() {
        int target = baseQueueFrames + POOL_SLACK_FRAMES;
        int need = 0;
        for (ByteBuffer ignored : bufferPool) {
            need++;
        }
        while (need < target) {
            bufferPool.add(ByteBuffer.allocateDirect(PCM_20MS_BYTES).order(ByteOrder.nativeOrder()));
            need++;
        }
    }

    /**
     * Buffers still held by queued frames return to the pool when they are recycled later.
     */
    private void clearBufferPool() {
        bufferPool.clear();
    }

    /**
     * Builds the track for the current profile but leaves it stopped; ensureTrackPlaying calls
     * play before writes. Synchronized with safeStopRelease so only one track exists, and returns
     * true at once if one is already present. A failed build returns false and the caller retries.
     */
    private boolean createAndStartTrackOnce() {
        if (closed.get()) return false;
        synchronized (this) {
            if (audioTrack != null) return true;
            AudioTrack t = null;
            try {
                int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING);
                // Asks for room for the whole queue, e.g. cap 12 gives 12 * 1920 = 23040 bytes
                // (240 ms), unless the platform minimum is larger.
                int pcmBuf = Math.max(minSize, baseQueueFrames * PCM_20MS_BYTES);

                int usage = playbackUsageForProfile(playbackProfile);
                int legacyStream = playbackLegacyStreamForProfile(playbackProfile);
                AudioAttributes.Builder attrsBuilder = new AudioAttributes.Builder()
                        .setUsage(usage)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setLegacyStreamType(legacyStream);
                // setAllowedCapturePolicy exists only from API 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    applyCapturePolicy(attrsBuilder, remoteAudioCapturePolicy());
                }
                AudioAttributes attrs = attrsBuilder.build();

                AudioFormat fmt = new AudioFormat.Builder()
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(CHANNEL_CONFIG)
                        .setEncoding(ENCODING)
                        .build();

                t = new AudioTrack(
                        attrs,
                        fmt,
                        pcmBuf,
                        AudioTrack.MODE_STREAM,
                        AudioManager.AUDIO_SESSION_ID_GENERATE
                );

                // A track that failed to initialize is released and reported as failure so the
                // caller retries.
                if (t.getState() != AudioTrack.STATE_INITIALIZED) {
                    t.getState();
                    releaseTrack(t);
                    return false;
                }

                int actualBuf = -1;
                try {
                    // Requests cap * 960 frames, e.g. 11520 for cap 12; the platform may adjust
                    // it, so the size actually granted is read back below. If both calls fail the
                    // field reads -1.
                    actualBuf = t.setBufferSizeInFrames(baseQueueFrames * SAMPLES_PER_20MS);
                } catch (Throwable ignored) {
                }
                try {
                    actualBuf = t.getBufferSizeInFrames();
                } catch (Throwable ignored) {
                }

                trackBufferFrames = actualBuf;
                audioTrack = t;
                // A new track has played nothing, so the written count starts at 0 and the old
                // anchor and drop streak are cleared.
                currentTrackWrittenSamples = 0L;
                resetMediaClockAnchor();
                resetTrackBudgetDropState();

                createdOnce = true;
                Objects.toString(playbackProfile);
                framesToMs(trackBufferFrames);
                // Queries route state only when a context was given.
                logPlaybackRouteSnapshot("after_track_build_before_start", usage, legacyStream);
                t.getState();
                t.getPlayState();
                safeUnderrunCount();
                if (!initLogged) {
                    initLogged = true;
                }
                return true;
            } catch (Throwable err) {
                releaseTrack(t);
                safeStopRelease();
                return false;
            }
        }
    }

    public static int playbackUsageForProfile(PlaybackProfile profile) {
        return profile == PlaybackProfile.COMMUNICATION
                ? REMOTE_VOICE_COMMUNICATION_PLAYBACK_USAGE
                : REMOTE_VOICE_PLAYBACK_USAGE;
    }

    public static int playbackLegacyStreamForProfile(PlaybackProfile profile) {
        return profile == PlaybackProfile.COMMUNICATION
                ? REMOTE_VOICE_COMMUNICATION_PLAYBACK_LEGACY_STREAM
                : REMOTE_VOICE_PLAYBACK_LEGACY_STREAM;
    }

    /**
     * Applies a pending switch on the calling thread. The flag is cleared first, so a null target
     * returns false and the request is consumed. Queued frames of the old profile are discarded
     * and the old track released before a new one is built. Returns true even when the rebuild
     * fails; the writer then retries creation on its next empty poll.
     */
    private boolean applyPendingPlaybackProfileSwitch() {
        if (!playbackProfileSwitchRequested.compareAndSet(true, false)) return false;
        PlaybackProfile target = pendingPlaybackProfile;
        if (target == null) return false;
        PlaybackProfile previous = playbackProfile;
        Objects.toString(previous);
        target.toString();
        getQueueDepthFrames();
        safeState();
        safePlayState();
        playbackProfile = target;
        discardQueuedFrames();
        safeStopRelease();
        if (!closed.get()) {
            createAndStartTrackOnce();
        }
        Objects.toString(previous);
        target.toString();
        safeState();
        safePlayState();
        return true;
    }

    /** 在 API 29+ 上为 AudioAttributes 应用采集策略。 */
    private static void applyCapturePolicy(AudioAttributes.Builder b, int capturePolicy) {
        b.setAllowedCapturePolicy(capturePolicy);
    }

    /** Usage and legacy stream type per playback profile. */
    static final int REMOTE_VOICE_PLAYBACK_USAGE = AudioAttributes.USAGE_MEDIA;
    static final int REMOTE_VOICE_PLAYBACK_LEGACY_STREAM = AudioManager.STREAM_MUSIC;
    static final int REMOTE_VOICE_COMMUNICATION_PLAYBACK_USAGE = AudioAttributes.USAGE_VOICE_COMMUNICATION;
    static final int REMOTE_VOICE_COMMUNICATION_PLAYBACK_LEGACY_STREAM =
            AudioManager.STREAM_VOICE_CALL;

    /** 远端通话音频的采集策略：不允许任何应用采集该播放。 */
    public static int remoteAudioCapturePolicy() {
        return AudioAttributes.ALLOW_CAPTURE_BY_NONE;
    }

    /**
     * Rebuilds the track after repeated hard errors; queued frames are kept.
     */
    private void softRecreateTrack() {
        if (closed.get()) return;
        safeStopRelease();
        createAndStartTrackOnce();
    }

    /**
     * Each step has its own try so a failure in pause, flush or stop does not skip release.
     * Resetting the shared counters keeps pending and clock estimates from using the old track's
     * numbers.
     */
    private void releaseTrack(AudioTrack t) {
        if (t == null) return;
        try {
            t.pause();
        } catch (Throwable ignored) {
        }
        try {
            t.flush();
        } catch (Throwable ignored) {
        }
        try {
            t.stop();
        } catch (Throwable ignored) {
        }
        try {
            t.release();
        } catch (Throwable ignored) {
        }
        currentTrackWrittenSamples = 0L;
        trackBufferFrames = -1;
        resetMediaClockAnchor();
        resetTrackBudgetDropState();
    }

    /**
     * Detaches the track under the lock, then releases it outside the lock so slow platform calls
     * do not block track creation.
     */
    private void safeStopRelease() {
        AudioTrack t;
        synchronized (this) {
            t = audioTrack;
            audioTrack = null;
        }
        releaseTrack(t);
    }

    /**
     * Pause then flush discards unplayed audio; the written count goes back to 0 to match the
     * emptied track, and the anchor is cleared.
     */
    private void pauseTrackForBuffering() {
        AudioTrack t = audioTrack;
        if (t == null || closed.get()) return;
        try {
            t.pause();
        } catch (Throwable ignored) {
        }
        try {
            t.flush();
        } catch (Throwable ignored) {
        }
        currentTrackWrittenSamples = 0L;
        resetMediaClockAnchor();
        resetTrackBudgetDropState();
    }

    /**
     * play is called only when the track is not already playing, and errors are swallowed so the
     * following write reports the failure instead.
     */
    private void ensureTrackPlaying(AudioTrack t) {
        if (t == null || closed.get()) return;
        try {
            if (t.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                t.play();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes expectedBytes from position 0 with non-blocking writes, retrying every 1 ms until
     * done or the deadline passes. Returns the bytes written (0..expectedBytes), a negative
     * AudioTrack error, -3 when closed, without a track or on IllegalStateException, and -1 on any
     * other throwable. E.g. a track that accepts 960 bytes and then nothing until the deadline
     * yields 960, counted as a short write.
     */
    private int safeWriteFully(AudioTrack t, ByteBuffer b, int expectedBytes, int timeoutMs) {
        if (closed.get() || t == null) return -3;
        try {
            b.position(0);
            b.limit(expectedBytes);
            int totalWritten = 0;
            long deadlineNs = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
            while (totalWritten < expectedBytes && !closed.get() && !Thread.currentThread().isInterrupted()) {
                long remainingNs = deadlineNs - System.nanoTime();
                if (remainingNs <= 0L) {
                    break;
                }
                int w = writeToTrack(t, b, expectedBytes - totalWritten);
                if (w > 0) {
                    totalWritten += w;
                    continue;
                }
                if (isHardWriteError(w)) {
                    return w;
                }
                if (System.nanoTime() >= deadlineNs) {
                    break;
                }
                sleepQuiet(1L);
            }
            // Records the track's underrun count after every write that did not fail hard.
            statUnderrunsAtLastCheck = safeUnderrunCount();
            return totalWritten;
        } catch (IllegalStateException ise) {
            return -3;
        } catch (Throwable t2) {
            return -1;
        }
    }

    /**
     * The write never blocks, so the caller can recheck close, interrupt and its deadline between
     * attempts.
     */
    private int writeToTrack(AudioTrack t, ByteBuffer b, int bytes) {
        return t.write(b, bytes, AudioTrack.WRITE_NON_BLOCKING);
    }

    private static void sleepQuiet(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns 0 when there is no track or the query throws, which cannot be told apart from a real
     * zero.
     */
    private int safeUnderrunCount() {
        AudioTrack t = audioTrack;
        if (t == null) return 0;
        try {
            return t.getUnderrunCount();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * -1 stands for no track or a failed query, here and in safePlayState.
     */
    private int safeState() {
        AudioTrack t = audioTrack;
        if (t == null) return -1;
        try {
            return t.getState();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private int safePlayState() {
        AudioTrack t = audioTrack;
        if (t == null) return -1;
        try {
            return t.getPlayState();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    public int getQueueDepthFrames() {
        synchronized (queueLock) {
            return frameQueue.size();
        }
    }

    /**
     * Estimates the media time being played now: anchor timestamp plus the played samples past the
     * anchor, converted to ms. E.g. anchor (9600, 5000) and 14400 played gives 4800 samples = 100
     * ms, so 5100 ms; 4800 played gives 4900 ms. Invalid without a track, an anchor, written audio
     * or a played-position estimate, or when nothing is pending and the queue is empty.
     */
    public AudioPlayoutClockSnapshot getPlayoutClockSnapshot() {
        AudioTrack t = audioTrack;
        if (t == null) {
            return AudioPlayoutClockSnapshot.invalid();
        }

        long anchorSample;
        long anchorAudioMs;
        synchronized (mediaClockLock) {
            anchorSample = mediaClockAnchorSample;
            anchorAudioMs = mediaClockAnchorMediaTsMs;
        }
        if (anchorSample < 0L || anchorAudioMs == MEDIA_TS_UNSET) {
            return AudioPlayoutClockSnapshot.invalid();
        }

        long writtenSamples = currentTrackWrittenSamples;
        if (writtenSamples <= 0L) {
            return AudioPlayoutClockSnapshot.invalid();
        }

        PlayedPosition playedPosition = estimatePlayedSamples(t, writtenSamples);
        if (!playedPosition.valid) {
            return AudioPlayoutClockSnapshot.invalid();
        }

        long deltaSamples = playedPosition.samples - anchorSample;
        long playoutMediaTsMs = anchorAudioMs + samplesToMsLong(deltaSamples);
        long pendingFrames = Math.max(0L, writtenSamples - playedPosition.samples);
        // Mono, so frames and samples are the same count; the value is capped at Integer.MAX_VALUE
        // before converting to ms.
        int pendingMs = framesToMs((int) Math.min(Integer.MAX_VALUE, pendingFrames));
        synchronized (queueLock) {
            int queueDepth = frameQueue.size();
            if (pendingMs <= 0 && queueDepth <= 0) {
                return AudioPlayoutClockSnapshot.invalid();
            }
        }
        return new AudioPlayoutClockSnapshot(true, playoutMediaTsMs, pendingMs,
                playedPosition.source, playedPosition.timestampAgeMs);
    }

    private long playbackHeadSamplesOrInvalid(AudioTrack t, long writtenSamples) {
        try {
            // The platform returns the head as a signed int; masking reads it as an unsigned
            // 32-bit count.
            long raw = t.getPlaybackHeadPosition() & 0xffffffffL;
            return sanitizePlayedSamples(
                    unwrapPlaybackHeadSamples(raw, writtenSamples),
                    writtenSamples);
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    /**
     * Chooses among wrap counts k-1, k and k+1, with k = written / 2^32, the candidate nearest the
     * written count. E.g. written 2^32 + 1000 and a raw head of 500 gives candidates 500, 2^32 +
     * 500 and 2^33 + 500, and picks 2^32 + 500. Returns -1 when written is not positive or the raw
     * value is out of range.
     */
    public static long unwrapPlaybackHeadSamples(long playbackHeadSamples, long writtenSamples) {
        if (writtenSamples <= 0L) return -1L;
        if (playbackHeadSamples < 0L) return -1L;
        if (playbackHeadSamples >= PLAYBACK_HEAD_WRAP_SAMPLES) return -1L;

        long baseWrapIndex = Math.max(0L, writtenSamples / PLAYBACK_HEAD_WRAP_SAMPLES);
        long wrapStart = Math.max(0L, baseWrapIndex - 1L);
        long wrapEnd = baseWrapIndex + 1L;
        long bestCandidate = -1L;
        long bestDistance = Long.MAX_VALUE;

        for (long wrapIndex = wrapStart; wrapIndex <= wrapEnd; wrapIndex++) {
            // Stops before wrapIndex * 2^32 + head would overflow a long.
            if (wrapIndex > (Long.MAX_VALUE - playbackHeadSamples) / PLAYBACK_HEAD_WRAP_SAMPLES) {
                break;
            }
            long candidate = wrapIndex * PLAYBACK_HEAD_WRAP_SAMPLES + playbackHeadSamples;
            long distance = Math.abs(writtenSamples - candidate);
            // The strict comparison keeps the lower candidate when two are equally near.
            if (bestCandidate < 0L || distance < bestDistance) {
                bestCandidate = candidate;
                bestDistance = distance;
            }
        }
        return bestCandidate;
    }

    /**
     * Prefers an AudioTimestamp extrapolated to now if it is fresh, within 100 ms past written,
     * within 2 s behind written and within 750 ms of a valid playback head. Otherwise it uses the
     * playback head if plausible, and else reports invalid.
     */
    private PlayedPosition estimatePlayedSamples(AudioTrack t, long writtenSamples) {
        if (t == null) {
            return new PlayedPosition(false, 0L, "none", -1L);
        }

        long playbackHeadSamples = playbackHeadSamplesOrInvalid(t, writtenSamples);
        boolean headValid = playbackHeadSamples >= 0L
                && isPlausiblePlayedSamples(playbackHeadSamples, writtenSamples);

        AudioTimestamp timestamp = new AudioTimestamp();
        try {
            if (t.getTimestamp(timestamp)) {
                // The age may be slightly negative when the timestamp is stamped just ahead of
                // now; extrapolation then adds nothing.
                long ageNs = System.nanoTime() - timestamp.nanoTime;
                long ageMs = TimeUnit.NANOSECONDS.toMillis(ageNs);
                if (ageMs >= -AUDIO_TIMESTAMP_FUTURE_TOLERANCE_MS
                        && ageMs <= AUDIO_TIMESTAMP_MAX_AGE_MS) {
                    // E.g. a timestamp at frame 48000 that is 10 ms old adds 10,000,000 * 48000 /
                    // 1e9 = 480 samples, giving 48480.
                    long elapsedSinceTimestampSamples = Math.max(
                            0L,
                            (ageNs * SAMPLE_RATE) / TimeUnit.SECONDS.toNanos(1L));
                    long tsSamples = sanitizePlayedSamples(
                            timestamp.framePosition + elapsedSinceTimestampSamples,
                            writtenSamples);
                    if (tsSamples >= 0L && isPlausiblePlayedSamples(tsSamples, writtenSamples)) {
                        if (!headValid
                                || Math.abs(tsSamples - playbackHeadSamples)
                                <= msToSamples(AUDIO_TIMESTAMP_HEAD_DIVERGENCE_MS)) {
                            return new PlayedPosition(true, tsSamples, "audio_timestamp", ageMs);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        if (headValid) {
            return new PlayedPosition(true, playbackHeadSamples, "playback_head", -1L);
        }
        return new PlayedPosition(false, 0L, "none", -1L);
    }

    /**
     * Rejects negative positions and those beyond written + 4800 samples, and clamps the rest into
     * 0..written. E.g. with 96000 written, 99000 becomes 96000 and 101000 gives -1.
     */
    private static long sanitizePlayedSamples(long playedSamples, long writtenSamples) {
        if (writtenSamples <= 0L) return -1L;
        if (playedSamples < 0L) return -1L;
        long futureTolerance = msToSamples(PLAYED_POSITION_FUTURE_TOLERANCE_MS);
        if (playedSamples > writtenSamples + futureTolerance) return -1L;
        return clampLong(playedSamples, 0L, writtenSamples);
    }

    /**
     * Plausible means no more than written and at most 96000 samples (2 s) behind it.
     */
    private static boolean isPlausiblePlayedSamples(long playedSamples, long writtenSamples) {
        if (playedSamples < 0L || playedSamples > writtenSamples) return false;
        long pendingSamples = writtenSamples - playedSamples;
        return pendingSamples <= msToSamples(PLAYED_POSITION_MAX_PENDING_MS);
    }

    private void updateMediaClockAnchor(long writeStartSample, long mediaTsMs) {
        // Also skips MEDIA_TS_UNSET, since Long.MIN_VALUE is negative. Each timestamped frame
        // moves the anchor, so the clock resyncs on every written frame.
        if (mediaTsMs < 0L) return;
        synchronized (mediaClockLock) {
            mediaClockAnchorSample = Math.max(0L, writeStartSample);
            mediaClockAnchorMediaTsMs = mediaTsMs;
        }
    }

    private void resetMediaClockAnchor() {
        synchronized (mediaClockLock) {
            mediaClockAnchorSample = -1L;
            mediaClockAnchorMediaTsMs = MEDIA_TS_UNSET;
        }
    }

    private int safeTrackBufferMs() {
        return framesToMs(trackBufferFrames);
    }

    /**
     * Unplayed audio in the track in ms, e.g. 24000 pending samples gives 500. Returns 0 when
     * nothing has been written and -1 without a track or a valid played estimate.
     */
    private int safeTrackPendingMs() {
        AudioTrack t = audioTrack;
        if (t == null) return -1;

        try {
            long writtenSamples = currentTrackWrittenSamples;
            if (writtenSamples <= 0L) {
                return 0;
            }

            PlayedPosition playedPosition = estimatePlayedSamples(t, writtenSamples);
            if (!playedPosition.valid) return -1;
            long pendingSamples = Math.max(0L, writtenSamples - playedPosition.samples);
            return framesToMs((int) Math.min(Integer.MAX_VALUE, pendingSamples));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private int trackLatencyBudgetMs() {
        return progressiveTrackLatencyBudgetMs(baseQueueFrames);
    }

    /**
     * Polls every 2 ms for up to 20 ms until the track's pending audio is within budget. An
     * unknown pending value counts as within budget, so frames are written whenever the estimate
     * fails. Returns false at once when closed or without a track.
     */
    private boolean waitForTrackLatencyBudget(AudioTrack t) {
        if (t == null || closed.get()) return false;
        int budgetMs = trackLatencyBudgetMs();
        long waitDeadlineNs = System.nanoTime()
                + TimeUnit.MILLISECONDS.toNanos(TRACK_BUDGET_WAIT_MS);
        while (true) {
            int pendingMs = safeTrackPendingMs();
            if (pendingMs < 0 || pendingMs <= budgetMs) {
                return true;
            }
            if (System.nanoTime() >= waitDeadlineNs) {
                return false;
            }
            sleepQuiet(2L);
        }
    }

    private void resetTrackBudgetDropState() {
        consecutiveTrackBudgetDrops = 0;
        firstTrackBudgetDropAtMs = 0L;
    }

    /**
     * Called on each budget drop with a fresh pending value; if that value is now within budget or
     * unknown the streak is cleared instead. Otherwise the first drop's time is recorded and the
     * count grows.
     */
    private boolean noteTrackBudgetDropAndShouldRebuffer(long nowMs, int pendingMs, int budgetMs) {
        if (pendingMs < 0 || pendingMs <= budgetMs) {
            resetTrackBudgetDropState();
            return false;
        }
        if (firstTrackBudgetDropAtMs <= 0L) {
            firstTrackBudgetDropAtMs = nowMs;
        }
        consecutiveTrackBudgetDrops++;
        long dropAgeMs = trackBudgetDropAgeMs(nowMs);
        return isTrackBudgetStuck(consecutiveTrackBudgetDrops, dropAgeMs);
    }

    /**
     * Both must hold: e.g. 80 drops over 1.8 s is not stuck, 80 drops over 2 s is. Each drop
     * already waits about 20 ms, so 80 drops take at least about 1.6 s.
     */
    public static boolean isTrackBudgetStuck(int consecutiveDrops, long dropAgeMs) {
        return consecutiveDrops >= TRACK_BUDGET_STUCK_DROP_THRESHOLD && dropAgeMs >= TRACK_BUDGET_STUCK_MS;
    }

    private long trackBudgetDropAgeMs(long nowMs) {
        if (firstTrackBudgetDropAtMs <= 0L) return 0L;
        return Math.max(0L, nowMs - firstTrackBudgetDropAtMs);
    }

    /**
     * Clamped again at read time, since the cap may have dropped since the value was set.
     */
    private int fixedStartBufferFrames() {
        int queueFrames = Math.max(1, getMaxQueueDepthFrames());
        int frames = startBufferFrames;
        if (frames < 1) frames = 1;
        return Math.max(1, Math.min(frames, queueFrames));
    }

    private int fixedRebufferStartBufferFrames() {
        int queueFrames = Math.max(1, getMaxQueueDepthFrames());
        int frames = rebufferStartBufferFrames;
        return Math.max(1, Math.min(frames, queueFrames));
    }

    /**
     * Limits to 1..20 and then to the cap, e.g. (30, 12) gives 12, (0, 12) gives 1 and (5, 0)
     * gives 1.
     */
    public static int clampRebufferStartFrames(int requestedFrames, int queueFrames) {
        int cap = Math.max(1, queueFrames);
        int frames = requestedFrames < 1 ? 1 : requestedFrames;
        if (frames > 20) frames = 20;
        return Math.min(frames, cap);
    }

    private static boolean isHardWriteError(int result) {
        // Negative values are AudioTrack error codes or the -1 and -3 of safeWriteFully; zero and
        // positive short counts are not hard errors.
        return result < 0;
    }

    /** 轨道延迟预算：目标队列帧数的两倍，每帧 20 ms。 */
    public static int progressiveTrackLatencyBudgetMs(int targetQueueFrames) {
        // E.g. 12 frames gives 24 * 20 = 480 ms; 0 or a negative input is treated as 1 frame,
        // giving 40 ms.
        int queueFrames = Math.max(1, targetQueueFrames);
        int budgetFrames = queueFrames * TRACK_PROGRESSIVE_BUDGET_MULTIPLIER;
        return Math.max(1, (int) budgetFrames) * 20;
    }

    private static long clampLong(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    private static long msToSamples(long ms) {
        // Integer arithmetic truncates, e.g. 100 ms gives 4800 samples and 750 ms gives 36000.
        return (ms * SAMPLE_RATE) / 1000L;
    }

    /**
     * Rounds to the nearest ms, e.g. 960 frames gives 20; a negative input is passed through as
     * -1, the unknown marker.
     */
    private static int framesToMs(int frames) {
        if (frames < 0) return -1;
        return Math.round(frames * 1000.0f / SAMPLE_RATE);
    }

    private static long samplesToMsLong(long samples) {
        // Keeps the sign, so a played position before the anchor yields a media time before the
        // anchor's.
        return Math.round((double) samples * 1000.0 / (double) SAMPLE_RATE);
    }

    /**
     * Produces "[" followed by comma-separated device descriptions and "]"; if listing fails,
     * "error=" and the exception's simple class name are appended instead.
     */
    private static String describeOutputs(AudioManager audioManager) {
        StringBuilder sb = new StringBuilder("[");
        try {
            AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < outputs.length; i++) {
                if (i > 0) sb.append(',');
                sb.append(describeDevice(outputs[i]));
            }
        } catch (Throwable t) {
            sb.append("error=").append(t.getClass().getSimpleName());
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Reads id, type, sink flag and product name; a failed or null name leaves the name empty.
     */
    private static String describeDevice(AudioDeviceInfo device) {
        if (device == null) return "null";
        String name = "";
        try {
            CharSequence product = device.getProductName();
            if (product != null) name = product.toString();
        } catch (Throwable ignored) {
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{id=").append(device.getId())
          .append(",type=").append(device.getType())
          .append(",sink=").append(device.isSink())
          .append(",name=");
        return sb.append(name).append("}").toString();
    }

    private static AudioDeviceInfo safeCommunicationDevice(AudioManager audioManager) {
        // getCommunicationDevice exists only from API 31, so older devices get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;
        try {
            return audioManager.getCommunicationDevice();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int safeMode(AudioManager audioManager) {
        try {
            return audioManager.getMode();
        } catch (Throwable t) {
            // -999 marks a failed query.
            return -999;
        }
    }

    private static int safeVolume(AudioManager audioManager, int stream) {
        try {
            return audioManager.getStreamVolume(stream);
        } catch (Throwable t) {
            return -1;
        }
    }

    private static int safeMaxVolume(AudioManager audioManager, int stream) {
        try {
            return audioManager.getStreamMaxVolume(stream);
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * false on failure, which cannot be told apart from the feature being off; the same holds for
     * the SCO and mic-mute queries.
     */
    private static boolean safeSpeaker(AudioManager audioManager) {
        try {
            return audioManager.isSpeakerphoneOn();
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean safeSco(AudioManager audioManager) {
        try {
            return audioManager.isBluetoothScoOn();
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean safeMicMute(AudioManager audioManager) {
        try {
            return audioManager.isMicrophoneMute();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns at once without a context or AudioManager. Otherwise it reads mode, volumes of the
     * music, voice-call and ring streams, speaker, SCO and mic-mute state, the communication
     * device on API 31+, and the output devices, each wrapped so a failing call cannot abort track
     * creation.
     */
    private void logPlaybackRouteSnapshot(String reason, int usage, int legacyStream) {
        Context ctx = appContext;
        AudioManager audioManager = null;
        if (ctx != null) {
            try {
                audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            } catch (Throwable ignored) {
            }
        }
        if (audioManager == null) {
            Objects.toString(playbackProfile);
            return;
        }
        Objects.toString(playbackProfile);
        safeMode(audioManager);
        safeVolume(audioManager, AudioManager.STREAM_MUSIC);
        safeMaxVolume(audioManager, AudioManager.STREAM_MUSIC);
        safeVolume(audioManager, AudioManager.STREAM_VOICE_CALL);
        safeMaxVolume(audioManager, AudioManager.STREAM_VOICE_CALL);
        safeVolume(audioManager, AudioManager.STREAM_RING);
        safeMaxVolume(audioManager, AudioManager.STREAM_RING);
        safeSpeaker(audioManager);
        safeSco(audioManager);
        safeMicMute(audioManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            describeDevice(safeCommunicationDevice(audioManager));
        }
        describeOutputs(audioManager);
    }

    /**
     * Queue depth and cap are read together under queueLock; the other values are read one by one,
     * so a snapshot may mix moments. The pending estimate queries the track on the caller's
     * thread.
     */
    public AudioStatsSnapshot getStatsSnapshot() {
        int queueDepth;
        int maxQueue;
        synchronized (queueLock) {
            queueDepth = frameQueue.size();
            maxQueue = baseQueueFrames;
        }
        return new AudioStatsSnapshot(
                queueDepth,
                maxQueue,
                statWrittenFrames,
                statDroppedOldest.get(),
                statDroppedNew.get(),
                statPlcWritten,
                statStarveWrites,
                statShortWrites,
                statNoSpaceWrites,
                statHardWriteErrors,
                maxConsecWriteErr,
                statUnderrunsAtLastCheck,
                safeUnderrunCount(),
                safeState(),
                safePlayState(),
                statRebufferEvents.get(),
                bufferingForStats ? 1 : 0,
                safeTrackBufferMs(),
                safeTrackPendingMs(),
                statTrackBacklogDrops.get()
        );
    }

    /**
     * Plain holder of one stats reading: buffering is 1 or 0, the ms values are -1 when unknown,
     * and the track states are -1 when there is no track.
     */
    public static final class AudioStatsSnapshot {
        public final int queueDepthFrames;
        public final int maxQueueDepthFrames;
        public final long writtenFrames;
        public final long droppedOldestFrames;
        public final long droppedNewFrames;
        public final long plcWrittenFrames;
        public final long starveSilenceFrames;
        public final long shortWrites;
        public final long noSpaceWrites;
        public final long hardWriteErrors;
        public final int maxConsecutiveWriteErrors;
        public final int underrunsAtLastCheck;
        public final int underrunCount;
        public final int audioTrackState;
        public final int audioTrackPlayState;
        public final long rebufferEvents;
        public final int buffering;
        public final int audioTrackBufferMs;
        public final int audioTrackPendingMs;
        public final long trackBacklogDrops;

        public AudioStatsSnapshot(int queueDepthFrames, int maxQueueDepthFrames, long writtenFrames,
                                  long droppedOldestFrames, long droppedNewFrames, long plcWrittenFrames,
                                  long starveSilenceFrames, long shortWrites, long noSpaceWrites,
                                  long hardWriteErrors, int maxConsecutiveWriteErrors,
                                  int underrunsAtLastCheck, int underrunCount, int audioTrackState,
                                  int audioTrackPlayState, long rebufferEvents, int buffering,
                                  int audioTrackBufferMs, int audioTrackPendingMs, long trackBacklogDrops) {
            this.queueDepthFrames = queueDepthFrames;
            this.maxQueueDepthFrames = maxQueueDepthFrames;
            this.writtenFrames = writtenFrames;
            this.droppedOldestFrames = droppedOldestFrames;
            this.droppedNewFrames = droppedNewFrames;
            this.plcWrittenFrames = plcWrittenFrames;
            this.starveSilenceFrames = starveSilenceFrames;
            this.shortWrites = shortWrites;
            this.noSpaceWrites = noSpaceWrites;
            this.hardWriteErrors = hardWriteErrors;
            this.maxConsecutiveWriteErrors = maxConsecutiveWriteErrors;
            this.underrunsAtLastCheck = underrunsAtLastCheck;
            this.underrunCount = underrunCount;
            this.audioTrackState = audioTrackState;
            this.audioTrackPlayState = audioTrackPlayState;
            this.rebufferEvents = rebufferEvents;
            this.buffering = buffering;
            this.audioTrackBufferMs = audioTrackBufferMs;
            this.audioTrackPendingMs = audioTrackPendingMs;
            this.trackBacklogDrops = trackBacklogDrops;
        }
    }

}
