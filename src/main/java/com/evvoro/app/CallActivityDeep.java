/*
 * Runs one call across three kinds of thread. The main thread handles signalling, views and route
 * decisions. The camera HandlerThread handles Camera2, encoder setup, decoder setup and surface
 * releases. Worker threads send video, receive UDP and decode audio and video. State shared
 * between these threads lives in atomics and volatiles, and the static run/invoke methods take the
 * activity as their first argument so forwarder objects can call them. A started call flows from
 * onCreate through the startup steps into startMedia. Ending goes through onCallEnd, guarded by
 * isEnding, which releases everything and posts one last task carrying the end reason.
 */
package com.evvoro.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.evvoro.app.databinding.ActivityCallDeepBinding;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen of one audio or video call, caller ("uac" "1") or callee ("uac" "0").
 * <p>
 * Signalling goes over {@link SignallingClient}: the caller sends INVITE and waits for TRYING,
 * RINGING and ACCEPT; the callee answers with ACCEPT (or REJECT); STARTCALL starts the timer;
 * BYE, CANCEL, REJECT, BUSY, TIMEOUT and error statuses end the call. Media runs over the shared
 * UDP socket of {@link SmartUdpRebuilderLite} to the relay port the server allocated: audio is
 * sent by {@link AudioStreamer}; this class receives and plays audio (Opus through
 * {@link NativeOpus}, {@link AudioPlayerManager}) and, in video calls, sends and receives H.264
 * (Camera2 into the encoder surface, {@link MediaCodec} both ways).
 * <p>
 * Media packets on the wire, all integers big-endian: audio as {@link AudioStreamer} sends it
 * ({@code [1][frames | 0x80 with ts][seq u32][media ts ms i32, with the flag] then per frame a
 * 2-byte length and the Opus bytes}, and {@code [3][1 if the call is over][last seq]} at its end),
 * video {@code [2][seq u32][frame id i32][media ts ms i32][flags: 1 keyframe, 2 last chunk][Annex-B
 * bytes, at most 1200 per packet]}.
 * <p>
 * The static members are the process-wide call state the rest of the app reads, and the entry
 * points the small forwarder classes (CallActivityRunnable, CallActivityDeepTask, ...) call.
 */
public class CallActivityDeep extends AppCompatActivity {

    // ---------------------------------------------------------------------------------------
    // Process-wide call state
    // ---------------------------------------------------------------------------------------

    /** Set while a call screen owns a call, from its start to its end. */
    public static final AtomicBoolean IS_CALL_RUNNING = new AtomicBoolean(false);
    /** The id of the running call; the String object is the one the owner holds in myCallid. */
    public static final AtomicReference<String> callid = new AtomicReference<>(null);

    /**
     * The screen that owns the call. It is set in onCreate and cleared in onCallEnd only while it
     * is still this screen, so a newer screen's ownership is never wiped. Static entry points read
     * it once into a local before using it.
     */
    private static volatile CallActivityDeep liveOwner;
    /**
     * elapsedRealtime of the last allocation request, shared by all screens. Only the caller that
     * wins the compareAndSet sends, so several racing network callbacks produce one request per 2
     * s window.
     */
    private static final AtomicLong lastAllocationRequestMs = new AtomicLong(0L);

    /**
     * First byte of every video packet. The receive loop uses it, together with the audio types,
     * to tell packets apart.
     */
    static final byte PKT_VIDEO = 2;
    /**
     * Header layout: type (1) + sequence (4) + frame id (4) + media ts (4) + flags (1) = 14 bytes.
     * The flags byte sits at offset 13 and the payload starts at 14.
     */
    static final int VIDEO_HEADER = 14;
    /**
     * Payload cap per packet. A 3000-byte frame becomes chunks of 1200, 1200 and 600 bytes, and
     * only the last carries VIDEO_FLAG_LAST.
     */
    private static final int VIDEO_CHUNK = 1200;
    private static final int VIDEO_FLAG_KEYFRAME = 1;
    private static final int VIDEO_FLAG_LAST = 2;
    /**
     * Used for the encoder format, the decoder format and the local preview buffer. The corner
     * preview height also comes from this 640:480 ratio.
     */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    /**
     * Size in bytes of one 20 ms PCM frame. playFrame drops decoder output that does not fill it.
     */
    private static final int PCM_20MS_BYTES = AudioStreamer.FRAME_BYTES;
    /**
     * Delay of the locally made TIMEOUT posted in runStartupStep2. Once media has started,
     * handleTextEvent ignores it.
     */
    private static final long RING_TIMEOUT_MS = 60_000L;
    /**
     * How long an end status stays on screen before the closing task runs.
     */
    private static final long STATUS_END_DELAY_MS = 1500L;
    /**
     * Shared cap for camera-open retries and for full video-device restarts.
     */
    private static final int MAX_VIDEO_DEVICE_RETRIES = 3;
    /**
     * Applied to the decor view. invokeApplyImmersive applies it again whenever the system reports
     * FULLSCREEN cleared.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    // Wire counters of one 10 s log window (read and reset by the encoder callback).
    private static final int W_NAL_CREATED = 0;
    /**
     * Indices into the wire AtomicLongArray, which has 8 slots (0 to 7). The video send and
     * receive paths increment them; the get and reset accessors near the end read and zero them
     * one by one.
     */
    private static final int W_QUEUE_DROP = 1;
    private static final int W_NAL_SENT = 2;
    private static final int W_UDP_PKTS = 3;
    private static final int W_UDP_ERRS = 4;
    private static final int W_BURST_YIELD = 5;
    private static final int W_SEQ_GAP = 6;
    /**
     * Counts raw video packets before reordering, so duplicates and late packets are included.
     */
    private static final int W_VIDEO_RECV = 7;
    // Decoder damage of one feedback window.
    private static final int D_FLUSH = 0;
    /**
     * Indices into decoderDamage, which has 3 slots. D_FLUSH counts failed decoder setups and
     * decoder resets. D_PENDING counts NAL units dropped with no decoder running, before any
     * reset, or with no free input buffer. D_RECOVERY counts units dropped with no decoder after
     * at least one reset.
     */
    private static final int D_PENDING = 1;
    private static final int D_RECOVERY = 2;

    /** How an H.264 byte stream frames its NAL units (see CsdUtil.sniffH264Format). */
    public enum NalFormat {
        UNKNOWN,
        ANNEXB,
        AVCC
    }

    /**
     * Puts packets numbered with 32-bit wrapping sequence numbers back in order. A packet ahead of
     * the next expected one waits until the gap fills, until the oldest wait passes maxWaitMs, or
     * until more than maxPending packets wait; then the gap is given up and each missing packet
     * (at most five) is released as {@link #GAP}. Packets older than the next expected one go to
     * the sink; a copy of a packet already waiting is dropped.
     */
    public static final class AudioReorderBuffer {
        /**
         * Called from offer, under the buffer's lock, for each packet given up. That is a packet
         * behind the next expected one, or every waiting packet discarded on a hard jump. A copy
         * of a packet that is already waiting is dropped without reaching the sink.
         */
        public interface PacketDiscardSink {
            void onDiscard(byte[] packet);
        }

        /** Stands in the released list for one missing packet. */
        static final byte[] GAP = new byte[0];
        /**
         * Indices into window and feedback. Most are event counts. LOST and EXPIRED_PKTS add the
         * number of missing packets. MAX_WAIT holds a maximum in ms, kept by maxOf rather than
         * summed.
         */
        static final int REORDERED = 0;
        static final int BUFFERED = 1;
        static final int RECOVERED = 2;
        static final int RELEASED = 3;
        static final int EXPIRED_GAPS = 4;
        static final int EXPIRED_PKTS = 5;
        static final int FORCED = 6;
        static final int SOFT = 7;
        static final int HARD = 8;
        static final int MAX_WAIT = 9;
        static final int DUP = 10;
        static final int LOST = 11;
        /**
         * A skipped gap of at most 2 packets counts as SOFT; a larger one counts as HARD.
         */
        private static final int SOFT_GAP_MAX = 2;
        /**
         * Cap on GAP markers per skipped gap. A gap of 40 packets still puts only 5 markers into
         * the output.
         */
        private static final int GAP_MARKERS_MAX = 5;
        /** A jump further ahead than this means the sender restarted; waiting is pointless. */
        private static final int JUMP = 1000;

        /**
         * Two copies of every counter, and every bump lands in both. window is read and reset per
         * index by the 10 s log, while feedback is read and zeroed by takeFeedback, so neither
         * reader disturbs the other.
         */
        private final long[] window = new long[12];
        private final long[] feedback = new long[12];
        /**
         * Waiting packets keyed by the unwrapped sequence (next + delta). The TreeMap therefore
         * stays ordered across a 32-bit wrap, and firstKey is always the nearest waiting packet.
         */
        private final TreeMap<Long, byte[]> pending = new TreeMap<>();
        private final int maxPending;
        private final long maxWaitMs;
        private final PacketDiscardSink sink;
        /**
         * Unwrapped sequence of the next packet to release. It is -1 until the first offer, which
         * adopts that packet's number.
         */
        private long next = -1L;
        /**
         * When the current gap began waiting. It is set when the first packet enters pending and
         * restarted whenever a release leaves packets still waiting.
         */
        private long gapSinceMs;

        AudioReorderBuffer(int maxPending, long maxWaitMs, PacketDiscardSink sink) {
            this.maxPending = maxPending;
            this.maxWaitMs = maxWaitMs;
            this.sink = sink;
        }

        /**
         * Appends to out every packet that can now play in order, possibly preceded by GAP
         * markers. Callers empty out after each call. Every path runs under the buffer's monitor,
         * which poll shares.
         */
        synchronized void offer(long seq32, byte[] packet, long nowMs, List<byte[]> out) {
            // The first packet sets the base, so it always arrives as delta 0 and is released at
            // once.
            if (next < 0) next = seq32 & 0xFFFFFFFFL;
            // The low 32 bits of the difference, read as signed, are the distance from the next
            // expected packet across a wrap: 0xFFFFFFFF followed by 0 is one step ahead.
            int delta = (int) (seq32 - next);
            // Example: next 0xFFFFFFFE and seq32 1 give delta 3 and seq 0x1_0000_0001. Keys keep
            // growing past the wrap instead of starting again at 0.
            long seq = next + delta;
            // Checked before the late test. A copy of a waiting packet only counts as DUP and
            // never goes to the sink.
            if (pending.containsKey(seq)) {
                bump(DUP, 1);
                return;
            }
            // Already released or given up. This counts as DUP even when it is a late original,
            // and the sink lets the owner forget the packet's state.
            if (delta < 0) {
                bump(DUP, 1);
                if (sink != null) sink.onDiscard(packet);
                return;
            }
            // Exactly the expected packet. If others were waiting, it filled a gap: that gap's
            // wait is folded into MAX_WAIT, and drain then releases the waiting run behind it.
            if (delta == 0) {
                if (!pending.isEmpty()) {
                    bump(RECOVERED, 1);
                    bump(REORDERED, 1);
                    maxOf(MAX_WAIT, nowMs - gapSinceMs);
                }
                release(packet, out);
                drain(out);
                if (!pending.isEmpty()) gapSinceMs = nowMs;
                return;
            }
            // A jump beyond JUMP discards everything waiting through the sink and moves the base
            // to this packet. One GAP marker goes before it so the consumer resynchronises.
            // Example: with next 50 and seq 5000, out gets [GAP, packet] and next becomes 5001.
            if (delta > JUMP) {
                bump(HARD, 1);
                for (byte[] dropped : pending.values()) {
                    if (sink != null) sink.onDiscard(dropped);
                }
                pending.clear();
                next = seq;
                out.add(GAP);
                release(packet, out);
                return;
            }
            // A future packet waits. gapSinceMs starts only for the first waiter, so the timeout
            // measures the oldest wait.
            pending.put(seq, packet);
            bump(BUFFERED, 1);
            if (pending.size() == 1) gapSinceMs = nowMs;
            // Overflow gives the gap up at once instead of waiting for maxWaitMs. For audio, with
            // maxPending 10, the eleventh waiting packet triggers it.
            if (pending.size() > maxPending) {
                bump(FORCED, 1);
                skipGap(out, nowMs, false);
            }
        }

        /** Gives up the current gap once its wait has run out. */
        synchronized void poll(long nowMs, List<byte[]> out) {
            // The receive loop calls this after each receive attempt, whose socket timeout is 20
            // ms. A gap is therefore given up roughly maxWaitMs after it began: 60 ms for audio,
            // 150 ms for video.
            if (!pending.isEmpty() && nowMs - gapSinceMs >= maxWaitMs) {
                bump(EXPIRED_GAPS, 1);
                skipGap(out, nowMs, true);
            }
        }

        /**
         * Example: next 10 and pending {13, 14, 16}. missing is 3, counted as HARD and as LOST 3,
         * and three GAP markers go out. next becomes 13, drain releases 13 and 14, and 16 keeps
         * waiting behind a new gap timed from now.
         */
        private void skipGap(List<byte[]> out, long nowMs, boolean expired) {
            long first = pending.firstKey();
            // Needs a non-empty pending, since firstKey throws on an empty map. Both callers
            // ensure this: poll checks it, and offer only calls after pending outgrew maxPending.
            long missing = first - next;
            bump(missing <= SOFT_GAP_MAX ? SOFT : HARD, 1);
            bump(LOST, missing);
            if (expired) bump(EXPIRED_PKTS, missing);
            maxOf(MAX_WAIT, nowMs - gapSinceMs);
            // Only the marker count is capped; LOST above still records the full missing count.
            for (long i = 0; i < Math.min(missing, GAP_MARKERS_MAX); i++) out.add(GAP);
            next = first;
            drain(out);
            if (!pending.isEmpty()) gapSinceMs = nowMs;
        }

        /**
         * Releases the unbroken run of waiting packets that starts at next. release advances next,
         * so each hit looks up the following number.
         */
        private void drain(List<byte[]> out) {
            byte[] p;
            while ((p = pending.remove(next)) != null) release(p, out);
        }

        private void release(byte[] packet, List<byte[]> out) {
            out.add(packet);
            next++;
            bump(RELEASED, 1);
        }

        private void bump(int i, long n) {
            window[i] += n;
            feedback[i] += n;
        }

        private void maxOf(int i, long v) {
            window[i] = Math.max(window[i], v);
            feedback[i] = Math.max(feedback[i], v);
        }

        synchronized int pendingCount() {
            return pending.size();
        }

        /** The count since the last {@link #resetWindow}; MAX_WAIT holds the longest wait. */
        synchronized long window(int i) {
            return window[i];
        }

        /**
         * Zeroes one index of the log window only; the feedback copy keeps counting.
         */
        synchronized void resetWindow(int i) {
            window[i] = 0L;
        }

        /** The count since the previous call, for one feedback window. */
        synchronized long takeFeedback(int i) {
            long v = feedback[i];
            feedback[i] = 0L;
            return v;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Instance state
    // ---------------------------------------------------------------------------------------

    ActivityCallDeepBinding binding;
    /**
     * Main-looper handler that every thread uses to hand work back to the UI. onCallEnd clears its
     * whole queue, which also drops pending timeouts, timer ticks and control fades.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One HandlerThread runs the Camera2 callbacks, the encoder callback, decoder setup, surface
     * releases and the delayed Opus free. All of that work is therefore serialised.
     */
    private HandlerThread cameraThread;
    private Handler backgroundHandlerCamera;
    /**
     * Single worker for AudioManager calls (mode, mute, speaker or communication device) that may
     * block. Tasks run in submission order.
     */
    private ExecutorService routeExecutor;
    private AudioManager audioManager;
    /**
     * Kept so onCallEnd can abandon exactly this focus request.
     */
    private AudioFocusRequest focusRequest;
    private DeviceCallback deviceCallback;
    /**
     * Held only while invokeRefreshEarpieceProximityGuard wants it; null otherwise.
     */
    private PowerManager.WakeLock proximityLock;
    private ActivityResultLauncher<String> btPermissionLauncher;
    /**
     * Non-null while the back-button confirmation is showing, which blocks a second dialog.
     * runConfirmEndCallFromBack clears it.
     */
    private AlertDialog endCallDialog;

    String myid = "";
    String peerid = "";
    /**
     * "1" for the caller and "0" for the callee. After onCreate it is always one of these two.
     */
    String uac = "1";
    /**
     * Compared by value in isOwnCall and by identity in callid.compareAndSet. Reassigning it after
     * onCreate publishes it would leave the static id uncleared at the end.
     */
    String myCallid;
    /**
     * Relay port from the intent, as text. mediaPort parses it and falls back when it is empty or
     * out of range.
     */
    private String relayPort = "";
    boolean isVideo;
    /** Settings' hardware decoder switch (HW_DECODER) is off: video is decoded in software. */
    private boolean softwareDecoder;
    /**
     * Callee screen opened from an accept action. acceptCall runs in step two, and the answer
     * buttons are never shown.
     */
    private boolean answerOnOpen;
    /**
     * Opus frames per packet the peer accepts, clamped to 1..6 by readPeerMedia. It is passed to
     * AudioStreamer when media starts.
     */
    private int peerAudioBundleMax = 1;
    /**
     * Whether the peer wants media timestamps. When false, the streamer gets no timestamp source.
     */
    private boolean peerMediaTs;
    /**
     * Set by TRYING, ACK or RINGING. It stops the invite retries and the resend after a reconnect.
     */
    private boolean trying;
    /**
     * Callee only. It lets acceptCall run once although the button, the notification intent and
     * the event may all fire.
     */
    private boolean accepted;
    /**
     * Set when an ending status is shown. During the delay before the screen closes, further
     * statuses and health updates are ignored.
     */
    private boolean statusEnding;
    /**
     * Counts runTryInviteOnce calls. Above zero it also means an invite was attempted, which makes
     * an unanswered caller's call rated as missed.
     */
    private int inviteAttempts;
    /**
     * mediaStarted is set once and never cleared. mediaRunning, below, is the switch every media
     * loop polls; onCallEnd sets it false, and the loops end within their 20 to 50 ms poll
     * timeouts.
     */
    private volatile boolean mediaStarted;
    private volatile boolean mediaRunning;
    /**
     * elapsedRealtime when the timer started. 0 means the call never connected, which stops the
     * timer ticks and decides the rating screen.
     */
    private long connectedAtMs;
    private boolean muted;
    private boolean speakerOn;
    /**
     * Mode from before the call; onCallEnd restores it on the route thread.
     */
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    /**
     * Bumped on every route request. A route task or UI follow-up whose number is no longer
     * current does nothing, so the newest request wins.
     */
    private final AtomicInteger routeGeneration = new AtomicInteger(0);
    /**
     * Bluetooth state on the UI side. Besides the button tone, it decides whether the speaker
     * choice is re-applied, whether the proximity lock is taken and which playback profile is
     * used.
     */
    private CallBluetoothUiPolicy.Phase btPhase = CallBluetoothUiPolicy.Phase.INACTIVE;
    private BtAudioHelper btHelper;
    /**
     * Allows one restart of the audio player per call. The next fatal playback error ends the
     * call.
     */
    private boolean audioRestarted;
    /**
     * True once a remote picture was drawn. A decoder reset clears it, so the next first frame
     * swaps the photo out again.
     */
    private boolean remoteVideoShown;
    private boolean controlsShown = true;
    private boolean englishGuide;

    /**
     * Set while stopCameraAndEncoderFromDeep runs. A camera that opens during that time is closed
     * at once.
     */
    final AtomicBoolean isCodecStopping = new AtomicBoolean(false);
    /**
     * Flipped once by onCallEnd. The call-flow, route and media entry points check it first, so
     * nothing restarts after the end.
     */
    private final AtomicBoolean isEnding = new AtomicBoolean(false);
    private final AtomicBoolean encoderRunning = new AtomicBoolean(false);
    private final AtomicBoolean cameraRunning = new AtomicBoolean(false);
    /**
     * setCaptureSession keeps this equal to captureSession != null.
     */
    private final AtomicBoolean cameraConfigured = new AtomicBoolean(false);
    private final AtomicBoolean callMemoryStableProbeScheduled = new AtomicBoolean(false);
    /**
     * False for a new encoder until its first picture. It is reset together with sps and pps
     * whenever an encoder is made.
     */
    private final AtomicBoolean formatLocked = new AtomicBoolean(false);
    /**
     * elapsedRealtime of the last keyframe request the encoder accepted.
     */
    private final AtomicLong lastEncoderSyncFrameRequestMs = new AtomicLong(0L);
    private final AtomicInteger videoFrameId = new AtomicInteger(0);
    /**
     * Per-packet video sequence. getAndIncrement wraps from Integer.MAX_VALUE to MIN_VALUE, and
     * the receiver reads it as unsigned 32 bits, so on the wire it runs through 0xFFFFFFFF to 0.
     */
    private final AtomicInteger videoSeq = new AtomicInteger(0);
    /**
     * Bumped on each remote-surface change and at call end. A queued decoder setup carrying an
     * older number is skipped, so a stale surface is never configured.
     */
    private final AtomicInteger surfaceGeneration = new AtomicInteger(0);

    // Camera and encoder, used on the camera thread.
    final int FPS = 30;
    /**
     * Flipped by invokeFlipCamera. pickCamera falls back to the first camera when no lens faces
     * the wanted way.
     */
    private boolean useFrontCamera = true;
    /**
     * Counts full video-device restarts; it goes back to 0 when a camera opens.
     */
    private int videoDeviceRetries;
    private volatile CameraDevice cameraDevice;
    private volatile CameraCaptureSession captureSession;
    private volatile MediaCodec mediaCodecEncoder;
    private volatile Surface encoderInputSurface;
    private volatile Surface localPreviewSurface;
    /**
     * Last SPS and PPS seen from the encoder, kept only when at least 5 bytes long. Both are
     * cleared for each new encoder.
     */
    private volatile byte[] sps;
    private volatile byte[] pps;
    private volatile long encFrameCount;
    private volatile long encLastLogMs;
    private volatile long camFrameCount;
    private volatile long camLastLogMs;
    /**
     * Packets waiting for videoSendLoop: up to 512 packets of at most 1214 bytes each. offer never
     * blocks, so a full queue drops new packets instead of stalling the producer.
     */
    private final BlockingQueue<byte[]> outboundVideo = new ArrayBlockingQueue<>(512);
    /**
     * Keeps a single send loop: compareAndSet starts it and the loop clears the flag on exit.
     */
    private final AtomicBoolean videoSenderRunning = new AtomicBoolean(false);
    private final AtomicLongArray wire = new AtomicLongArray(8);

    // Receiving.
    private long mediaEpochElapsedMs;
    /**
     * Both clocks are sampled together in startMedia. Audio stamps count from the elapsedRealtime
     * epoch and video stamps from the nanoTime one, so both count ms from the same moment.
     */
    private long mediaEpochNanos;
    private final AtomicBoolean receiverStarted = new AtomicBoolean(false);
    /**
     * Audio waits for at most 10 packets or 60 ms, video for 256 packets or 150 ms. Both buffers
     * are made in startMedia, so they are null before media starts.
     */
    private AudioReorderBuffer audioReorder;
    private AudioReorderBuffer videoReorder;
    /**
     * Released audio packets and GAP markers waiting for the decode loop. It holds 64, and when
     * full the oldest entry is dropped.
     */
    private final BlockingQueue<byte[]> audioInbound = new ArrayBlockingQueue<>(64);
    /**
     * Sender media time by audio sequence. Entries are added on receipt and leave when the packet
     * is decoded, evicted from audioInbound, or handed to the discard sink.
     */
    private final Map<Long, Long> inboundMediaTs = new ConcurrentHashMap<>();
    /**
     * -1 means unknown; concealed frames then carry -1 as well.
     */
    private long lastPlayedMediaTs = -1L;
    /**
     * Frames in the last decoded packet, 1 to 6. A GAP is concealed with this many 20 ms frames.
     */
    private int lastFramesPerPacket = 1;
    /**
     * Room for six frames, but playFrame only passes on the first 20 ms of it. It is also the lock
     * that keeps two decode loops from overlapping.
     */
    private final ByteBuffer pcmOut = ByteBuffer.allocateDirect(PCM_20MS_BYTES * 6).order(ByteOrder.nativeOrder());
    private final StatsMonitor audioStats = new StatsMonitor();
    private final StatsMonitor videoStats = new StatsMonitor();
    /**
     * Created once by invokeStartReceivingH264Data. deliverVideo drops released video while it is
     * still null.
     */
    volatile NalBufferParserFast nalBufferParserFast;
    /**
     * Parsed NAL units for the decoder input loop, 256 deep. It is cleared whenever a new decoder
     * starts.
     */
    private final BlockingQueue<byte[]> remoteNalQueue = new ArrayBlockingQueue<>(256);
    private final AtomicBoolean videoFeedStarted = new AtomicBoolean(false);
    private final AtomicBoolean previewFeedStarted = new AtomicBoolean(false);
    private volatile MediaCodec videoDecoder;
    private final AtomicBoolean decoderRunning = new AtomicBoolean(false);
    private volatile Surface remoteSurface;
    /**
     * Non-zero after the first reset. From then on, drops with no decoder count as recovery drops,
     * and new decoders get the other frame-listener kind.
     */
    private int decoderResets;
    /**
     * Parser drop total at the previous feedback pull; the difference gives one window's drops.
     */
    private long fbParserDropsTotal;
    private final AtomicLongArray decoderDamage = new AtomicLongArray(3);

    // Audio and adaptation.
    private NativeOpus opus;
    /**
     * Native Opus handles, 0 when not created. They are freed on the camera thread 500 ms after
     * the call ends.
     */
    private long encoderHandle;
    private long decoderHandle;
    /**
     * Replaced on a playback restart. Each decode loop runs only while its player is the current
     * one, so a replaced loop stops by itself.
     */
    private volatile AudioPlayerManager audioPlayer;
    private AudioStreamer streamer;
    private AdaptiveBitrateManager abr;
    private AdaptiveFeedbackScheduler feedbackScheduler;
    private final CallNetworkHealthMonitor health = new CallNetworkHealthMonitor();

    // ---------------------------------------------------------------------------------------
    // Static entry points for the rest of the app
    // ---------------------------------------------------------------------------------------

    /** True while a call screen that is neither ending nor destroyed owns this call id. */
    public static boolean hasLiveCallOwner(String cid) {
        // Reads liveOwner once. The given id is trimmed; the owner's id is compared as stored.
        CallActivityDeep owner = liveOwner;
        return owner != null && cid != null && !owner.isEnding.get() && !owner.isDestroyed()
                && cid.trim().equals(owner.myCallid);
    }

    /**
     * After the active network changed, asks the server again for the call's relay allocation,
     * so the relay learns the new address. Bursts of network callbacks send one request per 2 s.
     */
    public static void requestLiveCallAllocationForNetworkChange(String reason) {
        CallActivityDeep owner = liveOwner;
        if (owner == null || !hasLiveCallOwner(callid.get())) return;
        long now = SystemClock.elapsedRealtime();
        long last = lastAllocationRequestMs.get();
        // Example: with the last request at 9.0 s, a call at 10.0 s is dropped and one at 11.5 s
        // goes ahead. The compareAndSet also fails if another thread claimed the same window
        // first, so only one racing caller sends.
        if (now - last < 2000L || !lastAllocationRequestMs.compareAndSet(last, now)) return;
        try {
            JSONObject m = new JSONObject();
            m.put("from", owner.myid);
            m.put("to", "server");
            // Caller and callee ask for the allocation under different actions.
            m.put("action", "1".equals(owner.uac) ? "ALLOCATION" : "ALLOCATIONINCOMING");
            m.put("callid", owner.myCallid);
            m.put("reason", reason == null ? "" : reason);
            sendSignal(m);
        } catch (JSONException ignored) {
        }
    }

    /** The signalling socket (re)opened: the live call checks its invite and allocation. */
    public static void notifyLiveCallSignallingConnected(String from) {
        CallActivityDeep owner = liveOwner;
        if (owner == null || !hasLiveCallOwner(callid.get())) return;
        // Hands the check to the main thread, where the call-flow fields are read and written.
        owner.mainHandler.post(new DispatchRunnable2(12, owner, SignallingClient.getInstance()));
    }

    static void attachSignalling(CallActivityDeep deep, SignallingClient client) {
        if (deep.isEnding.get() || client == null) return;
        // A disconnected client is only asked to connect. The invite and allocation checks below
        // wait for a later call, made once it is connected.
        if (!client.isConnected()) {
            client.connect("call_screen");
            return;
        }
        // An invite sent while the socket was down never reached the server.
        if ("1".equals(deep.uac) && deep.inviteAttempts > 0 && !deep.trying && !deep.mediaStarted) {
            // inviteAttempts > 0 limits this to the caller after startup step two has already
            // tried to invite.
            deep.action("INVITE");
        }
        // Once media has started, the relay learns our address again through a fresh allocation
        // request, still limited to one per 2 s.
        if (deep.mediaStarted) requestLiveCallAllocationForNetworkChange("signalling_connected");
    }

    /** Runs the action; a failure ends only this action, never the thread that runs it. */
    static void runTagged(Runnable action, String tag) {
        try {
            // Every Throwable is swallowed, Errors included. The caller gets no sign that the
            // action failed.
            action.run();
        } catch (Throwable ignored) {
        }
    }

    /** Posted after a call screen is gone: clears call flags no screen owns any more. */
    static void runNewCallbackStatic() {
        MyApplication.clearStaleRunningCallState("call_screen_gone");
        CallRinger.resetAudioModeIfIdle(MyApplication.getAppContext());
    }

    /** The audio route thread; route changes can block for a moment. */
    static Thread createDeviceChangedThread(Runnable r) {
        // Daemon, so this thread never keeps the process alive.
        Thread t = new Thread(r, "call-audio-route");
        t.setDaemon(true);
        return t;
    }

    /** Media loops: receiving, decoding and sending. */
    static Thread createWorkerThread(Runnable r) {
        Thread t = new Thread(r, "call-media");
        t.setDaemon(true);
        // Highest Java priority for the media loops.
        t.setPriority(Thread.MAX_PRIORITY);
        return t;
    }

    static int invokeNextOutboundVideoFrameIdStatic(int id) {
        // Next frame id, wrapping from Integer.MAX_VALUE to 1. Example: 5 gives 6 and 2147483647
        // gives 1, so a wrapped id is never 0 or negative.
        return id == Integer.MAX_VALUE ? 1 : id + 1;
    }

    static void invokeFadeOut(View view) {
        // After the fade, the view is hidden and its alpha reset to 1, so a later VISIBLE shows it
        // opaque.
        view.animate().alpha(0f).setDuration(300L).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        });
    }

    /** The system bars came back (a swipe): hide them again. */
    static void invokeApplyImmersive(int visibility, View decor) {
        // Re-applies only when FULLSCREEN was cleared, so the listener does not loop on its own
        // change.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decor.setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    static void invokeApplyImmersive(CallActivityDeep deep) {
        // The flags are set once here; the forwarder re-applies them whenever the system bars come
        // back.
        View decor = deep.getWindow().getDecorView();
        decor.setSystemUiVisibility(IMMERSIVE_FLAGS);
        decor.setOnSystemUiVisibilityChangeListener(new UiVisibilityForwarder(decor));
    }

    static void handleCallEndSurfaces(Surface first, Surface second) {
        // Either surface may be null; each non-null one is released.
        if (first != null) first.release();
        if (second != null) second.release();
    }

    static void runBlockingOnCameraThread(Runnable action, CountDownLatch done) {
        try {
            action.run();
        } finally {
            // The latch counts down even if the action throws, so a thread waiting on it is never
            // stuck.
            done.countDown();
        }
    }

    private static void sendSignal(JSONObject message) {
        SignallingClient client = SignallingClient.getInstance();
        // Skipped without notice when no client exists; the send result is not checked.
        if (client != null) client.sendMessage(message.toString());
    }

    // ---------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Own id from settings. An empty value ends the screen in the check below.
        myid = prefs.getString("USER_ID", "").trim();
        Intent in = getIntent();
        // A missing extra becomes "", which the check below treats as "no peer".
        peerid = trim(in.getStringExtra("peerid"));
        // Intents without a peer (resume, back from a gift) only bring a running call forward;
        // that call's own screen is below this one, so this copy just closes. So does any start
        // while another call is live.
        if (peerid.isEmpty() || myid.isEmpty() || MyApplication.hasValidRunningCall()) {
            // Nothing is published yet, so finishing here leaves no call state behind.
            finish();
            return;
        }
        // Any uac other than "1" makes this screen the callee.
        uac = "1".equals(trim(in.getStringExtra("uac"))) ? "1" : "0";
        isVideo = "1".equals(trim(in.getStringExtra("video")));
        // HW_DECODER defaults to "1"; only an explicit "0" selects software decoding.
        softwareDecoder = "0".equals(prefs.getString("HW_DECODER", "1"));
        relayPort = trim(in.getStringExtra("relayport"));
        answerOnOpen = "1".equals(trim(in.getStringExtra("answer")));
        // For the callee these are the invite's values. The caller's are read again from ACCEPT in
        // handleTextSignal.
        readPeerMedia(in.getStringExtra("peer_audio_bundle_max"), in.getStringExtra("peer_media_ts"));
        // Call ids are "<time>-<callee>-<caller>"; MyService reads the peer from the last two.
        myCallid = "1".equals(uac)
                ? (System.currentTimeMillis() / 1000L) + "-" + peerid + "-" + myid
                : trim(in.getStringExtra("callid"));
        // Checked for both roles. A rejected id ends the screen before any call state is
        // published.
        if (!MyApplication.validateCallid(myCallid)) {
            finish();
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding = ActivityCallDeepBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Publishing order: owner, id, then the running flag. Every exit before this line could
        // finish() without leaving call state behind.
        liveOwner = this;
        callid.set(myCallid);
        IS_CALL_RUNNING.set(true);
        CallMemoryTelemetry.begin(isVideo ? "video" : "audio");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Created for audio calls too. It also runs surface releases and the delayed Opus free.
        cameraThread = new HandlerThread("call-camera");
        cameraThread.start();
        backgroundHandlerCamera = new Handler(cameraThread.getLooper());
        routeExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
        // Registered in onCreate because the activity-result API needs launchers registered before
        // the activity starts.
        btPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), new CallActivityBridge(this));
        // Paired with the unregister in onDestroy, which runs only when binding was set, as it is
        // from here on.
        EventBus.getDefault().register(this);
        bindCallViews();
        // Both tasks run after onCreate returns, in posting order.
        mainHandler.post(new CallActivityRunnable(this, 29));
        mainHandler.post(new CallActivityRunnable(this, 24));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for anything that reads it later.
        setIntent(intent);
        // The notification's accept action for this same ringing call.
        if (!accepted && !"1".equals(uac) && "1".equals(trim(intent.getStringExtra("answer")))
                && myCallid != null && myCallid.equals(trim(intent.getStringExtra("callid")))) {
            // Only the ringing callee of this same call id accepts from a new intent. A stale or
            // foreign accept is ignored.
            acceptCall();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // binding is null when onCreate ended early; nothing else ran for such a screen.
        if (binding == null) return;
        mainHandler.post(new CallActivityRunnable(this, 2));
        mainHandler.post(new CallActivityRunnable(this, 15));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is not usable in the background; it comes back in onResume.
        if (binding != null && isVideo && mediaRunning && !isChangingConfigurations()) {
            // isChangingConfigurations rules out a rotation-style recreate. The stop is queued on
            // the camera thread behind any camera work already pending.
            backgroundHandlerCamera.post(new CallActivityRunnable(this, 20));
        }
    }

    @Override
    protected void onDestroy() {
        // binding is set only after every early exit of onCreate, so all the fields used below
        // exist.
        if (binding != null) {
            EventBus.getDefault().unregister(this);
            // A screen closed while its call runs (task swiped away) hangs the call up.
            if (!isEnding.get()) {
                // Same choice as invokeHangUpCall: BYE once media started, otherwise CANCEL for
                // the caller and REJECT for the callee.
                action(mediaStarted ? "BYE" : ("1".equals(uac) ? "CANCEL" : "REJECT"));
                onCallEnd("screen_destroyed");
            }
            // Quit after the delayed release of the Opus codecs has run.
            backgroundHandlerCamera.postDelayed(cameraThread::quitSafely, 1000L);
            // Route tasks already queued, including the mode restore from onCallEnd, still run;
            // new submissions are refused.
            routeExecutor.shutdown();
            mainHandler.postDelayed(new StaticActionRunnable(2), 500L);
        }
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (binding == null) {
            super.onBackPressed();
            return;
        }
        // The confirmation replaces the default back action, which would finish the screen.
        invokeOnBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two call-permission requests are handled here; Bluetooth uses
        // btPermissionLauncher.
        if (requestCode != PermissionManager.REQUEST_AUDIO_CALL_PERMISSION
                && requestCode != PermissionManager.REQUEST_VIDEO_CALL_PERMISSION) return;
        // Re-checked through PermissionManager instead of being read from grantResults.
        boolean granted = isVideo ? PermissionManager.hasVideoCallPermissions(this)
                : PermissionManager.hasAudioCallPermissions(this);
        // The arrays are empty when the request was cancelled, hence the "" fallback.
        mainHandler.post(new BillingPurchaseRunnable(1, this,
                permissions.length > 0 ? permissions[0] : "", granted));
    }

    static void onPermissionResult(CallActivityDeep deep, boolean granted, String permission) {
        if (deep.isEnding.get()) return;
        // A grant re-enters step one, which checks everything again and may ask once more.
        if (granted) {
            runStartupStep1(deep);
            return;
        }
        SafeToast.makeText(deep, R.string.karma_legacy_call_permission_denied, Toast.LENGTH_SHORT).show();
        // The caller has sent nothing yet; the callee turns the invite down.
        if (!"1".equals(deep.uac)) deep.action("REJECT");
        // The reason carries the first permission name, or just the prefix when none was reported.
        deep.onCallEnd("permission_denied_" + permission);
    }

    /** Startup, first step: permissions and the device check, then the ongoing-call service. */
    static void runStartupStep1(CallActivityDeep deep) {
        if (deep.isEnding.get()) return;
        boolean granted = deep.isVideo ? PermissionManager.hasVideoCallPermissions(deep)
                : PermissionManager.hasAudioCallPermissions(deep);
        // Not granted: ask and return. onRequestPermissionsResult brings the flow back here.
        if (!granted) {
            if (deep.isVideo) {
                PermissionManager.requestVideoCallPermissions(deep);
            } else {
                PermissionManager.requestAudioCallPermissions(deep);
            }
            return;
        }
        // Checked only after permissions, so an unsupported device still sees the permission
        // prompt first.
        if (deep.isVideo && VideoCallDevicePolicy.shouldBlockVideoCall(
                Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT)) {
            deep.mainHandler.post(new CallActivityRunnable(deep, 4));
            return;
        }
        // The ongoing-call service starts only after both checks pass.
        ServiceStarter.start(MyService.ACTION_ONGOING);
        deep.mainHandler.post(new CallActivityRunnable(deep, 0));
    }

    /**
     * Startup, second step: the caller invites, the callee rings or answers at once. Either side
     * gives up after a minute without an answer.
     */
    static void runStartupStep2(CallActivityDeep deep) {
        if (deep.isEnding.get()) return;
        // Connects or re-invites as needed before the role-specific start below.
        attachSignalling(deep, SignallingClient.getInstance());
        if ("1".equals(deep.uac)) {
            applyCallStatus(R.string.karma_connection_connecting, deep, null);
            deep.mainHandler.post(new CallActivityRunnable(deep, 9));
        } else if (deep.answerOnOpen) {
            deep.acceptCall();
        }
        // Posted for every call. onCallEnd's removeCallbacksAndMessages(null) is what cancels it
        // when the call ends first, and mediaStarted makes it a no-op once connected.
        try {
            JSONObject timeout = new JSONObject();
            timeout.put("action", "TIMEOUT");
            timeout.put("callid", deep.myCallid);
            timeout.put("local", "1");
            deep.mainHandler.postDelayed(new CallActivityDeepStringTask(
                    CallActivityDeepStringTask.KIND_HANDLE_TEXT_EVENT, deep, timeout.toString()), RING_TIMEOUT_MS);
        } catch (JSONException ignored) {
        }
    }

    /** Views, texts and listeners, once the layout is set. */
    private void bindCallViews() {
        Person person = null;
        try {
            // peerid is parsed as an int. A non-numeric id or a database failure leaves person
            // null, and the anonymous name is shown.
            person = DatabaseHandler.getInstance(getApplicationContext()).getPerson(Integer.parseInt(peerid));
        } catch (Throwable ignored) {
        }
        String name = person == null || person.get_name() == null || person.get_name().trim().isEmpty()
                ? getString(R.string.karma_call_history_anonymous) : person.get_name().trim();
        binding.peername.setText(KarmaNameTransliterator.forDisplay(this, name));
        boolean vip = person != null && "1".equals(person.get_vip());
        String country = person == null ? null : person.get_country();
        // An empty or missing country counts as home and shows the India badge; any other country
        // shows the international one.
        boolean abroad = country != null && !country.trim().isEmpty() && !"India".equalsIgnoreCase(country.trim());
        binding.callverified1.setVisibility(vip ? View.VISIBLE : View.GONE);
        binding.premium1.setVisibility(vip && isVideo ? View.VISIBLE : View.GONE);
        binding.india1.setVisibility(abroad ? View.GONE : View.VISIBLE);
        binding.international1.setVisibility(abroad ? View.VISIBLE : View.GONE);
        try {
            // A failed image load is ignored; the layout's own picture stays.
            Glide.with(this).load(ProfileImages.publicAvatarUrl(peerid)).into(binding.remotepic1);
        } catch (Throwable ignored) {
        }

        int video = isVideo ? View.VISIBLE : View.GONE;
        // Both texture views stay visible in video calls: a hidden one gets no surface. Before
        // the first remote picture the empty remote view shows nothing over the photo.
        binding.tv.setVisibility(video);
        // The remote TextureView; its surface listener sets the decoder up.
        binding.tvmain.setVisibility(video);
        binding.cameraFlipGroup.setVisibility(video);
        binding.previewToggleGroup.setVisibility(video);
        binding.videoBluetoothGroup.setVisibility(video);
        binding.videoBillingNotice.setVisibility(video);
        // Audio calls use bluetooth1; video calls use videoBluetooth1 in its own group.
        binding.bluetooth1.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        binding.chronometer1.setVisibility(View.GONE);
        binding.pbdeep.setVisibility(View.VISIBLE);
        // Only a callee not opened from an accept action shows the answer buttons.
        boolean ringing = !"1".equals(uac) && !answerOnOpen;
        binding.startaudiocall.setVisibility(ringing && !isVideo ? View.VISIBLE : View.GONE);
        binding.startvideocall.setVisibility(ringing && isVideo ? View.VISIBLE : View.GONE);
        showMuteState();
        showSpeakerState();
        // Starts INACTIVE without touching BtAudioHelper, which is only made in startMedia.
        applyBluetoothUiPhase(this, CallBluetoothUiPolicy.Phase.INACTIVE);

        // Click kinds: both Bluetooth buttons are 0, both mute buttons 1 and both speaker buttons
        // 2, so whichever twin is visible acts the same.
        binding.bluetooth1.setOnClickListener(new CallClickListener(this, 0));
        binding.videoBluetooth1.setOnClickListener(new CallClickListener(this, 0));
        binding.mute1.setOnClickListener(new CallClickListener(this, 1));
        binding.muteon1.setOnClickListener(new CallClickListener(this, 1));
        binding.speaker1.setOnClickListener(new CallClickListener(this, 2));
        binding.speakeron1.setOnClickListener(new CallClickListener(this, 2));
        binding.stopcall.setOnClickListener(new CallClickListener(this, 3));
        binding.main1.setOnClickListener(new CallClickListener(this, 4));
        binding.videoBillingNotice.setOnClickListener(new CallClickListener(this, 5));
        binding.startaudiocall.setOnClickListener(v -> acceptCall());
        binding.startvideocall.setOnClickListener(v -> acceptCall());
        // The flip runs on the camera thread, where the camera fields are changed.
        binding.cameraFlip.setOnClickListener(v -> backgroundHandlerCamera.post(new CallActivityRunnable(this, 5)));
        // Toggles between VISIBLE and INVISIBLE, never GONE, so the preview keeps its place in the
        // layout.
        binding.ShowPreview1.setOnClickListener(v -> binding.tv.setVisibility(
                binding.tv.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE));
        binding.tv.setSurfaceTextureListener(new PreviewSurfaceListener(this, false));
        // The flag tells the remote listener from the local one.
        binding.tvmain.setSurfaceTextureListener(new PreviewSurfaceListener(this, true));
    }

    /** Deferred part of onCreate, run once the first layout pass has sized the views. */
    static void relayOnCreateDeferred(CallActivityDeep deep) {
        if (deep.isEnding.get()) return;
        // Immersive mode is applied here rather than in onCreate, with the decor view laid out.
        invokeApplyImmersive(deep);
        if (deep.isVideo) {
            // Video starts with the local picture full screen, since no remote picture exists yet.
            forwardApplyPreviewSizeForCurrentRole(deep);
            deep.mainHandler.post(new MultiArgRunnable(deep, deep.binding.main1, deep.binding.tv, 4));
        }
    }

    /** How the peer wants audio sent: frames per packet (1 to 6) and media timestamps. */
    private void readPeerMedia(String bundleMax, String mediaTs) {
        try {
            // Clamped to 1..6: "12" gives 6 and "0" gives 1. Empty or non-numeric text throws and
            // falls back to 1.
            peerAudioBundleMax = Math.max(1, Math.min(6, Integer.parseInt(trim(bundleMax))));
        } catch (NumberFormatException e) {
            peerAudioBundleMax = 1;
        }
        // Only "1" turns media timestamps on.
        peerMediaTs = "1".equals(trim(mediaTs));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    // ---------------------------------------------------------------------------------------
    // Signalling and the call flow
    // ---------------------------------------------------------------------------------------

    /** Sends one call message (INVITE, ACCEPT, REJECT, CANCEL, BYE) to the peer. */
    public void action(String act) {
        try {
            JSONObject m = new JSONObject();
            m.put("from", myid);
            m.put("to", peerid);
            m.put("action", act);
            m.put("callid", myCallid);
            m.put("video", isVideo ? "1" : "0");
            // Only INVITE and ACCEPT advertise our own receive preferences: one frame per packet
            // and media timestamps.
            if ("INVITE".equals(act) || "ACCEPT".equals(act)) {
                m.put("app_version_code", MyApplication.appversion);
                m.put("audio_bundle_max", "1");
                m.put("media_ts", "1");
            }
            sendSignal(m);
        } catch (JSONException ignored) {
        }
    }

    /** Sends the INVITE while no TRYING came back, up to three times, 3 s apart. */
    static void runTryInviteOnce(CallActivityDeep deep) {
        // Trying or started media end the retries; an already queued retry sees the flag and
        // returns.
        if (deep.isEnding.get() || deep.trying || deep.mediaStarted) return;
        SignallingClient client = SignallingClient.getInstance();
        // With no connected socket the invite is not queued. A connect is requested, and
        // attachSignalling sends the invite again once the socket reports connected.
        if (client != null && client.isConnected()) {
            deep.action("INVITE");
        } else if (client != null) {
            client.connect("call_invite");
        }
        // Three attempts in all, at about 0 s, 3 s and 6 s: counts 1 and 2 schedule another, count
        // 3 does not.
        if (++deep.inviteAttempts < 3) {
            deep.mainHandler.postDelayed(new CallActivityRunnable(deep, 9), 3000L);
        }
    }

    /** The callee answers: ringing stops, ACCEPT goes out and media starts. */
    private void acceptCall() {
        // Only a callee accepts, and only once.
        if (accepted || isEnding.get() || "1".equals(uac)) return;
        accepted = true;
        binding.startaudiocall.setVisibility(View.GONE);
        binding.startvideocall.setVisibility(View.GONE);
        CallRinger.stopRingingForced();
        try {
            IncomingCallNotifier n = MyApplication.notifier;
            if (n != null) n.dismissIncomingNF(myCallid);
        } catch (Throwable ignored) {
        }
        // ACCEPT goes out before media starts. If startMedia then fails, the call ends with BYE.
        action("ACCEPT");
        applyCallStatus(R.string.karma_connection_connected, this, null);
        startMedia();
        // The callee's timer starts at accept; the caller's starts on ACCEPT or STARTCALL.
        invokeStartCallTimer(this);
    }

    private void startMedia() {
        if (mediaStarted || isEnding.get()) return;
        // Set before any step that can fail, so a failed start is never tried again.
        mediaStarted = true;
        mediaEpochElapsedMs = SystemClock.elapsedRealtime();
        mediaEpochNanos = System.nanoTime();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // The call mode is set on the route thread; applyAudioSetting keeps the earlier mode for
        // the restore.
        routeExecutor.execute(new AudioSettingsRunnable(this, audioManager, AudioManager.MODE_IN_COMMUNICATION, 0));
        requestCallAudioFocus();
        try {
            // throwIfUnavailable fails first when the native codec is missing, so the call ends
            // before any stream starts.
            NativeOpus.throwIfUnavailable();
            opus = new NativeOpus();
            encoderHandle = opus.initEncoder();
            decoderHandle = opus.initDecoder();
        } catch (Throwable t) {
            invokeEndCallFromAudioFatalAgain(this, "opus_unavailable");
            return;
        }
        CallActivityBridge bridge = new CallActivityBridge(this);
        // Audio waits little, to keep latency low. Video gets far more room and no discard sink,
        // since it keeps no per-packet timestamps.
        audioReorder = new AudioReorderBuffer(10, 60L, bridge);
        videoReorder = new AudioReorderBuffer(256, 150L, null);
        audioPlayer = new AudioPlayerManager(this, CallAudioPlaybackPreference.nonBluetoothPlaybackProfile(this));
        audioPlayer.init();
        // The bitrate manager starts without a video codec.
        // invokeEnsureVideoAdaptiveBitrateManager attaches the encoder once it runs.
        abr = new AdaptiveBitrateManager(null, encoderHandle, opus);
        abr.setCallMode(isVideo ? AdaptiveBitrateManager.CallMode.AUDIO_VIDEO : AdaptiveBitrateManager.CallMode.AUDIO_ONLY);
        abr.attachAudioEncoder(encoderHandle, opus, "call_start");
        // Must be true before the streamer and loops start, since each of them stops when it reads
        // false.
        mediaRunning = true;
        // The bridge is the timestamp source only when the peer asked for media timestamps.
        streamer = new AudioStreamer(mediaPort(), opus, encoderHandle, peerAudioBundleMax, peerMediaTs ? bridge : null);
        if (!streamer.start()) {
            invokeEndCallFromAudioFatalAgain(this, "microphone_unavailable");
            return;
        }
        // Video stats are passed only in video calls.
        feedbackScheduler = new AdaptiveFeedbackScheduler(audioStats, isVideo ? videoStats : null, isVideo,
                audioPlayer, bridge, peerid, myid, myCallid);
        feedbackScheduler.setFeedbackWindowListener(bridge);
        feedbackScheduler.start();
        btHelper = new BtAudioHelper(this, new BtListener(this));
        btHelper.start();
        deviceCallback = new DeviceCallback(this);
        // Device callbacks arrive on the main thread.
        audioManager.registerAudioDeviceCallback(deviceCallback, mainHandler);
        mainHandler.post(new CallActivityDeepTask(this, 0, CallActivityDeepTask.KIND_PICK_INITIAL_ROUTE));
        mainHandler.post(new CallActivityRunnable(this, 17));
        mainHandler.post(new CallActivityRunnable(this, 26));
        // Video only: one task on the main thread and one on the camera thread.
        if (isVideo) {
            mainHandler.post(new CallActivityRunnable(this, 12));
            backgroundHandlerCamera.post(new CallActivityRunnable(this, 25));
        }
        mainHandler.post(new CallActivityDeepStringTask(
                CallActivityDeepStringTask.KIND_REFRESH_EARPIECE_PROXIMITY_GUARD, this, "media_start"));
    }

    /** The relay port: the allocation's, else the invite's, else the server default. */
    private int mediaPort() {
        KeepAliveManagerUDP k = MyApplication.kaum;
        // Order of preference: a running keep-alive's server port, then the intent's port if it
        // lies in 1..65535, then 7000. For example, a stopped keep-alive and relayPort "70000"
        // give 7000. videoSendLoop calls this per packet, so a port change applies from the next
        // send.
        if (k != null && !k.isStopped() && k.getServerPort() > 0) return k.getServerPort();
        try {
            int p = Integer.parseInt(relayPort);
            if (p > 0 && p <= 65535) return p;
        } catch (NumberFormatException ignored) {
        }
        return 7000;
    }

    private void requestCallAudioFocus() {
        // Transient gain for speech. Each focus change is posted to the main thread as the
        // focus-change task.
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                .setOnAudioFocusChangeListener(change -> mainHandler.post(
                        new CallActivityDeepTask(this, change, CallActivityDeepTask.KIND_CALL_AUDIO_FOCUS_CHANGE)))
                .build();
        audioManager.requestAudioFocus(focusRequest);
    }

    private void postSignal(int kind, JSONObject message) {
        // Events arrive on the posting thread. Only the JSON text crosses to the main thread,
        // where it is parsed again.
        if (message != null) mainHandler.post(new CallActivityDeepStringTask(kind, this, message.toString()));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTryingEvent(Events.TryingEvent e) {
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_SIGNAL, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRingingEvent(Events.RingingEvent e) {
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_SIGNAL, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAcceptEvent(Events.AcceptEvent e) {
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_SIGNAL, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStartcallEvent(Events.StartcallEvent e) {
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_SIGNAL, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAckEvent(Events.AckEvent e) {
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_SIGNAL, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReconnectionEvent(Events.ReconnectionEvent e) {
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_SIGNAL, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStatusEvent(Events.StatusEvent e) {
        // Status events go to the ending handler, unlike the progress events above.
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_EVENT, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onFeedbackEvent(Events.FeedbackEvent e) {
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_UPDATE, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBillingEvent(Events.BillingEvent e) {
        postSignal(CallActivityDeepStringTask.KIND_HANDLE_TEXT_RESULT, e.getMessage());
    }

    /** The ongoing-call notification's hang-up button (MyService). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHangupEvent(Events.HangupEvent e) {
        // A hang-up carrying another call id is ignored.
        if (isOwnCall(e.getMessage())) invokeHangUpCall(this);
    }

    /** An FCM call_disconnect for this call (MyFirebaseMessagingService). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectEvent(Events.DisconnectEvent e) {
        if (isOwnCall(e.getMessage())) onCallEnd("remote_disconnect");
    }

    /** The incoming notification's accept action while this screen already rings. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptFromNotifEvent(Events.AcceptFromNotifEvent e) {
        if (isOwnCall(e.getMessage())) acceptCall();
    }

    private boolean isOwnCall(JSONObject m) {
        // A message without a callid never matches here, unlike handleTextSignal, which accepts an
        // empty id.
        return m != null && myCallid != null && myCallid.equals(m.optString("callid", "").trim());
    }

    /** Progress of the call: TRYING, RINGING, ACCEPT, STARTCALL, ACK, RECONNECTION. */
    static void handleTextSignal(CallActivityDeep deep, String text) {
        JSONObject m = parse(text);
        if (m == null || deep.isEnding.get()) return;
        String cid = m.optString("callid", "").trim();
        // An empty callid counts as this call's; only a different non-empty id is ignored.
        if (!cid.isEmpty() && !cid.equals(deep.myCallid)) return;
        switch (m.optString("action", "")) {
            case "TRYING":
            case "ACK":
                // TRYING and ACK both end the invite retries.
                deep.trying = true;
                break;
            case "RINGING":
                deep.trying = true;
                // The caller rings back only before media. A late RINGING after ACCEPT changes
                // nothing.
                if ("1".equals(deep.uac) && !deep.mediaStarted) {
                    applyCallStatus(R.string.karma_connection_connecting, deep, null);
                    CallRinger.startRinging(deep, false);
                }
                break;
            case "ACCEPT":
                // Only the caller's first ACCEPT starts media. The peer's audio preferences are
                // read from it before the streamer is built.
                if ("1".equals(deep.uac) && !deep.mediaStarted) {
                    deep.readPeerMedia(m.optString("audio_bundle_max", "1"), m.optString("media_ts", "0"));
                    CallRinger.stopRingingForced();
                    applyCallStatus(R.string.karma_connection_connected, deep, null);
                    deep.startMedia();
                    invokeStartCallTimer(deep);
                }
                break;
            case "STARTCALL":
                // STARTCALL before media is ignored. After media starts it starts the timer,
                // unless ACCEPT already did.
                if (deep.mediaStarted) invokeStartCallTimer(deep);
                break;
            case "RECONNECTION":
                requestLiveCallAllocationForNetworkChange("peer_reconnection");
                break;
            default:
        }
    }

    /**
     * Statuses that end the call: BUSY, REJECT, CANCEL, BYE, TIMEOUT and any *ERROR*. The status
     * shows for a moment before the screen closes. The local TIMEOUT (no answer within a minute)
     * is ignored once media runs, and tells the peer CANCEL or REJECT.
     */
    static void handleTextEvent(CallActivityDeep deep, String text) {
        JSONObject m = parse(text);
        // statusEnding lets the first ending status win; later ones during the delay are ignored.
        if (m == null || deep.isEnding.get() || deep.statusEnding || !deep.isOwnCall(m)) return;
        String act = m.optString("action", "");
        boolean local = "1".equals(m.optString("local", ""));
        // The local ring timeout does nothing once the call connected.
        if (local && deep.mediaStarted) return;
        int status;
        if ("BUSY".equals(act)) {
            status = R.string.karma_legacy_busy;
        } else if ("REJECT".equals(act)) {
            status = R.string.karma_legacy_rejected;
        } else if (act.contains("ERROR")) {
            // Reached for any action containing ERROR, which is tested before the plain ending
            // actions.
            status = R.string.karma_legacy_connection_error;
        } else if ("TIMEOUT".equals(act) || "CANCEL".equals(act) || "BYE".equals(act)) {
            status = R.string.karma_rating_call_ended;
        } else {
            // Other actions are not endings and leave the call alone.
            return;
        }
        // Only the local timeout tells the peer; a status from the server or peer needs no reply.
        if (local) deep.action("1".equals(deep.uac) ? "CANCEL" : "REJECT");
        deep.statusEnding = true;
        CallRinger.stopRingingForced();
        applyCallStatus(status, deep, null);
        deep.binding.chronometer1.stop();
        // The closing task runs after STATUS_END_DELAY_MS with a reason such as status_busy or
        // status_bye.
        deep.mainHandler.postDelayed(new CallActivityDeepStringTask(CallActivityDeepStringTask.KIND, deep,
                "status_" + act.toLowerCase(Locale.ROOT)), STATUS_END_DELAY_MS);
    }

    /** The peer's FEEDBACK about what it receives from us drives our bitrates. */
    static void handleTextUpdate(CallActivityDeep deep, String text) {
        JSONObject m = parse(text);
        AdaptiveBitrateManager abr = deep.abr;
        // abr is null until startMedia, so feedback before media is ignored.
        if (m == null || abr == null || deep.isEnding.get() || !deep.isOwnCall(m)) return;
        JSONObject a = m.optJSONObject("audio");
        JSONObject v = m.optJSONObject("video");
        CallNetworkHealthMonitor.Sample.Builder peer = CallNetworkHealthMonitor.Sample.builder();
        if (a != null) {
            // Missing numbers read as 0 and missing loss as 0 %, so a partial report never throws.
            abr.updateAudioFeedback(a.optInt("download_kbps"), (float) a.optDouble("loss_percent", 0d),
                    a.optInt("damage_metrics") == 1, a.optLong("window_ms"), a.optLong("plc_frames"),
                    a.optLong("starve_silence_frames"), a.optLong("drop_oldest_frames"), a.optLong("drop_new_frames"),
                    a.optLong("underruns"), a.optLong("short_writes"), a.optLong("no_space_writes"),
                    a.optLong("hard_write_errors"), a.optLong("rebuffer_events"));
            peer.audioLossPercent((float) a.optDouble("loss_percent", 0d))
                    .audioDamageMetrics(a.optInt("damage_metrics") == 1)
                    .audioStarveSilenceFrames(a.optLong("starve_silence_frames"))
                    .audioDropOldestFrames(a.optLong("drop_oldest_frames"))
                    .audioDropNewFrames(a.optLong("drop_new_frames"))
                    .audioUnderruns(a.optLong("underruns"))
                    .audioNoSpaceWrites(a.optLong("no_space_writes"))
                    .audioHardWriteErrors(a.optLong("hard_write_errors"))
                    .audioRebufferEvents(a.optLong("rebuffer_events"));
        } else {
            // A report without an audio block marks the peer sample as having no audio.
            peer.hasAudio(false);
        }
        // Video feedback counts only in a video call.
        if (v != null && deep.isVideo) {
            abr.updateVideoFeedback(v.optInt("download_kbps"), (float) v.optDouble("loss_percent", 0d),
                    v.optInt("damage_metrics") == 1, v.optLong("window_ms"), v.optLong("soft_gaps"),
                    v.optLong("hard_gaps"), v.optLong("forced_gaps"), v.optLong("expired_packets"),
                    v.optLong("recovered_gaps"), v.optLong("reorder_max_wait_ms"), v.optLong("parser_queue_drops"),
                    v.optLong("decoder_flushes"), v.optLong("decoder_pending_drops"), v.optLong("decoder_recovery_drops"));
            peer.hasVideo(true)
                    .videoLossPercent((float) v.optDouble("loss_percent", 0d))
                    .videoDamageMetrics(v.optInt("damage_metrics") == 1)
                    .videoHardGaps(v.optLong("hard_gaps"))
                    .videoForcedGaps(v.optLong("forced_gaps"))
                    .videoParserQueueDrops(v.optLong("parser_queue_drops"))
                    .videoDecoderFlushes(v.optLong("decoder_flushes"))
                    .videoDecoderRecoveryDrops(v.optLong("decoder_recovery_drops"));
        }
        if ("1".equals(m.optString("suggest_boost"))) abr.increaseBitratesIfPossible();
        // A peer that lost the picture gets a keyframe request at once, if the encoder runs.
        if ("1".equals(m.optString("request_keyframe"))) requestSyncFrameAfterCameraConfigured(deep);
        CallNetworkHealthMonitor.State before = deep.health.getState();
        deep.health.recordPeer(peer.build());
        CallNetworkHealthMonitor.State after = deep.health.getState();
        // Only a change of health state is posted, tagged as coming from the peer.
        if (after != before) deep.mainHandler.post(new MultiArgRunnable(5, deep, after, "peer"));
    }

    /** BILLING for this call: the timer shows the billed duration. */
    static void handleTextResult(CallActivityDeep deep, String text) {
        JSONObject m = parse(text);
        if (m == null || !deep.isOwnCall(m)) return;
        // Fractions are cut: "61.9" bills 61 s. Zero or a negative value leaves the timer alone.
        long seconds = (long) ParseUtils.toFloat(m.optString("duration", "0"), 0f);
        if (seconds <= 0) return;
        deep.binding.chronometer1.stop();
        // A base of now minus the billed time shows that time. The timer was just stopped, so it
        // keeps showing the billed value.
        deep.binding.chronometer1.setBase(SystemClock.elapsedRealtime() - seconds * 1000L);
    }

    private static JSONObject parse(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    static void applyCallStatus(int resId, CallActivityDeep deep, String text) {
        if (deep.binding == null) return;
        // Text wins over resId; with neither, the status is cleared.
        if (text != null) {
            deep.binding.callstatus.setText(text);
        } else if (resId != 0) {
            deep.binding.callstatus.setText(resId);
        } else {
            deep.binding.callstatus.setText("");
        }
    }

    /** Ends the call on the main thread; for threads that must not touch the views. */
    static void dispatchCallEnd(CallActivityDeep deep, String reason) {
        deep.onCallEnd(reason);
    }

    /** The local hang-up: BYE once media ran, else CANCEL (caller) or REJECT (callee). */
    static void invokeHangUpCall(CallActivityDeep deep) {
        if (deep.isEnding.get()) return;
        String act = deep.mediaStarted ? "BYE" : ("1".equals(deep.uac) ? "CANCEL" : "REJECT");
        deep.action(act);
        deep.onCallEnd("local_" + act.toLowerCase(Locale.ROOT));
    }

    static void stopAudioCall(CallActivityDeep deep, View view) {
        invokeHangUpCall(deep);
    }

    /** The end of the call, once: media, routes, the call flags and the service are released. */
    void onCallEnd(String reason) {
        // compareAndSet makes the end run once even when several threads end the call together.
        if (!isEnding.compareAndSet(false, true)) return;
        // Drops every pending main-thread task, including the ring timeout, timer ticks and
        // control fades, before anything new is posted.
        mainHandler.removeCallbacksAndMessages(null);
        CallRinger.stopRingingForced();
        if (endCallDialog != null) endCallDialog.dismiss();
        // Media loops see false within their poll timeouts; the streamer is stopped right after.
        mediaRunning = false;
        try {
            if (streamer != null) streamer.stop(true);
        } catch (Throwable ignored) {
        }
        if (feedbackScheduler != null) feedbackScheduler.stop();
        if (btHelper != null) btHelper.release();
        // The player is detached before release, so decode loops bound to it stop.
        invokeStopAudioPlayback(this);
        // Both tasks are queued on the one camera thread before the surface releases below, so
        // they run first.
        backgroundHandlerCamera.post(new CallActivityRunnable(this, 20));
        backgroundHandlerCamera.post(new AudioRunnable(this, null, false, surfaceGeneration.incrementAndGet(), 2));
        dispatchCallEndSurfaces(this, localPreviewSurface, remoteSurface);
        // Clearing the fields leaves nothing for late surface callbacks or decoder setups to use.
        localPreviewSurface = null;
        remoteSurface = null;
        // Copied into locals so the delayed task frees exactly these handles.
        NativeOpus o = opus;
        long enc = encoderHandle;
        long dec = decoderHandle;
        // The codecs are freed once the media loops, which stop within 50 ms, can no longer use them.
        if (o != null) backgroundHandlerCamera.postDelayed(() -> {
            if (enc != 0L) o.destroyEncoder(enc);
            if (dec != 0L) o.destroyDecoder(dec);
        }, 500L);
        if (focusRequest != null) audioManager.abandonAudioFocusRequest(focusRequest);
        if (deviceCallback != null) audioManager.unregisterAudioDeviceCallback(deviceCallback);
        // savedAudioMode is read now; the restore runs after any route task already queued.
        routeExecutor.execute(new AudioSettingsRunnable(this, audioManager, savedAudioMode, 1));
        // mediaRunning and isEnding are already set, so this releases the proximity lock.
        invokeRefreshEarpieceProximityGuard(this, "call_end");
        if (liveOwner == this) liveOwner = null;
        IS_CALL_RUNNING.set(false);
        // Compared by identity: an id set by a newer screen for another call stays.
        callid.compareAndSet(myCallid, null);
        MyApplication.stopkeepAlive();
        ServiceStarter.stop();
        try {
            IncomingCallNotifier n = MyApplication.notifier;
            if (n != null) n.dismissIncomingNF(myCallid);
        } catch (Throwable ignored) {
        }
        if (binding != null) binding.chronometer1.stop();
        // The last task, posted after the queue was cleared, carries the reason to the closing
        // step.
        mainHandler.post(new CallActivityDeepStringTask(10, this, reason));
    }

    /**
     * After the call: the rating screen for a call that connected, and for the caller's
     * invited but unanswered call (isMissed "1"), with the extras RatingDeep reads; then this
     * screen closes.
     */
    static void invokeScheduleRatingDeep(CallActivityDeep deep, String reason) {
        // A callee that never connected, or a logged-out user, gets no rating screen.
        boolean rate = !deep.peerid.isEmpty() && !MyApplication.isUserLoggedOut()
                && (deep.connectedAtMs > 0L || ("1".equals(deep.uac) && deep.inviteAttempts > 0));
        if (rate) {
            Intent rating = new Intent(deep, RatingDeep.class);
            rating.putExtra("uac", deep.uac);
            rating.putExtra("peerid", deep.peerid);
            rating.putExtra("callid", deep.myCallid);
            rating.putExtra("video", deep.isVideo ? "1" : "0");
            // Example: a caller who cancels after two unanswered invites gets the rating screen
            // with isMissed "1".
            rating.putExtra("isMissed", deep.connectedAtMs > 0L ? "0" : "1");
            try {
                deep.startActivity(rating);
            } catch (Throwable ignored) {
            }
        }
        // The screen closes whether or not the rating screen could start.
        deep.finish();
    }

    // ---------------------------------------------------------------------------------------
    // Timer and on-screen controls
    // ---------------------------------------------------------------------------------------

    static void invokeStartCallTimer(CallActivityDeep deep) {
        // connectedAtMs lets the timer start once, although ACCEPT, STARTCALL and acceptCall may
        // all call this.
        if (deep.connectedAtMs > 0L || deep.isEnding.get()) return;
        deep.connectedAtMs = SystemClock.elapsedRealtime();
        deep.binding.pbdeep.setVisibility(View.GONE);
        deep.binding.chronometer1.setBase(deep.connectedAtMs);
        deep.binding.chronometer1.setVisibility(View.VISIBLE);
        deep.binding.chronometer1.start();
        // The first tick comes 1 s later, the same task kind invokeUpdateCallTimer reposts.
        deep.mainHandler.postDelayed(new CallActivityRunnable(deep, 11), 1000L);
    }

    /** Once a second while connected: a Bluetooth switch still waiting is checked against the route. */
    static void invokeUpdateCallTimer(CallActivityDeep deep) {
        if (deep.isEnding.get() || deep.connectedAtMs <= 0L) return;
        if (CallBluetoothUiPolicy.isWaiting(deep.btPhase)) {
            deep.mainHandler.post(new CallActivityRunnable(deep, 19));
        }
        deep.mainHandler.postDelayed(new CallActivityRunnable(deep, 11), 1000L);
    }

    /** Mute: the microphone is switched off for the call. */
    static void toggleMute(CallActivityDeep deep, View view) {
        if (deep.isEnding.get()) return;
        // Muted both in the streamer and at the system microphone; the latter on the route thread.
        deep.muted = !deep.muted;
        if (deep.streamer != null) deep.streamer.setMuted(deep.muted);
        deep.routeExecutor.execute(new AudioSettingsRunnable(deep, deep.audioManager, deep.muted ? 1 : 0, 2));
        deep.showMuteState();
    }

    /** Speaker on or off; on the speaker the platform's echo cancelling of the call mode applies. */
    static void toggleSpeaker(CallActivityDeep deep, View view) {
        relaySpeakerToggle(deep, deep.speakerOn ? 0 : 1);
    }

    /** A tap on a video call shows the controls, or hides them; shown ones fade after 5 s. */
    static void onMoreOptionsClick(CallActivityDeep deep, View view) {
        if (!deep.isVideo) return;
        deep.controlsShown = !deep.controlsShown;
        View[] controls = {deep.binding.upper, deep.binding.lower, deep.binding.rightSideControls};
        for (View c : controls) {
            // Cancelling drops a running fade's end action, so a control just shown is not hidden
            // by an old fade.
            c.animate().cancel();
            c.setAlpha(1f);
            c.setVisibility(deep.controlsShown ? View.VISIBLE : View.GONE);
            if (deep.controlsShown) deep.mainHandler.postDelayed(new ViewActionRunnable(2, c), 5000L);
        }
        // The flag flips back after 5.3 s, once the 300 ms fade ends, so the next tap shows the
        // controls again.
        if (deep.controlsShown) deep.mainHandler.postDelayed(() -> deep.controlsShown = false, 5300L);
    }

    /** Switches the billing notice between the app language and English. */
    static void translateGuide(CallActivityDeep deep, View view) {
        deep.englishGuide = !deep.englishGuide;
        Context ctx = deep;
        if (deep.englishGuide) {
            // English text comes from a configuration copy; the activity's own locale is not
            // changed.
            Configuration c = new Configuration(deep.getResources().getConfiguration());
            c.setLocale(Locale.ENGLISH);
            ctx = deep.createConfigurationContext(c);
        }
        deep.binding.videoBillingNotice.setText(ctx.getString(R.string.video_billing_audio_until_connected));
    }

    private void showMuteState() {
        binding.mute1.setVisibility(muted ? View.GONE : View.VISIBLE);
        binding.muteon1.setVisibility(muted ? View.VISIBLE : View.GONE);
    }

    private void showSpeakerState() {
        binding.speaker1.setVisibility(speakerOn ? View.GONE : View.VISIBLE);
        binding.speakeron1.setVisibility(speakerOn ? View.VISIBLE : View.GONE);
    }

    static void invokeApplyVideoControlIconColor(CallActivityDeep deep, ImageButton button, int colorRes) {
        button.setColorFilter(ContextCompat.getColor(deep, colorRes));
    }

    /** Back asks before ending the call. */
    static void invokeOnBackPressed(CallActivityDeep deep) {
        // Ignored while ending, or while a dialog is already showing.
        if (deep.isEnding.get() || deep.endCallDialog != null) return;
        deep.endCallDialog = new AlertDialog.Builder(deep)
                .setTitle(R.string.karma_call_end_confirmation_title)
                .setMessage(R.string.karma_call_end_confirmation_message)
                .setPositiveButton(R.string.karma_call_end_action, new CallDialogClickListener(deep, 0))
                .setNegativeButton(R.string.karma_call_stay, new CallDialogClickListener(deep, 0))
                .setOnDismissListener(new DismissDispatcher(deep, 2))
                .show();
    }

    static void onDialogClick(CallActivityDeep deep, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Both buttons share one listener; only the positive one hangs up.
        if (which == DialogInterface.BUTTON_POSITIVE) invokeHangUpCall(deep);
    }

    static void runConfirmEndCallFromBack(CallActivityDeep deep, DialogInterface dialog) {
        // Only the dialog still on record is forgotten.
        if (deep.endCallDialog == dialog) deep.endCallDialog = null;
    }

    // ---------------------------------------------------------------------------------------
    // Bluetooth
    // ---------------------------------------------------------------------------------------

    /** The Bluetooth button switches the headset route on or off. */
    public void onBluetoothClick(View view) {
        if (isEnding.get() || btHelper == null) return;
        // The UI waits for the opposite of the current wish before the helper acts, so the button
        // reacts at once.
        applyBluetoothUiPhase(this, CallBluetoothUiPolicy.waitingFor(!btHelper.isBtWanted()));
        btHelper.toggle();
    }

    /** BtAudioHelper needs BLUETOOTH_CONNECT: asked for when the user pressed the button. */
    private void requestBluetoothPermission(String permission, boolean userInitiated) {
        // A request the user did not start only resets the UI. The user is asked only after
        // pressing the button.
        if (!userInitiated) {
            applyBluetoothUiPhase(this, CallBluetoothUiPolicy.Phase.INACTIVE);
        } else if (shouldShowRequestPermissionRationale(permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.karma_legacy_we_need_bluetooth_permission_to_route_call_audio_to_your)
                    .setPositiveButton(R.string.karma_legacy_allow_bluetooth_access, new CallDialogClickListener(this, 2))
                    .setNegativeButton(R.string.karma_call_history_cancel, new CallDialogClickListener(this, 2))
                    .show();
        } else {
            btPermissionLauncher.launch(permission);
        }
    }

    static void forwardBluetoothDialogClick(CallActivityDeep deep, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Positive asks the system again; negative is treated as a denial.
            deep.btPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            handleBooleanResult(deep, Boolean.FALSE);
        }
    }

    static void invokeShowBtSettingsDialog(CallActivityDeep deep, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE) return;
        try {
            deep.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", deep.getPackageName(), null)));
        } catch (Throwable ignored) {
        }
    }

    /** The BLUETOOTH_CONNECT answer goes to the helper; a lasting denial offers the settings. */
    static void handleBooleanResult(CallActivityDeep deep, Boolean granted) {
        // A null result counts as denied.
        boolean ok = Boolean.TRUE.equals(granted);
        if (deep.btHelper != null) deep.btHelper.onPermissionResult(ok);
        if (ok) return;
        // With no rationale to show after a denial, the app's settings page is offered instead of
        // another request.
        if (!deep.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
            new AlertDialog.Builder(deep)
                    .setMessage(R.string.karma_legacy_enable_bluetooth_permission_in_settings_to_use_your_headset_for)
                    .setPositiveButton(R.string.karma_legacy_allow_bluetooth_access, new CallDialogClickListener(deep, 1))
                    .setNegativeButton(R.string.karma_call_history_cancel, new CallDialogClickListener(deep, 1))
                    .show();
        } else {
            SafeToast.makeText(deep, R.string.karma_legacy_bluetooth_permission_is_needed_to_use_a_headset_for_call,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /** The headset route settled on or off. */
    static void onBluetoothRouteSettled(CallActivityDeep deep, boolean active) {
        applyBluetoothUiPhase(deep, CallBluetoothUiPolicy.settledFor(active));
        AudioPlayerManager player = deep.audioPlayer;
        if (player != null) {
            // The headset plays with the COMMUNICATION profile; off it, the stored non-Bluetooth
            // preference applies.
            player.switchPlaybackProfile(active ? AudioPlayerManager.PlaybackProfile.COMMUNICATION
                    : CallAudioPlaybackPreference.nonBluetoothPlaybackProfile(deep), "bluetooth_" + active);
        }
        invokeRefreshEarpieceProximityGuard(deep, "bluetooth");
        // When the headset route ended, the user's speaker choice is applied again.
        if (!active) runPendingStep(deep, 0);
    }

    static void applyBluetoothUiPhase(CallActivityDeep deep, CallBluetoothUiPolicy.Phase phase) {
        deep.btPhase = phase;
        deep.binding.videoBluetoothLabel.setText(CallBluetoothUiPolicy.isWaiting(phase)
                ? R.string.bluetooth_wait_label : R.string.bluetooth_label);
        refreshBluetoothIconColorOn(deep);
    }

    static void dispatchRefreshBluetoothIconColor(CallActivityDeep deep) {
        deep.mainHandler.post(new CallActivityRunnable(deep, 28));
    }

    static void refreshBluetoothIconColorOn(CallActivityDeep deep) {
        CallBluetoothUiPolicy.Tone tone = CallBluetoothUiPolicy.toneFor(deep.btPhase);
        // DANGER and SAGE map to their colours; every other tone is white.
        int color = tone == CallBluetoothUiPolicy.Tone.DANGER ? R.color.karma_danger
                : tone == CallBluetoothUiPolicy.Tone.SAGE ? R.color.karma_sage : R.color.white;
        // Applied to both Bluetooth buttons, whichever is visible.
        deep.mainHandler.post(new MultiArgRunnable2(deep, deep.binding.bluetooth1, color, 3));
        deep.mainHandler.post(new MultiArgRunnable2(deep, deep.binding.videoBluetooth1, color, 3));
    }

    /** Settles a waiting Bluetooth phase from the route the system reports. */
    static void invokeReconcileVideoBluetoothUiFromRouteObservation(CallActivityDeep deep) {
        boolean routeActive = deep.isBluetoothRouteActive();
        CallBluetoothUiPolicy.Phase phase = deep.btPhase;
        // A waiting phase that the route now matches settles. Otherwise the policy reconciles the
        // phase with what the route shows.
        CallBluetoothUiPolicy.Phase next = CallBluetoothUiPolicy.routeMatchesTarget(phase, routeActive)
                ? CallBluetoothUiPolicy.settledFor(routeActive)
                : CallBluetoothUiPolicy.reconcileSettledState(phase, routeActive, false);
        // Views change only when the phase actually changes.
        if (next != phase) applyBluetoothUiPhase(deep, next);
    }

    private boolean isBluetoothRouteActive() {
        return btHelper != null && btHelper.isBtRouteActive();
    }

    /** What BtAudioHelper reports about the headset route (on the main thread). */
    private static final class BtListener implements BtAudioHelper.Listener {
        private final CallActivityDeep deep;

        BtListener(CallActivityDeep deep) {
            this.deep = deep;
        }

        @Override
        public void onBtRouteActive() {
            // The route reports are posted to the main thread, where btPhase and the views change.
            deep.mainHandler.post(new DeferredCallRunnable(2, deep, true));
        }

        @Override
        public void onBtRouteInactive() {
            deep.mainHandler.post(new DeferredCallRunnable(2, deep, false));
        }

        @Override
        public void onBtNeedSpeaker() {
            deep.mainHandler.post(new CallActivityDeepTask(deep, 0, CallActivityDeepTask.KIND_ROUTE_CALL_TO_WIRED_HEADPHONES));
        }

        @Override
        public void onBtRouteFailed(BtAudioHelper.FailureReason reason, String detail) {
            // Failure shows as FAILED first; the queued task after it re-applies the speaker
            // choice.
            deep.mainHandler.post(new DispatchRunnable2(2, deep, CallBluetoothUiPolicy.Phase.FAILED));
            // Kinds past 8 run runPendingStep: the speaker choice is applied again.
            deep.mainHandler.post(new CallActivityDeepTask(deep, 0, 9));
        }

        @Override
        public void onBtError(String message) {
            SafeToast.makeText(deep, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onBtInfo(String message) {
            SafeToast.makeText(deep, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onBtPermissionNeeded(String permission, boolean userInitiated) {
            deep.requestBluetoothPermission(permission, userInitiated);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Audio mode, route and focus
    // ---------------------------------------------------------------------------------------

    static void applyAudioSetting(CallActivityDeep deep, AudioManager am, int mode) {
        // Applied again after a focus loss; the mode from before the call is kept.
        if (am.getMode() != mode) deep.savedAudioMode = am.getMode();
        // setMode runs even when the mode is unchanged.
        am.setMode(mode);
    }

    static void restoreAudioSetting(CallActivityDeep deep, AudioManager am, int mode) {
        // Undoes mute and route before the mode: the communication device is cleared on Android 12
        // and later, the speakerphone is turned off before that.
        am.setMicrophoneMute(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            am.clearCommunicationDevice();
        } else {
            am.setSpeakerphoneOn(false);
        }
        am.setMode(mode);
    }

    static void updateAudioSetting(CallActivityDeep deep, AudioManager am, int micMuted) {
        am.setMicrophoneMute(micMuted != 0);
    }

    /** Asks the route thread for speaker on or off; the newest request wins. */
    private void routeSpeaker(boolean on) {
        if (isEnding.get()) return;
        // The generation taken here travels with the task. If another request bumps it before this
        // task runs, this one is skipped.
        int gen = routeGeneration.incrementAndGet();
        routeExecutor.execute(new ActionRunnableForwarder(new AudioRunnable(this, audioManager, on, gen, 0), "route", 0));
    }

    /** On the route thread: the speaker, or the earpiece (or a wired headset) when off. */
    static void applySpeakerRoute(CallActivityDeep deep, AudioManager am, boolean on, int gen) {
        // A stale generation means a newer request is queued, so this one does nothing.
        if (gen != deep.routeGeneration.get()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo target = null;
            // Speaker on picks a built-in speaker (the last listed). Off, a wired or USB headset
            // wins (the last listed), otherwise the first earpiece listed. With none of these the
            // device is cleared to the platform default.
            for (AudioDeviceInfo d : am.getAvailableCommunicationDevices()) {
                int type = d.getType();
                if (on ? type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                        : (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_USB_HEADSET
                        || (target == null && type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE))) {
                    target = d;
                }
            }
            if (target != null) {
                am.setCommunicationDevice(target);
            } else {
                am.clearCommunicationDevice();
            }
        } else {
            // Before Android 12 only the speakerphone flag is switched.
            am.setSpeakerphoneOn(on);
        }
        // The UI follow-up carries the same generation.
        deep.mainHandler.post(new AudioRunnable(deep, am, on, gen, 1));
    }

    /** Back on the main thread after a route change: the speaker buttons follow the route. */
    static void onSpeakerRouteApplied(CallActivityDeep deep, AudioManager am, boolean on, int gen) {
        // A newer request makes this confirmation stale; binding null means the views were never
        // set up.
        if (gen != deep.routeGeneration.get() || deep.binding == null) return;
        deep.speakerOn = on;
        deep.showSpeakerState();
        invokeRefreshEarpieceProximityGuard(deep, "route");
    }

    /** The first route: a headset if one is there, else the speaker for video and earpiece for audio. */
    static void dispatchInitialRouteApply(CallActivityDeep deep, int attempt) {
        if (deep.isEnding.get()) return;
        // A SCO output counts only with BLUETOOTH_CONNECT granted and a helper present. The UI
        // goes to WAITING_ON first, so the phase already shows Bluetooth as wanted.
        if (isHeadsetConnected(deep.audioManager, AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                && PermissionManager.isPermissionGranted(deep, Manifest.permission.BLUETOOTH_CONNECT)
                && deep.btHelper != null) {
            applyBluetoothUiPhase(deep, CallBluetoothUiPolicy.Phase.WAITING_ON);
            deep.btHelper.startBtRoute(false);
        } else if (isHeadsetConnected(deep.audioManager, AudioDeviceInfo.TYPE_WIRED_HEADSET)) {
            onRouteToWiredResult(deep, attempt);
        } else {
            // true for video (speaker), false for audio (earpiece or wired headset).
            deep.routeSpeaker(deep.isVideo);
        }
    }

    private static boolean isHeadsetConnected(AudioManager am, int type) {
        // Only output devices are looked at.
        for (AudioDeviceInfo d : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (d.getType() == type) return true;
        }
        return false;
    }

    static void relaySpeakerToggle(CallActivityDeep deep, int on) {
        deep.routeSpeaker(on != 0);
    }

    /** Bluetooth failed or went away: the call falls back to the speaker. */
    static void invokeRouteCallSpeakerOnFromBluetoothFallback(CallActivityDeep deep, int attempt) {
        if (!deep.isEnding.get()) deep.routeSpeaker(true);
    }

    /** A wired headset carries the call: the speaker goes off (a Bluetooth route stays). */
    static void onRouteToWiredResult(CallActivityDeep deep, int attempt) {
        // While Bluetooth is active or wanted, wired events leave the route to the helper.
        if (!deep.bluetoothWanted()) deep.routeSpeaker(false);
    }

    /** The wired headset went away in an audio call: back to the earpiece. */
    static void forceCallSpeakerOffFromEarpiece(CallActivityDeep deep, int attempt) {
        if (!deep.bluetoothWanted()) deep.routeSpeaker(false);
    }

    /** The wired headset went away in a video call: the speaker, switched on the route thread. */
    static void runForceCallSpeakerOnRouteThread(CallActivityDeep deep, int attempt) {
        if (deep.isEnding.get() || deep.bluetoothWanted()) return;
        // Called directly with a fresh generation, so it overrides any earlier route request still
        // queued.
        applySpeakerRoute(deep, deep.audioManager, true, deep.routeGeneration.incrementAndGet());
    }

    private boolean bluetoothWanted() {
        // WAITING_ON counts as wanted, so a headset switch in progress is not undone by wired
        // events.
        return btPhase == CallBluetoothUiPolicy.Phase.ACTIVE || btPhase == CallBluetoothUiPolicy.Phase.WAITING_ON;
    }

    private static boolean isWired(AudioDeviceInfo d) {
        // Sinks only, so a headset's microphone entry is not counted.
        return d.isSink() && (d.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || d.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || d.getType() == AudioDeviceInfo.TYPE_USB_HEADSET);
    }

    /** Wired headsets plugged in or out during the call move the route. */
    private static final class DeviceCallback extends AudioDeviceCallback {
        private final CallActivityDeep deep;

        DeviceCallback(CallActivityDeep deep) {
            this.deep = deep;
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] added) {
            // One wired device per callback is enough; the loop returns after the first.
            for (AudioDeviceInfo d : added) {
                if (isWired(d)) {
                    deep.mainHandler.post(new CallActivityDeepTask(deep, 0,
                            CallActivityDeepTask.KIND_CONFIGURE_AUDIO_FOCUS_IMMEDIATE));
                    return;
                }
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removed) {
            for (AudioDeviceInfo d : removed) {
                if (!isWired(d)) continue;
                // Video falls back to the speaker, audio to the earpiece.
                if (deep.isVideo) {
                    deep.routeExecutor.execute(new ActionRunnableForwarder(new CallActivityDeepTask(deep, 0,
                            CallActivityDeepTask.KIND_FORCE_CALL_SPEAKER_ON_ROUTE), "wired_removed", 0));
                } else {
                    deep.mainHandler.post(new CallActivityDeepTask(deep, 0,
                            CallActivityDeepTask.KIND_FORCE_CALL_SPEAKER_OFF_FROM_EARPIECE));
                }
                return;
            }
        }
    }

    /** Focus came back after another app took it: the call mode and route are applied again. */
    static void dispatchCallAudioFocusChanged(CallActivityDeep deep, int focusChange) {
        // Only a regained GAIN re-applies; losses are left to the system.
        if (focusChange != AudioManager.AUDIOFOCUS_GAIN || deep.isEnding.get()) return;
        deep.routeExecutor.execute(new AudioSettingsRunnable(deep, deep.audioManager, AudioManager.MODE_IN_COMMUNICATION, 0));
        runPendingStep(deep, 0);
    }

    /** Re-applies the speaker choice the user made, after something else moved the route. */
    static void runPendingStep(CallActivityDeep deep, int step) {
        // An active headset route is left alone.
        if (deep.isEnding.get() || deep.btPhase == CallBluetoothUiPolicy.Phase.ACTIVE) return;
        deep.routeSpeaker(deep.speakerOn);
    }

    /** Audio on the earpiece turns the screen off at the ear; anything else releases that. */
    static void invokeRefreshEarpieceProximityGuard(CallActivityDeep deep, String reason) {
        // Wanted only in an audio call while media runs, with the speaker off and no active
        // headset.
        boolean want = !deep.isVideo && deep.mediaRunning && !deep.isEnding.get() && !deep.speakerOn
                && deep.btPhase != CallBluetoothUiPolicy.Phase.ACTIVE;
        if (want && deep.proximityLock == null) {
            PowerManager pm = (PowerManager) deep.getSystemService(Context.POWER_SERVICE);
            // Without proximity support nothing is held.
            if (pm == null || !pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) return;
            deep.proximityLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "karma:call_proximity");
            // Acquired with a 4 h timeout (14,400,000 ms), after which the system drops it on its
            // own.
            deep.proximityLock.acquire(4 * 60 * 60 * 1000L);
        } else if (!want && deep.proximityLock != null) {
            if (deep.proximityLock.isHeld()) deep.proximityLock.release();
            deep.proximityLock = null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Network health
    // ---------------------------------------------------------------------------------------

    /** Each feedback window of what we receive: local health, and audio playback that keeps failing. */
    static void dispatchFeedbackWindow(CallActivityDeep deep, StatsMonitor.Stats audio, StatsMonitor.Stats video,
                                       AdaptiveFeedbackScheduler.AudioDamageStats audioDamage,
                                       AdaptiveFeedbackScheduler.VideoDamageStats videoDamage) {
        // A non-null video means the video stats have warmed up.
        CallNetworkHealthMonitor.Sample.Builder b = CallNetworkHealthMonitor.Sample.builder()
                .hasAudio(audio != null)
                .audioLossPercent(audio != null ? audio.lossPercent : 0f)
                .hasVideo(deep.isVideo)
                .videoWarmupComplete(video != null)
                .videoLossPercent(video != null ? video.lossPercent : 0f);
        if (audioDamage != null && audioDamage.available) {
            b.audioDamageMetrics(true)
                    .audioStarveSilenceFrames(audioDamage.starveSilenceFrames)
                    .audioDropOldestFrames(audioDamage.dropOldestFrames)
                    .audioDropNewFrames(audioDamage.dropNewFrames)
                    .audioUnderruns(audioDamage.underruns)
                    .audioNoSpaceWrites(audioDamage.noSpaceWrites)
                    .audioHardWriteErrors(audioDamage.hardWriteErrors)
                    .audioRebufferEvents(audioDamage.rebufferEvents);
            // More than 25 hard write errors in one window posts the fatal-audio task.
            if (audioDamage.hardWriteErrors > 25L) {
                deep.mainHandler.post(new CallActivityDeepStringTask(
                        CallActivityDeepStringTask.KIND_END_CALL_FROM_AUDIO_FATAL, deep, "audio_write_errors"));
            }
        }
        if (videoDamage != null && videoDamage.available) {
            b.videoDamageMetrics(true)
                    .videoHardGaps(videoDamage.hardGaps)
                    .videoForcedGaps(videoDamage.forcedGaps)
                    .videoParserQueueDrops(videoDamage.parserQueueDrops)
                    .videoDecoderFlushes(videoDamage.decoderFlushes)
                    .videoDecoderRecoveryDrops(videoDamage.decoderRecoveryDrops);
        }
        CallNetworkHealthMonitor.State before = deep.health.getState();
        deep.health.recordLocal(b.build());
        CallNetworkHealthMonitor.State after = deep.health.getState();
        // Only a change of state is posted, tagged as local.
        if (after != before) deep.mainHandler.post(new MultiArgRunnable(5, deep, after, "local"));
    }

    /** A poor connection shows in the status line and holds video back to a safe bitrate. */
    static void dispatchNetworkHealthState(CallActivityDeep deep, CallNetworkHealthMonitor.State state, String source) {
        if (deep.isEnding.get() || deep.statusEnding) return;
        // Any state other than POOR shows "connected".
        applyCallStatus(state == CallNetworkHealthMonitor.State.POOR ? R.string.karma_legacy_slow_network
                : R.string.karma_connection_connected, deep, null);
        // Conservative video is entered only while the monitor reports poor video pressure.
        if (deep.abr != null && deep.health.isPoorVideoPressureActive()) {
            deep.abr.enterConservativeVideoMode("health_" + source, 0L);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Camera and encoder (camera thread)
    // ---------------------------------------------------------------------------------------

    static AtomicBoolean getEncoderRunning(CallActivityDeep deep) {
        return deep.encoderRunning;
    }

    static AtomicBoolean getCameraRunning(CallActivityDeep deep) {
        return deep.cameraRunning;
    }

    static AtomicBoolean getCameraConfiguredFlag(CallActivityDeep deep) {
        return deep.cameraConfigured;
    }

    static AtomicBoolean getIsEnding(CallActivityDeep deep) {
        return deep.isEnding;
    }

    static AtomicBoolean getCallMemoryStableProbeScheduled(CallActivityDeep deep) {
        return deep.callMemoryStableProbeScheduled;
    }

    static AtomicLong getLastEncoderSyncFrameRequestMs(CallActivityDeep deep) {
        return deep.lastEncoderSyncFrameRequestMs;
    }

    static Handler getMainHandler(CallActivityDeep deep) {
        return deep.mainHandler;
    }

    static Handler getBackgroundHandlerCamera(CallActivityDeep deep) {
        return deep.backgroundHandlerCamera;
    }

    static CameraDevice getCameraDevice(CallActivityDeep deep) {
        return deep.cameraDevice;
    }

    /** The session the camera runs; null when it closed. */
    static void setCaptureSession(CallActivityDeep deep, CameraCaptureSession session) {
        deep.captureSession = session;
        deep.cameraConfigured.set(session != null);
    }

    static MediaCodec getMediaCodecEncoder(CallActivityDeep deep) {
        return deep.mediaCodecEncoder;
    }

    static void clearMediaCodecEncoder(CallActivityDeep deep) {
        deep.mediaCodecEncoder = null;
    }

    static Surface getEncoderInputSurface(CallActivityDeep deep) {
        return deep.encoderInputSurface;
    }

    static void clearEncoderInputSurface(CallActivityDeep deep) {
        deep.encoderInputSurface = null;
    }

    static long getCamFrameCount(CallActivityDeep deep) {
        return deep.camFrameCount;
    }

    static void setCamFrameCount(CallActivityDeep deep, long count) {
        deep.camFrameCount = count;
    }

    static long getCamLastLogMs(CallActivityDeep deep) {
        return deep.camLastLogMs;
    }

    static void setCamLastLogMs(CallActivityDeep deep, long ms) {
        deep.camLastLogMs = ms;
    }

    static long getEncFrameCount(CallActivityDeep deep) {
        return deep.encFrameCount;
    }

    static void setEncFrameCount(CallActivityDeep deep, long count) {
        deep.encFrameCount = count;
    }

    static long getEncLastLogMs(CallActivityDeep deep) {
        return deep.encLastLogMs;
    }

    static void setEncLastLogMs(CallActivityDeep deep, long ms) {
        deep.encLastLogMs = ms;
    }

    /** The encoder runs: the bitrate manager takes it over (or is made for it). */
    static void invokeEnsureVideoAdaptiveBitrateManager(CallActivityDeep deep) {
        if (deep.abr == null) {
            deep.abr = new AdaptiveBitrateManager(deep.mediaCodecEncoder, deep.encoderHandle, deep.opus);
            deep.abr.setCallMode(AdaptiveBitrateManager.CallMode.AUDIO_VIDEO);
        } else {
            deep.abr.attachVideoCodec(deep.mediaCodecEncoder, "encoder_started");
        }
        // Called whether the manager was made or reused.
        deep.abr.notifyVideoStarted();
    }

    /** Asks the encoder for a keyframe now, so the peer can start decoding at once. */
    static void requestSyncFrameAfterCameraConfigured(CallActivityDeep deep) {
        MediaCodec encoder = deep.mediaCodecEncoder;
        // With no running encoder the request is dropped, not deferred.
        if (encoder == null || !deep.encoderRunning.get()) return;
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            encoder.setParameters(params);
            // Stored only when setParameters did not throw.
            deep.lastEncoderSyncFrameRequestMs.set(SystemClock.elapsedRealtime());
        } catch (IllegalStateException ignored) {
        }
    }

    /** Creates the encoder and its input surface (started once the camera session runs), then the camera. */
    static void runSetupMediaCodecEncoder(CallActivityDeep deep) {
        // Does nothing while an encoder exists, so retries cannot stack encoders.
        if (deep.isEnding.get() || !deep.mediaRunning || deep.mediaCodecEncoder != null) return;
        MediaCodec encoder = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_WIDTH, VIDEO_HEIGHT);
            // Surface input: frames come from the camera session, not from byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            int kbps = deep.abr != null ? deep.abr.getCurrentVideoKbps() : AdaptiveBitrateManager.INITIAL_VIDEO_KBPS;
            // kbps × 1000 gives bits per second, so 600 becomes 600000.
            format.setInteger(MediaFormat.KEY_BIT_RATE, kbps * 1000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, deep.FPS);
            // One keyframe every 2 s, about every 60 frames at 30 fps.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // The callback is set before configure, as async mode needs, and its events run on the
            // camera thread.
            encoder.setCallback(new CallEncoderCallback(deep), deep.backgroundHandlerCamera);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be made between configure and start.
            deep.encoderInputSurface = encoder.createInputSurface();
            deep.mediaCodecEncoder = encoder;
        } catch (Exception e) {
            if (encoder != null) encoder.release();
            // Setup failures go to the main thread, which decides what to retry.
            deep.mainHandler.post(new CallActivityRunnable(deep, 14));
            return;
        }
        // A new encoder sends new parameter sets, so the old ones are dropped.
        deep.formatLocked.set(false);
        deep.sps = null;
        deep.pps = null;
        // The send loop is shared across encoder restarts; a loop still running is reused.
        if (deep.videoSenderRunning.compareAndSet(false, true)) {
            new NamedThreadFactory(2).newThread(deep::videoSendLoop).start();
        }
        forwardOpenCamera(deep, 0);
    }

    /** Opens the front (or, after a flip, back) camera; a busy camera is tried three times. */
    static void forwardOpenCamera(CallActivityDeep deep, int attempt) {
        // Needs the encoder surface and no open camera; a camera already open is kept.
        if (deep.isEnding.get() || deep.encoderInputSurface == null || deep.cameraDevice != null) return;
        CameraManager manager = (CameraManager) deep.getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = pickCamera(manager, deep.useFrontCamera);
            if (id == null) {
                deep.mainHandler.post(new CallActivityRunnable(deep, 16));
                return;
            }
            manager.openCamera(id, new CameraStateCallback(deep), deep.backgroundHandlerCamera);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            // Retried with attempt + 1 after 500 ms while attempt < 3, so at most four opens in
            // all before the failure is posted.
            if (attempt < MAX_VIDEO_DEVICE_RETRIES) {
                deep.backgroundHandlerCamera.postDelayed(new CallActivityDeepTask(deep, attempt + 1,
                        CallActivityDeepTask.KIND_INIT_CAMERA), 500L);
            } else {
                deep.mainHandler.post(new CallActivityRunnable(deep, 16));
            }
        }
    }

    private static String pickCamera(CameraManager manager, boolean front) throws CameraAccessException {
        // Returns the first camera facing the wanted way, else the first in the list; null only
        // when there are none.
        String fallback = null;
        int wanted = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == wanted) return id;
            if (fallback == null) fallback = id;
        }
        return fallback;
    }

    /** Starts a capture session into the encoder and, when shown, the local preview. */
    private void createCameraSession() {
        CameraDevice camera = cameraDevice;
        Surface encoderSurface = encoderInputSurface;
        if (camera == null || encoderSurface == null) return;
        CameraCaptureSession old = captureSession;
        // The old session is detached first, so cameraConfigured reads false while the new one is
        // built.
        if (old != null) {
            setCaptureSession(this, null);
            try {
                old.close();
            } catch (Exception ignored) {
            }
        }
        List<Surface> surfaces = new ArrayList<>();
        // The encoder surface always comes first; the preview is optional.
        surfaces.add(encoderSurface);
        Surface preview = localPreviewSurface;
        // A preview that is no longer valid is left out of the session.
        if (preview != null && preview.isValid()) surfaces.add(preview);
        try {
            camera.createCaptureSession(surfaces, new CallCameraSessionCallback(this, surfaces), backgroundHandlerCamera);
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            // Session failures go to the main thread with the same task as other setup failures.
            mainHandler.post(new CallActivityRunnable(this, 14));
        }
    }

    /**
     * Camera2 device callbacks, delivered on the camera thread given to openCamera.
     */
    private static final class CameraStateCallback extends CameraDevice.StateCallback {
        private final CallActivityDeep deep;

        CameraStateCallback(CallActivityDeep deep) {
            this.deep = deep;
        }

        @Override
        public void onOpened(CameraDevice camera) {
            // A camera that opens after the end, during a stop, or without an encoder surface is
            // closed, not kept.
            if (deep.isEnding.get() || deep.isCodecStopping.get() || deep.encoderInputSurface == null) {
                camera.close();
                return;
            }
            deep.cameraDevice = camera;
            // A successful open ends the restart count.
            deep.videoDeviceRetries = 0;
            deep.createCameraSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // Forgets the camera only while it is still the current one.
            if (deep.cameraDevice == camera) deep.cameraDevice = null;
            deep.cameraRunning.set(false);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Closes like a disconnect, then asks the main thread for recovery unless the call is
            // ending.
            onDisconnected(camera);
            if (!deep.isEnding.get()) deep.mainHandler.post(new CallActivityRunnable(deep, 14));
        }
    }

    /** The local preview surface came or went: the running session is rebuilt with it. */
    static void invokeRefreshPreviewSurfaceForCameraSession(CallActivityDeep deep, boolean[] refreshed,
                                                            String reason, CountDownLatch done) {
        try {
            // Stays false when nothing ran; the latch counts down in every case, so a waiting
            // caller goes on.
            refreshed[0] = false;
            if (deep.isEnding.get() || deep.cameraDevice == null || !deep.encoderRunning.get()) return;
            deep.createCameraSession();
            refreshed[0] = true;
        } finally {
            done.countDown();
        }
    }

    /** Front to back camera or back: only the camera restarts, the encoder keeps running. */
    static void invokeFlipCamera(CallActivityDeep deep) {
        if (deep.isEnding.get() || deep.cameraDevice == null) return;
        deep.cameraRunning.set(false);
        CameraCaptureSession session = deep.captureSession;
        setCaptureSession(deep, null);
        try {
            if (session != null) session.close();
        } catch (Exception ignored) {
        }
        CameraDevice camera = deep.cameraDevice;
        deep.cameraDevice = null;
        // The encoder and its surface stay, so the peer's stream goes on once the new camera
        // opens.
        camera.close();
        deep.useFrontCamera = !deep.useFrontCamera;
        forwardOpenCamera(deep, 0);
    }

    /** Stops capture and encoding; a later runSetupMediaCodecEncoder starts both again. */
    static void stopCameraAndEncoderFromDeep(CallActivityDeep deep) {
        // Set for the whole stop so an onOpened arriving now closes its camera; the finally clears
        // it even if a close throws.
        deep.isCodecStopping.set(true);
        try {
            deep.encoderRunning.set(false);
            deep.cameraRunning.set(false);
            CameraCaptureSession session = deep.captureSession;
            setCaptureSession(deep, null);
            try {
                if (session != null) session.close();
            } catch (Exception ignored) {
            }
            CameraDevice camera = deep.cameraDevice;
            deep.cameraDevice = null;
            if (camera != null) camera.close();
            MediaCodec encoder = deep.mediaCodecEncoder;
            clearMediaCodecEncoder(deep);
            if (encoder != null) {
                try {
                    // stop may throw on a codec that never started; release runs anyway.
                    encoder.stop();
                } catch (Exception ignored) {
                }
                encoder.release();
            }
            Surface surface = deep.encoderInputSurface;
            clearEncoderInputSurface(deep);
            if (surface != null) surface.release();
            // The bitrate manager drops the released encoder.
            if (deep.abr != null) deep.abr.attachVideoCodec(null, "encoder_stopped");
        } finally {
            deep.isCodecStopping.set(false);
        }
    }

    /** A camera or encoder failure: up to three fresh starts, then the camera error. */
    static void invokeRetryVideoDevice(CallActivityDeep deep) {
        if (deep.isEnding.get() || !deep.isVideo) return;
        // Example: the fourth failure shows the error instead of a fourth restart.
        if (++deep.videoDeviceRetries > MAX_VIDEO_DEVICE_RETRIES) {
            invokeShowCameraError(deep);
            return;
        }
        // Two camera-thread tasks, the second 500 ms after the first.
        deep.backgroundHandlerCamera.post(new CallActivityRunnable(deep, 20));
        deep.backgroundHandlerCamera.postDelayed(new CallActivityRunnable(deep, 25), 500L);
    }

    /** The camera cannot run: the call goes on with audio, and the user is told. */
    static void invokeShowCameraError(CallActivityDeep deep) {
        if (deep.isEnding.get()) return;
        SafeToast.makeText(deep, R.string.video_call_not_supported_try_audio, Toast.LENGTH_LONG).show();
    }

    /** A device that cannot do video calls ends the call before anything is sent. */
    static void invokeEndKnownUnsupportedVideoDevice(CallActivityDeep deep) {
        SafeToast.makeText(deep, R.string.video_call_not_supported_try_audio, Toast.LENGTH_LONG).show();
        // Only the callee has an invite to turn down; the caller has sent nothing.
        if (!"1".equals(deep.uac)) deep.action("REJECT");
        deep.onCallEnd("unsupported_video_device");
    }

    /** Back in the foreground: the camera and encoder stopped in onStop start again. */
    static void invokeRecoverVideoSenderOnForeground(CallActivityDeep deep) {
        if (!deep.isVideo || !deep.mediaRunning || deep.isEnding.get()) return;
        // Only when no encoder exists, as after onStop stopped it.
        if (deep.mediaCodecEncoder == null) {
            deep.backgroundHandlerCamera.post(new CallActivityRunnable(deep, 25));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Outbound video
    // ---------------------------------------------------------------------------------------

    static byte[] getSps(CallActivityDeep deep) {
        return deep.sps;
    }

    static byte[] getPps(CallActivityDeep deep) {
        return deep.pps;
    }

    static void setSps(CallActivityDeep deep, byte[] value) {
        deep.sps = value;
    }

    static void setPps(CallActivityDeep deep, byte[] value) {
        deep.pps = value;
    }

    /** Keeps the SPS and PPS (5 bytes or more) found in an Annex-B buffer. */
    static void storeParameterSets(CallActivityDeep deep, byte[] annexB) {
        // H.264 NAL type 7 is the SPS and type 8 the PPS.
        byte[] s = CsdUtil.extractFirstH264NalOfType(annexB, 7);
        byte[] p = CsdUtil.extractFirstH264NalOfType(annexB, 8);
        // A missing or shorter unit keeps the value stored before.
        if (s != null && s.length >= 5) deep.sps = s;
        if (p != null && p.length >= 5) deep.pps = p;
    }

    /** The encoder's codec-config output (avcC or Annex-B) carries the parameter sets. */
    static void handleCodecConfigBuffer(CallActivityDeep deep, byte[] config) {
        byte[] annexB = CsdUtil.normalizeCsdToAnnexB(config);
        // Output that cannot be normalised is ignored.
        if (annexB != null && annexB.length > 0) storeParameterSets(deep, annexB);
    }

    static boolean isFormatLocked(CallActivityDeep deep) {
        return deep.formatLocked.get();
    }

    /** The first picture came out: from here the parameter sets only change with a new encoder. */
    static void markFormatLocked(CallActivityDeep deep) {
        deep.formatLocked.set(true);
    }

    static int invokeNextOutboundVideoFrameId(CallActivityDeep deep) {
        return deep.videoFrameId.updateAndGet(new IntOperatorForwarder(1));
    }

    /** The capture time of an encoded frame, in System.nanoTime terms. */
    static long invokeOutboundVideoTimestampSourceNs(CallActivityDeep deep, MediaCodec.BufferInfo info) {
        // µs × 1000 gives ns; a stamp of 0 or less uses the current nanoTime.
        return info.presentationTimeUs > 0L ? info.presentationTimeUs * 1000L : System.nanoTime();
    }

    /** Media time of a video frame: ms since media started. */
    static int invokeOutboundMediaTimestampMs(CallActivityDeep deep, long sourceNs) {
        // Clamped at 0 for frames before the epoch. Example: 1.5 s after it gives 1500. The int
        // holds about 24 days of ms.
        return (int) Math.max(0L, (sourceNs - deep.mediaEpochNanos) / 1_000_000L);
    }

    /** Media time of an audio frame captured at an elapsedRealtime: ms since media started. */
    static int getOutboundMediaTimestampMs(CallActivityDeep deep, long capturedAtMs) {
        return (int) Math.max(0L, capturedAtMs - deep.mediaEpochElapsedMs);
    }

    /** Cuts one encoded frame into packets for the sender; a full queue drops them. */
    static void invokeEnqueueVideoNal(CallActivityDeep deep, byte[] nal, boolean keyframe, int frameId, int mediaTsMs) {
        // Counts frames handed over, before any packet is queued.
        deep.wire.incrementAndGet(W_NAL_CREATED);
        for (int off = 0; off < nal.length; off += VIDEO_CHUNK) {
            int len = Math.min(VIDEO_CHUNK, nal.length - off);
            byte[] pkt = new byte[VIDEO_HEADER + len];
            pkt[0] = PKT_VIDEO;
            // Each chunk gets its own sequence, while the frame id and media time repeat in every
            // chunk.
            writeInt(pkt, 1, deep.videoSeq.getAndIncrement());
            writeInt(pkt, 5, frameId);
            writeInt(pkt, 9, mediaTsMs);
            // Every chunk of a keyframe carries the keyframe flag; only the final chunk also
            // carries LAST.
            pkt[13] = (byte) ((keyframe ? VIDEO_FLAG_KEYFRAME : 0) | (off + len >= nal.length ? VIDEO_FLAG_LAST : 0));
            System.arraycopy(nal, off, pkt, VIDEO_HEADER, len);
            if (!deep.outboundVideo.offer(pkt)) deep.wire.incrementAndGet(W_QUEUE_DROP);
        }
    }

    /** Sends queued video packets to the relay; every 16 packets in a row it yields. */
    private void videoSendLoop() {
        InetSocketAddress target = null;
        int burst = 0;
        try {
            while (mediaRunning) {
                // The 50 ms poll lets the loop notice mediaRunning going false.
                byte[] pkt = outboundVideo.poll(50L, TimeUnit.MILLISECONDS);
                if (pkt == null) {
                    // An idle poll resets the burst count.
                    burst = 0;
                    continue;
                }
                // Socket and port are read per packet, so a rebuilt socket or a new port is used
                // at once.
                DatagramSocket socket = SmartUdpRebuilderLite.getSocket();
                int port = mediaPort();
                if (target == null || target.getPort() != port) {
                    target = new InetSocketAddress(MyApplication.SERVER_IP, port);
                }
                if (socket == null || target.isUnresolved()) {
                    wire.incrementAndGet(W_UDP_ERRS);
                    // An unresolved target is forgotten so the next packet resolves again; this
                    // packet is lost.
                    if (target.isUnresolved()) target = null;
                    continue;
                }
                try {
                    socket.send(new DatagramPacket(pkt, pkt.length, target));
                    wire.incrementAndGet(W_UDP_PKTS);
                    // W_NAL_SENT counts frames whose last chunk went out.
                    if ((pkt[13] & VIDEO_FLAG_LAST) != 0) wire.incrementAndGet(W_NAL_SENT);
                } catch (IOException e) {
                    wire.incrementAndGet(W_UDP_ERRS);
                }
                // Example: 40 packets in a row sleep 1 ms after the 16th and the 32nd.
                if (++burst >= 16) {
                    burst = 0;
                    wire.incrementAndGet(W_BURST_YIELD);
                    Thread.sleep(1L);
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            videoSenderRunning.set(false);
            // Leftover packets are dropped on exit, so a new loop starts with an empty queue.
            outboundVideo.clear();
        }
    }

    private static void writeInt(byte[] b, int off, int v) {
        // Big-endian: 0x01020304 is written as 01 02 03 04.
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static int readInt(byte[] b, int off) {
        // Each byte is masked to stop sign extension. The result is a signed int, so callers mask
        // with 0xFFFFFFFFL for an unsigned sequence.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    // ---------------------------------------------------------------------------------------
    // Receiving: one UDP loop for audio and video
    // ---------------------------------------------------------------------------------------

    static void forwardStartReceivingOpusData(CallActivityDeep deep) {
        invokeStartReceivingOpusData(deep, 0);
    }

    /**
     * Starts the receive loop once the media socket exists; while it does not, the socket is
     * rebuilt and this is tried again every 250 ms (after 20 tries the loop starts anyway and
     * waits for the socket itself).
     */
    static void invokeStartReceivingOpusData(CallActivityDeep deep, int attempt) {
        if (!deep.mediaRunning || deep.receiverStarted.get()) return;
        // Example: a socket that appears after the third retry starts the loop about 0.75 s in.
        // After 20 retries, 5 s, the loop starts anyway.
        if (SmartUdpRebuilderLite.getSocket() == null && attempt < 20) {
            if (MyApplication.udpLite != null) MyApplication.udpLite.rebuildDebounced();
            deep.mainHandler.postDelayed(new CallActivityDeepTask(deep, attempt + 1,
                    CallActivityDeepTask.KIND_POLL_REMOTE_INFO), 250L);
            return;
        }
        // Only one receive loop runs; it clears the flag when it exits.
        if (deep.receiverStarted.compareAndSet(false, true)) {
            new NamedThreadFactory(2).newThread(deep::receiveLoop).start();
        }
    }

    private void receiveLoop() {
        // Packets longer than 2048 bytes are cut to the buffer by receive.
        byte[] buf = new byte[2048];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        // Shared output list; deliverAudio and deliverVideo empty it after each use.
        List<byte[]> released = new ArrayList<>();
        try {
            while (mediaRunning) {
                DatagramSocket socket = SmartUdpRebuilderLite.getSocket();
                // No socket, or a closed one: look again after 50 ms.
                if (socket == null || socket.isClosed()) {
                    Thread.sleep(50L);
                    continue;
                }
                try {
                    // The 20 ms timeout keeps the loop turning, so gaps expire on time even
                    // without traffic.
                    socket.setSoTimeout(20);
                    // receive shrinks the length to the last packet, so it is reset each time.
                    dp.setLength(buf.length);
                    socket.receive(dp);
                    // Copied out because the buffer is reused for the next receive.
                    onInboundPacket(Arrays.copyOf(dp.getData(), dp.getLength()), released);
                } catch (SocketTimeoutException ignored) {
                } catch (IOException e) {
                    // Other socket errors, such as a socket closed during a rebuild, pause the
                    // loop for 20 ms.
                    Thread.sleep(20L);
                }
                long now = SystemClock.elapsedRealtime();
                // Expiry runs after every receive attempt, for audio and then for video.
                audioReorder.poll(now, released);
                deliverAudio(released);
                videoReorder.poll(now, released);
                deliverVideo(released);
            }
        } catch (InterruptedException ignored) {
        } finally {
            receiverStarted.set(false);
        }
    }

    private void onInboundPacket(byte[] pkt, List<byte[]> released) {
        long now = SystemClock.elapsedRealtime();
        // More than 6 bytes covers the type, the frame byte and the 4-byte sequence at offset 2.
        // The timestamp needs more than 10.
        if (pkt.length > 6 && pkt[0] == AudioStreamer.TYPE_AUDIO) {
            long seq = readInt(pkt, 2) & 0xFFFFFFFFL;
            audioStats.onPacket(seq, pkt.length);
            if ((pkt[1] & AudioStreamer.FLAG_MEDIA_TS) != 0 && pkt.length > 10) {
                // Stored unsigned under the sequence; the decode loop removes it.
                inboundMediaTs.put(seq, readInt(pkt, 6) & 0xFFFFFFFFL);
            }
            audioReorder.offer(seq, pkt, now, released);
            // Whatever offer released goes straight to the decode queue.
            deliverAudio(released);
        } else if (pkt.length >= 2 && pkt[0] == AudioStreamer.TYPE_AUDIO_END && pkt[1] == 1) {
            // The peer's sender stopped because its call is over; the BYE may be stuck in signalling.
            mainHandler.post(new CallActivityDeepStringTask(CallActivityDeepStringTask.KIND_HANDLE_TEXT_EVENT, this,
                    "{\"action\":\"BYE\",\"callid\":\"" + myCallid + "\"}"));
        } else if (pkt.length > VIDEO_HEADER && pkt[0] == PKT_VIDEO && isVideo) {
            // Video sequence at offset 1. In audio calls, video packets are dropped by the isVideo
            // test.
            long seq = readInt(pkt, 1) & 0xFFFFFFFFL;
            // Counted before reordering, so duplicates and late packets are included.
            wire.incrementAndGet(W_VIDEO_RECV);
            videoStats.onPacket(seq, pkt.length);
            videoReorder.offer(seq, pkt, now, released);
            deliverVideo(released);
        }
    }

    private void deliverAudio(List<byte[]> released) {
        for (byte[] p : released) {
            // A full queue means playback stalls; the oldest packet makes room.
            if (!audioInbound.offer(p)) {
                // Example: with 64 queued, the oldest leaves and its timestamp is forgotten, then
                // the new packet takes its place. GAP markers have no timestamp.
                byte[] old = audioInbound.poll();
                if (old != null) forgetInboundTimestamp(this, old);
                audioInbound.offer(p);
            }
        }
        // Emptied so the shared list can be reused.
        released.clear();
    }

    /** In-order video bytes go to the NAL parser; a gap makes it wait for the next keyframe. */
    private void deliverVideo(List<byte[]> released) {
        // Read once; while it is null, released video is thrown away.
        NalBufferParserFast parser = nalBufferParserFast;
        for (byte[] p : released) {
            if (parser == null) continue;
            if (p == AudioReorderBuffer.GAP) {
                wire.incrementAndGet(W_SEQ_GAP);
                parser.markGap();
            } else {
                // The payload after the 14-byte header, with the media time at offset 9 read as
                // unsigned.
                parser.appendPacket(p, VIDEO_HEADER, p.length - VIDEO_HEADER, readInt(p, 9) & 0xFFFFFFFFL);
            }
        }
        released.clear();
    }

    /** A packet the reorder buffer dropped will never be played: its timestamp goes too. */
    static void forgetInboundTimestamp(CallActivityDeep deep, byte[] packet) {
        // Works for GAP too: an empty array fails the length test.
        if (packet.length > 6) deep.inboundMediaTs.remove(readInt(packet, 2) & 0xFFFFFFFFL);
    }

    // ---------------------------------------------------------------------------------------
    // Audio playback
    // ---------------------------------------------------------------------------------------

    static void runFeedDataToAudioDecoder(CallActivityDeep deep) {
        AudioPlayerManager player = deep.audioPlayer;
        if (player != null && deep.mediaRunning) {
            // Starts a worker bound to the current player.
            new NamedThreadFactory(2).newThread(new DispatchRunnable2(11, deep, player)).start();
        }
    }

    /** The decode loop for one player; it ends with the call or when the player is replaced. */
    static void invokeFeedDataToAudioDecoder(CallActivityDeep deep, AudioPlayerManager player) {
        // Urgent-audio priority for the decode thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Ends when the call stops or when another player replaced this one.
        while (deep.mediaRunning && deep.audioPlayer == player) {
            // The decoder and its PCM buffer serve one loop at a time, so a loop whose player was
            // just replaced ends its last step before the new loop decodes.
            synchronized (deep.pcmOut) {
                invokeFeedDataToAudioDecoderOnce(deep);
            }
        }
    }

    /**
     * One step of the decode loop: waits up to 20 ms for the next packet and queues 20 ms of PCM
     * per Opus frame in it for playback. A missing packet is concealed with as many frames as the
     * last packet held.
     */
    static void invokeFeedDataToAudioDecoderOnce(CallActivityDeep deep) {
        byte[] pkt;
        try {
            // The 20 ms wait lets the loop check mediaRunning and the player again.
            pkt = deep.audioInbound.poll(20L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return;
        }
        AudioPlayerManager player = deep.audioPlayer;
        NativeOpus codec = deep.opus;
        // A packet taken while the player or codec is missing is dropped.
        if (pkt == null || player == null || codec == null || deep.decoderHandle == 0L || !deep.mediaRunning) return;
        if (pkt == AudioReorderBuffer.GAP) {
            // Example: a last packet of 3 frames is concealed with 3 frames. Their stamps go on 20
            // ms apart from the last played one.
            for (int i = 0; i < deep.lastFramesPerPacket; i++) {
                long ts = deep.lastPlayedMediaTs >= 0L ? deep.lastPlayedMediaTs + 20L : -1L;
                deep.pcmOut.clear();
                deep.playFrame(player, codec.decodeMissingFrame(deep.decoderHandle, deep.pcmOut), ts, true);
            }
            return;
        }
        // The low 7 bits are the frame count and the 0x80 bit the timestamp flag. With the flag,
        // frames start at offset 10, without it at 6.
        int frames = pkt[1] & 0x7F;
        int off = (pkt[1] & AudioStreamer.FLAG_MEDIA_TS) != 0 ? 10 : 6;
        // Removed here so played packets do not pile up in the map.
        Long first = deep.inboundMediaTs.remove(readInt(pkt, 2) & 0xFFFFFFFFL);
        // Clamped to 1..6 for concealment: a header of 0 frames still conceals one.
        deep.lastFramesPerPacket = Math.max(1, Math.min(6, frames));
        // Stops early at the end of the packet. Each frame is a 2-byte length and then that many
        // Opus bytes.
        for (int i = 0; i < frames && off + 2 <= pkt.length; i++) {
            int len = ((pkt[off] & 0xFF) << 8) | (pkt[off + 1] & 0xFF);
            off += 2;
            // A zero or overrunning length abandons the rest of the packet.
            if (len <= 0 || off + len > pkt.length) return;
            deep.pcmOut.clear();
            int samples = codec.decodeOpusSlice(deep.decoderHandle, pkt, off, len, deep.pcmOut);
            // Frame i is stamped 20·i ms after the packet's first: a first stamp of 4000 gives
            // 4000, 4020, 4040.
            deep.playFrame(player, samples, first != null ? first + 20L * i : -1L, false);
            off += len;
        }
    }

    /** Queues one decoded 20 ms frame; shorter output (a decode error) is dropped. */
    private void playFrame(AudioPlayerManager player, int samples, long mediaTs, boolean concealed) {
        // samples × 2 is compared with the frame size in bytes.
        if (samples * 2 < PCM_20MS_BYTES) return;
        lastPlayedMediaTs = mediaTs;
        // Exactly one frame, from position 0, is handed to the player.
        pcmOut.position(0).limit(PCM_20MS_BYTES);
        if (concealed) {
            player.writePlcOrDrop(pcmOut, PCM_20MS_BYTES, mediaTs);
        } else {
            player.writeOrDrop(pcmOut, PCM_20MS_BYTES, mediaTs);
        }
    }

    static void invokeStopAudioPlayback(CallActivityDeep deep) {
        AudioPlayerManager player = deep.audioPlayer;
        // Cleared before release, so loops bound to this player stop.
        deep.audioPlayer = null;
        if (player != null) player.release();
    }

    /** Playback keeps failing: the player is made anew once; a second time ends the call. */
    static void invokeEndCallFromAudioFatal(CallActivityDeep deep, String reason) {
        if (deep.isEnding.get()) return;
        // A second fatal error ends the call instead of restarting again.
        if (deep.audioRestarted) {
            invokeEndCallFromAudioFatalAgain(deep, reason);
            return;
        }
        deep.audioRestarted = true;
        invokeStopAudioPlayback(deep);
        // The new player uses COMMUNICATION while the headset is active.
        AudioPlayerManager player = new AudioPlayerManager(deep, btIsActive(deep)
                ? AudioPlayerManager.PlaybackProfile.COMMUNICATION
                : CallAudioPlaybackPreference.nonBluetoothPlaybackProfile(deep));
        player.init();
        deep.audioPlayer = player;
        // A fresh decode loop is bound to the new player; the old loop ends on its own.
        runFeedDataToAudioDecoder(deep);
    }

    static void invokeEndCallFromAudioFatalAgain(CallActivityDeep deep, String reason) {
        if (deep.isEnding.get()) return;
        // The call ends with BYE to the peer, since media may already have started.
        SafeToast.makeText(deep, R.string.karma_legacy_unable_to_start_call_please_try_again, Toast.LENGTH_SHORT).show();
        deep.action("BYE");
        deep.onCallEnd(reason);
    }

    private static boolean btIsActive(CallActivityDeep deep) {
        return deep.btPhase == CallBluetoothUiPolicy.Phase.ACTIVE;
    }

    // ---------------------------------------------------------------------------------------
    // Inbound video: parser, decoder, remote view
    // ---------------------------------------------------------------------------------------

    /** Video receiving starts: the NAL parser, then the decoder input loop and the decoder. */
    static void invokeStartReceivingH264Data(CallActivityDeep deep) {
        if (!deep.isVideo || !deep.mediaRunning) return;
        // The parser is made once and reused for later starts.
        if (deep.nalBufferParserFast == null) {
            deep.nalBufferParserFast = new NalBufferParserFast(deep.remoteNalQueue);
        }
        // One decoder input loop at a time; it clears the flag when it exits.
        if (deep.videoFeedStarted.compareAndSet(false, true)) {
            new NamedThreadFactory(2).newThread(new CallActivityRunnable(deep, 18)).start();
        }
        // Sets up the decoder now, if the remote surface already exists.
        invokeMaybeEnsurePreviewDecoderRunning(deep, "receive_start");
        // The remote view may not have its surface yet; look again shortly.
        if (deep.remoteSurface == null) {
            // The retry below goes ahead only while no decoder runs.
            deep.mainHandler.postDelayed(new CallActivityRunnable(deep, 13), 500L);
        }
    }

    static void invokeStartReceivingH264DataRetry(CallActivityDeep deep) {
        // Does nothing once a decoder runs.
        if (deep.decoderRunning.get()) return;
        invokeStartReceivingH264Data(deep);
    }

    /** Sets the decoder up on the remote view's surface, unless the surface changed meanwhile. */
    static void invokeMaybeEnsurePreviewDecoderRunning(CallActivityDeep deep, String reason) {
        Surface surface = deep.remoteSurface;
        if (!deep.isVideo || !deep.mediaRunning || surface == null || deep.decoderRunning.get()) return;
        // The generation is captured now. If the surface changes before the task runs, the setup
        // is skipped.
        deep.backgroundHandlerCamera.post(new MultiArgRunnable2(deep, deep.surfaceGeneration.get(), 1, surface));
    }

    /** On the camera thread: a new H.264 decoder drawing into the surface. */
    static void invokeSetupDecoderPreview(CallActivityDeep deep, Surface surface, int generation) {
        // Every precondition is checked again on the camera thread.
        if (generation != deep.surfaceGeneration.get() || deep.isEnding.get() || !deep.mediaRunning
                || deep.decoderRunning.get() || surface == null || !surface.isValid()) return;
        MediaCodec decoder = null;
        try {
            decoder = createVideoDecoder(deep.softwareDecoder);
            decoder.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_WIDTH, VIDEO_HEIGHT),
                    surface, null, 0);
            // The frame listener's kind differs for the first decoder and for decoders after a
            // reset.
            decoder.setOnFrameRenderedListener(new FrameRenderedForwarder(deep, deep.decoderResets == 0 ? 0 : 1),
                    deep.mainHandler);
            decoder.start();
        } catch (Exception e) {
            if (decoder != null) decoder.release();
            // A failed setup counts as a flush in the damage stats.
            deep.decoderDamage.incrementAndGet(D_FLUSH);
            return;
        }
        // The new decoder needs parameter sets and a keyframe first.
        NalBufferParserFast parser = deep.nalBufferParserFast;
        // The parser waits for the next keyframe.
        if (parser != null) parser.markGap();
        // Units queued for the old decoder are dropped.
        deep.remoteNalQueue.clear();
        // The decoder is published before the flag, so a loop that sees the flag finds the
        // decoder.
        deep.videoDecoder = decoder;
        deep.decoderRunning.set(true);
        dispatchFeedDataToMediaCodecPreview(deep, "decoder_started");
    }

    /** The platform's first H.264 decoder (hardware where there is one), or a software-only one. */
    static MediaCodec createVideoDecoder(boolean software) throws IOException {
        if (software) {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                String name = info.getName();
                // Android 10 and later use isSoftwareOnly; earlier versions match the platform's
                // software codec name prefixes.
                if (!info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains(MediaFormat.MIMETYPE_VIDEO_AVC)
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.isSoftwareOnly()
                        : name.startsWith("OMX.google.") || name.startsWith("c2.android."))) {
                    return MediaCodec.createByCodecName(name);
                }
            }
        }
        // Also the fallback when no software decoder matched.
        return MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    /** Surface events of the remote view, on the camera thread: decoder up, or decoder down. */
    static void onRemoteSurfaceChanged(CallActivityDeep deep, Surface surface, boolean available, int generation) {
        if (available) {
            invokeSetupDecoderPreview(deep, surface, generation);
            return;
        }
        // The flag drops before stop, so the feed loops stop handing work to this decoder.
        deep.decoderRunning.set(false);
        MediaCodec decoder = deep.videoDecoder;
        deep.videoDecoder = null;
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Exception ignored) {
            }
            decoder.release();
        }
    }

    /** Starts the decoder output loop, once. */
    static void dispatchFeedDataToMediaCodecPreview(CallActivityDeep deep, String reason) {
        // Only one output loop runs; it clears the flag when it exits.
        if (deep.previewFeedStarted.compareAndSet(false, true)) {
            new NamedThreadFactory(2).newThread(new CallActivityRunnable(deep, 21)).start();
        }
    }

    /** Decoder input loop: parsed NAL units into the decoder, in order. */
    static void invokeFeedDataToMediaCodec(CallActivityDeep deep) {
        try {
            while (deep.mediaRunning) {
                byte[] nal = deep.remoteNalQueue.poll(20L, TimeUnit.MILLISECONDS);
                if (nal == null) continue;
                MediaCodec decoder = deep.videoDecoder;
                // A unit with no running decoder is counted as pending before any reset, as
                // recovery after one.
                if (decoder == null || !deep.decoderRunning.get()) {
                    deep.decoderDamage.incrementAndGet(deep.decoderResets > 0 ? D_RECOVERY : D_PENDING);
                    continue;
                }
                try {
                    // Waits 10 ms for an input buffer; with none free, the unit is dropped.
                    int index = decoder.dequeueInputBuffer(10_000L);
                    if (index < 0) {
                        deep.decoderDamage.incrementAndGet(D_PENDING);
                        continue;
                    }
                    ByteBuffer in = decoder.getInputBuffer(index);
                    // A unit larger than the buffer is cut to its capacity.
                    int len = in == null ? 0 : Math.min(nal.length, in.capacity());
                    if (in != null) {
                        in.clear();
                        in.put(nal, 0, len);
                    }
                    // The presentation time is the local time when queued, in µs.
                    decoder.queueInputBuffer(index, 0, len, System.nanoTime() / 1000L, 0);
                } catch (IllegalStateException e) {
                    // Only the current decoder's failure triggers a reset; a decoder already
                    // replaced is ignored.
                    if (deep.videoDecoder == decoder && deep.decoderRunning.get()) {
                        deep.mainHandler.post(new CallActivityRunnable(deep, 10));
                    }
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            deep.videoFeedStarted.set(false);
        }
    }

    /** Decoder output loop: every decoded picture is drawn on the remote view. */
    static void invokeFeedDataToMediaCodecPreview(CallActivityDeep deep) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (deep.mediaRunning) {
                MediaCodec decoder = deep.videoDecoder;
                if (decoder == null || !deep.decoderRunning.get()) {
                    Thread.sleep(20L);
                    continue;
                }
                try {
                    int index = decoder.dequeueOutputBuffer(info, 20_000L);
                    // true renders the picture onto the surface.
                    if (index >= 0) decoder.releaseOutputBuffer(index, true);
                } catch (IllegalStateException e) {
                    // A decoder stopped mid-call throws here; the loop waits and reads the field
                    // again.
                    Thread.sleep(20L);
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            deep.previewFeedStarted.set(false);
        }
    }

    /** The decoder failed: it is released and made again on the same surface. */
    static void invokeResetVideoDecoder(CallActivityDeep deep) {
        // Only a running decoder resets, so a second failure before the new one is up does
        // nothing.
        if (deep.isEnding.get() || !deep.decoderRunning.get()) return;
        deep.decoderResets++;
        deep.decoderDamage.incrementAndGet(D_FLUSH);
        // Until the new decoder draws, the peer's photo stands in for the frozen picture.
        deep.remoteVideoShown = false;
        deep.binding.remotepic1.setVisibility(View.VISIBLE);
        deep.decoderRunning.set(false);
        // A decoder-down event runs on the camera thread, and a new setup is tried 200 ms later on
        // the same surface.
        deep.backgroundHandlerCamera.post(new AudioRunnable(deep, null, false, deep.surfaceGeneration.get(), 2));
        deep.mainHandler.postDelayed(new CallActivityDeepStringTask(
                CallActivityDeepStringTask.KIND_MAYBE_ENSURE_PREVIEW_DECODER_RUNNING, deep, "decoder_reset"), 200L);
    }

    /** The first decoded picture is on screen. */
    static void dispatchFirstFrameHook(CallActivityDeep deep, MediaCodec codec, long presentationTimeUs, long nanoTime) {
        // Only the first picture swaps the views.
        if (!deep.remoteVideoShown) invokeMaybeShowRemoteVideo(deep);
    }

    /** A picture from a decoder made after a reset: remote video is back. */
    static void invokeAttachFirstFrameHookToDecoder(CallActivityDeep deep, MediaCodec codec,
                                                    long presentationTimeUs, long nanoTime) {
        // Ignores pictures from a decoder already replaced.
        if (codec != deep.videoDecoder || deep.remoteVideoShown) return;
        CallMemoryTelemetry.record("video_decoder_recovered");
        invokeMaybeShowRemoteVideo(deep);
    }

    /** Remote video replaces the peer's photo; the local picture becomes the small preview. */
    static void invokeMaybeShowRemoteVideo(CallActivityDeep deep) {
        if (deep.remoteVideoShown || deep.isEnding.get()) return;
        deep.remoteVideoShown = true;
        deep.binding.tvmain.setVisibility(View.VISIBLE);
        deep.binding.remotepic1.setVisibility(View.GONE);
        deep.binding.videoBillingNotice.setVisibility(View.GONE);
        // The local picture shrinks to the corner preview now that remote video shows.
        forwardApplyPreviewSizeForCurrentRole(deep);
        deep.mainHandler.post(new MultiArgRunnable(deep, deep.binding.main1, deep.binding.tv, 4));
    }

    /** Before remote video the local picture fills the screen; afterwards it is a corner preview. */
    static void forwardApplyPreviewSizeForCurrentRole(CallActivityDeep deep) {
        TextureView local = deep.binding.tv;
        ViewGroup.LayoutParams lp = local.getLayoutParams();
        if (deep.remoteVideoShown) {
            // The corner preview is 30 % of the screen width, in portrait 4:3. Example: a width of
            // 1080 gives 324 × 432.
            int width = Math.max(1, deep.binding.main1.getWidth() * 3 / 10);
            lp.width = width;
            lp.height = width * VIDEO_WIDTH / VIDEO_HEIGHT;
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        local.setLayoutParams(lp);
    }

    /** Puts a moved preview back in its place in the layout. */
    static void invokeRestorePreviewPos(CallActivityDeep deep, View container, TextureView preview) {
        // Undoes any drag offset before the layout pass.
        preview.setTranslationX(0f);
        preview.setTranslationY(0f);
        container.requestLayout();
    }

    /** At the end of the call the surfaces are released on the camera thread, after the camera. */
    static void dispatchCallEndSurfaces(CallActivityDeep deep, Surface first, Surface second) {
        // Queued behind the camera and decoder stop tasks already posted.
        deep.backgroundHandlerCamera.post(new DispatchRunnable2(9, first, second));
    }

    /** TextureView surfaces: the local one feeds the camera preview, the remote one the decoder. */
    private static final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
        private final CallActivityDeep deep;
        private final boolean remote;

        PreviewSurfaceListener(CallActivityDeep deep, boolean remote) {
            this.deep = deep;
            this.remote = remote;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            if (deep.isEnding.get()) return;
            if (remote) {
                // A new Surface wraps the texture. A decoder-up event with a fresh generation goes
                // to the camera thread.
                Surface surface = new Surface(texture);
                deep.remoteSurface = surface;
                deep.backgroundHandlerCamera.post(new AudioRunnable(deep, surface, true,
                        deep.surfaceGeneration.incrementAndGet(), 2));
            } else {
                // The local buffer is sized 640 × 480, like the encoder input.
                texture.setDefaultBufferSize(VIDEO_WIDTH, VIDEO_HEIGHT);
                deep.localPreviewSurface = new Surface(texture);
                // The camera thread decides whether the session needs the new preview.
                deep.backgroundHandlerCamera.post(new DispatchTask(deep, new boolean[1], "preview_available",
                        new CountDownLatch(1), DispatchTask.KIND_ENSURE_PREVIEW_RETRY_STARTED));
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (remote) {
                // The generation is bumped so pending setups for the old surface are skipped; the
                // decoder goes down before the surface is released.
                Surface surface = deep.remoteSurface;
                deep.remoteSurface = null;
                deep.backgroundHandlerCamera.post(new AudioRunnable(deep, null, false,
                        deep.surfaceGeneration.incrementAndGet(), 2));
                deep.backgroundHandlerCamera.post(new DispatchRunnable2(9, surface, null));
            } else {
                Surface surface = deep.localPreviewSurface;
                deep.localPreviewSurface = null;
                // The camera must stop drawing into the surface before it goes; the texture is
                // kept until then.
                deep.backgroundHandlerCamera.post(new DispatchTask(deep, new boolean[1], "preview_destroyed",
                        new CountDownLatch(1), DispatchTask.KIND_ENSURE_PREVIEW_RETRY_STARTED));
                deep.backgroundHandlerCamera.post(new DispatchRunnable2(9, surface, null));
                deep.backgroundHandlerCamera.post(texture::release);
                // false means the view does not release the texture; it is released on the camera
                // thread after the session change above.
                return false;
            }
            // true lets the view release the remote texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }

    // ---------------------------------------------------------------------------------------
    // Counters: the encoder callback's 10 s log window and the feedback windows
    // ---------------------------------------------------------------------------------------

    static long getNalCreatedCount(CallActivityDeep deep) {
        // The getters read 10 s window values. Each reset zeroes a single counter, so a log can
        // read them all and then reset them all.
        return deep.wire.get(W_NAL_CREATED);
    }

    static long getQueueDropCount(CallActivityDeep deep) {
        return deep.wire.get(W_QUEUE_DROP);
    }

    static long getNalSentCount(CallActivityDeep deep) {
        return deep.wire.get(W_NAL_SENT);
    }

    static long getUdpPacketCount(CallActivityDeep deep) {
        return deep.wire.get(W_UDP_PKTS);
    }

    static long getUdpErrCount(CallActivityDeep deep) {
        return deep.wire.get(W_UDP_ERRS);
    }

    static long getVideoBurstYieldCount(CallActivityDeep deep) {
        return deep.wire.get(W_BURST_YIELD);
    }

    static long getVideoSeqGapCount(CallActivityDeep deep) {
        return deep.wire.get(W_SEQ_GAP);
    }

    static long getVideoRecvPkts(CallActivityDeep deep) {
        return deep.wire.get(W_VIDEO_RECV);
    }

    static long getVideoLostPkts(CallActivityDeep deep) {
        // Reorder counts come from the window array and are 0 before media starts.
        return reorderWindow(deep, AudioReorderBuffer.LOST);
    }

    static long getVideoDupPkts(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.DUP);
    }

    static long getVideoReorderedPkts(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.REORDERED);
    }

    static long getVideoReorderBufferedPkts(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.BUFFERED);
    }

    static long getVideoReorderRecoveredGaps(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.RECOVERED);
    }

    static long getVideoReorderReleasedPkts(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.RELEASED);
    }

    static long getVideoReorderExpiredGaps(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.EXPIRED_GAPS);
    }

    static long getVideoReorderExpiredPkts(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.EXPIRED_PKTS);
    }

    static long getVideoReorderForcedGaps(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.FORCED);
    }

    static long getVideoReorderSoftGaps(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.SOFT);
    }

    static long getVideoReorderHardGaps(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.HARD);
    }

    static long getVideoReorderMaxWaitMs(CallActivityDeep deep) {
        return reorderWindow(deep, AudioReorderBuffer.MAX_WAIT);
    }

    static int invokeVideoReorderPendingCount(CallActivityDeep deep) {
        AudioReorderBuffer buffer = deep.videoReorder;
        // Packets waiting in the video reorder buffer right now; 0 before media starts.
        return buffer == null ? 0 : buffer.pendingCount();
    }

    private static long reorderWindow(CallActivityDeep deep, int counter) {
        AudioReorderBuffer buffer = deep.videoReorder;
        return buffer == null ? 0L : buffer.window(counter);
    }

    private static void resetReorderWindow(CallActivityDeep deep, int counter) {
        AudioReorderBuffer buffer = deep.videoReorder;
        if (buffer != null) buffer.resetWindow(counter);
    }

    static void resetNalCreatedCount(CallActivityDeep deep) {
        deep.wire.set(W_NAL_CREATED, 0L);
    }

    static void resetQueueDropCount(CallActivityDeep deep) {
        deep.wire.set(W_QUEUE_DROP, 0L);
    }

    static void resetNalSentCount(CallActivityDeep deep) {
        deep.wire.set(W_NAL_SENT, 0L);
    }

    static void resetUdpPacketCount(CallActivityDeep deep) {
        deep.wire.set(W_UDP_PKTS, 0L);
    }

    static void resetUdpErrCount(CallActivityDeep deep) {
        deep.wire.set(W_UDP_ERRS, 0L);
    }

    static void resetVideoBurstYieldCount(CallActivityDeep deep) {
        deep.wire.set(W_BURST_YIELD, 0L);
    }

    static void resetVideoSeqGapCount(CallActivityDeep deep) {
        deep.wire.set(W_SEQ_GAP, 0L);
    }

    static void resetVideoRecvPkts(CallActivityDeep deep) {
        deep.wire.set(W_VIDEO_RECV, 0L);
    }

    static void resetVideoLostPackets(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.LOST);
    }

    static void resetVideoDupPkts(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.DUP);
    }

    static void resetVideoReorderedPkts(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.REORDERED);
    }

    static void resetVideoReorderBufferedPkts(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.BUFFERED);
    }

    static void resetVideoReorderRecoveredGaps(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.RECOVERED);
    }

    static void resetVideoReorderReleasedPkts(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.RELEASED);
    }

    static void resetVideoReorderExpiredGaps(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.EXPIRED_GAPS);
    }

    static void resetVideoReorderExpiredPkts(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.EXPIRED_PKTS);
    }

    static void resetVideoReorderForcedGaps(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.FORCED);
    }

    static void resetVideoReorderSoftGaps(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.SOFT);
    }

    static void resetVideoReorderHardGaps(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.HARD);
    }

    static void resetVideoReorderMaxWaitMs(CallActivityDeep deep) {
        resetReorderWindow(deep, AudioReorderBuffer.MAX_WAIT);
    }

    /** The video damage since the previous feedback window. */
    static AdaptiveFeedbackScheduler.VideoDamageStats pullVideoDamageStatsForFeedback(CallActivityDeep deep) {
        AudioReorderBuffer r = deep.videoReorder;
        // Before media starts, the stats report themselves as unavailable.
        if (r == null) return AdaptiveFeedbackScheduler.VideoDamageStats.unavailable();
        NalBufferParserFast parser = deep.nalBufferParserFast;
        long parserTotal = parser == null ? 0L : parser.getFrameQueueDropsTotal();
        // The parser keeps a running total. This window's drops are the difference from the last
        // pull, floored at 0 should the total ever be lower.
        long parserDrops = Math.max(0L, parserTotal - deep.fbParserDropsTotal);
        deep.fbParserDropsTotal = parserTotal;
        // takeFeedback and getAndSet zero each counter as it is read, so the next window starts
        // empty.
        return new AdaptiveFeedbackScheduler.VideoDamageStats(true,
                r.takeFeedback(AudioReorderBuffer.SOFT),
                r.takeFeedback(AudioReorderBuffer.HARD),
                r.takeFeedback(AudioReorderBuffer.FORCED),
                r.takeFeedback(AudioReorderBuffer.EXPIRED_PKTS),
                r.takeFeedback(AudioReorderBuffer.RECOVERED),
                r.takeFeedback(AudioReorderBuffer.MAX_WAIT),
                parserDrops,
                deep.decoderDamage.getAndSet(D_FLUSH, 0L),
                deep.decoderDamage.getAndSet(D_PENDING, 0L),
                deep.decoderDamage.getAndSet(D_RECOVERY, 0L),
                parser != null && parser.isWaitingForKeyframeAfterGap());
    }
}
