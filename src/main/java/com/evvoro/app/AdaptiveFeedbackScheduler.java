/*
 * Once started, this runs on a fixed-delay timer on one background thread. Each run takes the
 * audio and optional video receive stats for the window just ended, plus playback and decoder
 * damage counters. It decides whether to suggest a boost, passes the window to an optional
 * listener, and sends a FEEDBACK JSON message through the signalling client. It then retunes the
 * timer to the loss band. Window state such as the audio snapshot baseline and the band is
 * advanced by these runs. `stop()` is final, because the executor is shut down and every later
 * schedule or trigger is rejected. Video is held out of each window until it has flowed past a
 * grace period and any suspension has ended.
 */
package com.evvoro.app;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdaptiveFeedbackScheduler {
    private static final String TAG = "abr_probe";
    /**
     * Video is only counted once its first packet is at least this old; younger video is dropped
     * from the window and blocks a boost.
     */
    private static final long VIDEO_FLOW_GRACE_MS = 10_000L;
    private final StatsMonitor audioStats;
    private final StatsMonitor videoStats;
    private final AudioPlayerManager audioPlayer;
    private final VideoDamageProvider videoDamageProvider;
    private final boolean isVideoEnabled;
    /**
     * One thread runs both the timed runs and `triggerStatsFeedback`, so runs never overlap on the
     * window fields.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private ScheduledFuture<?> feedbackTask;
    /**
     * This starts at construction, so a call that never receives media is stopped by the first run
     * more than 25 s later.
     */
    private long lastActivityTime = System.currentTimeMillis();
    /**
     * The first run comes 3 s after `start()`. The band starts at 2, whose interval is 5 s, so the
     * interval stays at 3 s until the loss band first changes.
     */
    private long currentIntervalSeconds = 3;
    /**
     * Loss band of the last window: 0 above 20 %, 1 above 8 % up to 20 %, 2 at or below 8 %. A
     * boost is only suggested in band 2.
     */
    private int hysteresisState = 2;

    // Addressing fields for FEEDBACK messages
    String to;
    String from;
    String callid;
    /**
     * Baseline for audio counter deltas; null until the first successful snapshot.
     */
    private AudioPlayerManager.AudioStatsSnapshot lastAudioPlayerSnapshot;
    private long feedbackSequence = 0L;
    /**
     * Written by `suspendVideoFeedback` on any thread and read on the scheduler thread; 0 means no
     * suspension.
     */
    private volatile long videoFeedbackSuspendedUntilMs = 0L;

    /**
     * Holds audio player damage for one window as differences between two cumulative snapshots;
     * when `available` is false every count is 0 and should not be read as a clean window.
     */
    public static final class AudioDamageStats {
        public final boolean available;
        public final long plcFrames;
        public final long starveSilenceFrames;
        public final long dropOldestFrames;
        public final long dropNewFrames;
        public final long underruns;
        public final long shortWrites;
        public final long noSpaceWrites;
        public final long hardWriteErrors;
        public final long rebufferEvents;

        private AudioDamageStats(boolean available, long plcFrames, long starveSilenceFrames, long dropOldestFrames,
                                 long dropNewFrames, long underruns, long shortWrites, long noSpaceWrites,
                                 long hardWriteErrors, long rebufferEvents) {
            this.available = available;
            this.plcFrames = plcFrames;
            this.starveSilenceFrames = starveSilenceFrames;
            this.dropOldestFrames = dropOldestFrames;
            this.dropNewFrames = dropNewFrames;
            this.underruns = underruns;
            this.shortWrites = shortWrites;
            this.noSpaceWrites = noSpaceWrites;
            this.hardWriteErrors = hardWriteErrors;
            this.rebufferEvents = rebufferEvents;
        }

        // Counter difference; a counter that went backwards is treated as reset.
        private static long delta(long previous, long current) {
            if (current < 0) return 0L;
            if (previous < 0) previous = 0L;
            return current >= previous ? current - previous : current;
        }

        /**
         * With a null previous snapshot each delta is taken from 0, so the first window reports
         * the full cumulative counts.
         */
        public static AudioDamageStats fromDelta(AudioPlayerManager.AudioStatsSnapshot previous,
                                                 AudioPlayerManager.AudioStatsSnapshot current) {
            if (current == null) return unavailable();
            return new AudioDamageStats(
                    true,
                    delta(previous != null ? previous.plcWrittenFrames : 0L, current.plcWrittenFrames),
                    delta(previous != null ? previous.starveSilenceFrames : 0L, current.starveSilenceFrames),
                    delta(previous != null ? previous.droppedOldestFrames : 0L, current.droppedOldestFrames),
                    delta(previous != null ? previous.droppedNewFrames : 0L, current.droppedNewFrames),
                    delta(previous != null ? previous.underrunCount : 0L, current.underrunCount),
                    delta(previous != null ? previous.shortWrites : 0L, current.shortWrites),
                    delta(previous != null ? previous.noSpaceWrites : 0L, current.noSpaceWrites),
                    delta(previous != null ? previous.hardWriteErrors : 0L, current.hardWriteErrors),
                    delta(previous != null ? previous.rebufferEvents : 0L, current.rebufferEvents)
            );
        }

        public static AudioDamageStats unavailable() {
            return new AudioDamageStats(false, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Called on the scheduler thread before the message is sent; video is null when video is
     * disabled or not yet ready, and anything the listener throws is ignored.
     */
    public interface FeedbackWindowListener {
        void onFeedbackWindow(StatsMonitor.Stats audio, StatsMonitor.Stats video,
                              AudioDamageStats audioDamage, VideoDamageStats videoDamage);
    }

    private volatile FeedbackWindowListener feedbackWindowListener;
    private volatile boolean stopped = false;

    /**
     * Unlike audio, no delta is taken here: the provider must return counts for the window and
     * clear them itself.
     */
    public interface VideoDamageProvider {
        VideoDamageStats getAndResetVideoDamageStats();
    }

    /**
     * Video damage counters for one feedback window.
     */
    public static final class VideoDamageStats {
        public final boolean available;
        public final long softGaps;
        public final long hardGaps;
        public final long forcedGaps;
        public final long expiredPackets;
        public final long recoveredGaps;
        public final long reorderMaxWaitMs;
        public final long parserQueueDrops;
        public final long decoderFlushes;
        public final long decoderPendingDrops;
        public final long decoderRecoveryDrops;
        public final boolean keyframeRecoveryPending;

        /**
         * Builds the stats with `keyframeRecoveryPending` false.
         */
        public VideoDamageStats(boolean available, long softGaps, long hardGaps, long forcedGaps,
                                long expiredPackets, long recoveredGaps, long reorderMaxWaitMs,
                                long parserQueueDrops, long decoderFlushes,
                                long decoderPendingDrops, long decoderRecoveryDrops) {
            this(available, softGaps, hardGaps, forcedGaps, expiredPackets, recoveredGaps,
                    reorderMaxWaitMs, parserQueueDrops, decoderFlushes, decoderPendingDrops,
                    decoderRecoveryDrops, false);
        }

        public VideoDamageStats(boolean available, long softGaps, long hardGaps, long forcedGaps,
                                long expiredPackets, long recoveredGaps, long reorderMaxWaitMs,
                                long parserQueueDrops, long decoderFlushes,
                                long decoderPendingDrops, long decoderRecoveryDrops,
                                boolean keyframeRecoveryPending) {
            this.available = available;
            this.softGaps = softGaps;
            this.hardGaps = hardGaps;
            this.forcedGaps = forcedGaps;
            this.expiredPackets = expiredPackets;
            this.recoveredGaps = recoveredGaps;
            this.reorderMaxWaitMs = reorderMaxWaitMs;
            this.parserQueueDrops = parserQueueDrops;
            this.decoderFlushes = decoderFlushes;
            this.decoderPendingDrops = decoderPendingDrops;
            this.decoderRecoveryDrops = decoderRecoveryDrops;
            this.keyframeRecoveryPending = keyframeRecoveryPending;
        }

        public static VideoDamageStats unavailable() {
            return new VideoDamageStats(false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Without an audio player the audio damage is always unavailable, so `shouldSuggestBoost`
     * never returns true for this scheduler.
     */
    public AdaptiveFeedbackScheduler(StatsMonitor audioStats, StatsMonitor videoStats, boolean isVideoEnabled, String to, String from, String callid) {
        this(audioStats, videoStats, isVideoEnabled, null, null, to, from, callid);
    }

    public AdaptiveFeedbackScheduler(StatsMonitor audioStats, StatsMonitor videoStats, boolean isVideoEnabled, AudioPlayerManager audioPlayer, String to, String from, String callid) {
        this(audioStats, videoStats, isVideoEnabled, audioPlayer, null, to, from, callid);
    }

    public AdaptiveFeedbackScheduler(StatsMonitor audioStats, StatsMonitor videoStats, boolean isVideoEnabled, AudioPlayerManager audioPlayer, VideoDamageProvider videoDamageProvider, String to, String from, String callid) {
        this.audioStats = audioStats;
        this.videoStats = videoStats;
        this.audioPlayer = audioPlayer;
        this.videoDamageProvider = videoDamageProvider;
        this.isVideoEnabled = isVideoEnabled;
        this.to = to;
        this.from = from;
        this.callid = callid;
    }

    /**
     * The baseline only moves forward on a good snapshot. After a null snapshot or an exception,
     * the next good window's delta covers the skipped window too.
     */
    private AudioDamageStats getAudioDamageStats() {
        AudioPlayerManager player = audioPlayer;
        if (player == null) return AudioDamageStats.unavailable();

        try {
            AudioPlayerManager.AudioStatsSnapshot snapshot = player.getStatsSnapshot();
            if (snapshot == null) return AudioDamageStats.unavailable();

            AudioDamageStats stats = AudioDamageStats.fromDelta(lastAudioPlayerSnapshot, snapshot);
            lastAudioPlayerSnapshot = snapshot;
            return stats;
        } catch (Throwable ignored) {
            return AudioDamageStats.unavailable();
        }
    }

    /**
     * Any failure, or a null result, is reported as unavailable, which blocks a boost for a video
     * call.
     */
    private VideoDamageStats getVideoDamageStats() {
        VideoDamageProvider provider = videoDamageProvider;
        if (provider == null) return VideoDamageStats.unavailable();
        try {
            VideoDamageStats stats = provider.getAndResetVideoDamageStats();
            return stats != null ? stats : VideoDamageStats.unavailable();
        } catch (Throwable ignored) {
            return VideoDamageStats.unavailable();
        }
    }

    /**
     * Any nonzero counter fails, and so does unavailable or null input.
     */
    public static boolean isAudioCleanForBoost(AudioDamageStats damage) {
        return damage != null
                && damage.available
                && damage.plcFrames == 0L
                && damage.starveSilenceFrames == 0L
                && damage.dropOldestFrames == 0L
                && damage.dropNewFrames == 0L
                && damage.underruns == 0L
                && damage.shortWrites == 0L
                && damage.noSpaceWrites == 0L
                && damage.hardWriteErrors == 0L
                && damage.rebufferEvents == 0L;
    }

    /**
     * Up to 2 soft gaps are tolerated. Expired packets, recovered gaps and reorder wait are not
     * checked; every other drop, flush or pending keyframe recovery fails.
     */
    public static boolean isVideoCleanForBoost(VideoDamageStats damage) {
        return damage != null
                && damage.available
                && damage.softGaps <= 2L
                && damage.hardGaps == 0L
                && damage.forcedGaps == 0L
                && damage.parserQueueDrops == 0L
                && damage.decoderFlushes == 0L
                && damage.decoderPendingDrops == 0L
                && damage.decoderRecoveryDrops == 0L
                && !damage.keyframeRecoveryPending;
    }

    public static boolean shouldRequestKeyframe(VideoDamageStats damage) {
        // Keyframe requests are currently disabled.
        return false;
    }

    /**
     * Example: audio loss 0.5 % and video loss 1.2 % gives a maximum of 1.2, so no boost even when
     * both windows are clean. With video null, only audio is judged.
     */
    public static boolean shouldSuggestBoost(StatsMonitor.Stats audio,
                                             StatsMonitor.Stats video,
                                             AudioDamageStats audioDamage,
                                             VideoDamageStats videoDamage,
                                             boolean videoFlowReady,
                                             int hysteresisState) {
        // Strict clean-window only. Any invalid/unknown video for
        // video-enabled calls fails closed.
        if (!videoFlowReady || hysteresisState != 2 || audio == null || audioDamage == null || !audioDamage.available) {
            return false;
        }
        // Video present but damage unavailable, for example with no provider, means a video call
        // is never boosted.
        if (video != null && (videoDamage == null || !videoDamage.available)) {
            return false;
        }

        float maxLoss = audio.lossPercent;
        maxLoss = video != null ? Math.max(maxLoss, video.lossPercent) : maxLoss;
        return maxLoss < 1.0f
                && isAudioCleanForBoost(audioDamage)
                && (video == null || isVideoCleanForBoost(videoDamage));
    }

    /**
     * The stats are read with get-and-reset on every run, even one that sends nothing, so the next
     * window starts fresh and idle time is not carried over.
     */
    private void sendStatsFeedback() {
        if (stopped) return;

        long now = System.currentTimeMillis();
        StatsMonitor.Stats audio = audioStats.getAndResetStats();
        StatsMonitor.Stats video = (isVideoEnabled && videoStats != null) ? videoStats.getAndResetStats() : null;
        AudioDamageStats audioDamage = getAudioDamageStats();
        // With video disabled, the provider is not called and its counters keep building until it
        // is.
        VideoDamageStats videoDamage = isVideoEnabled ? getVideoDamageStats() : VideoDamageStats.unavailable();

        boolean audioFlowing = audio.kbps > 0;
        boolean videoFlowing = video != null && video.kbps > 0;
        boolean keyFrameRecovery = videoDamage.available && videoDamage.keyframeRecoveryPending;
        // The age is only read for video calls; the 0 here is never used, because `videoFlowReady`
        // is true whenever video is disabled.
        long firstVideoPacketAgeMs = (isVideoEnabled && videoStats != null) ? videoStats.millisSinceFirstPacket() : 0L;
        // Example: first video packet 8 s ago gives not ready; 12 s ago with kbps above 0 and no
        // active suspension gives ready.
        boolean videoFlowReady = !isVideoEnabled || (videoFlowing && firstVideoPacketAgeMs >= VIDEO_FLOW_GRACE_MS && now >= videoFeedbackSuspendedUntilMs);
        // Clearing these removes the video section from the message and gives the listener null,
        // while the already drained video window is discarded.
        if (!videoFlowReady) {
            video = null;
            videoDamage = VideoDamageStats.unavailable();
        }

        // `videoFlowing` was taken before video was cleared, so video arriving during its grace
        // period still counts as activity. A stop from here is final.
        if (!audioFlowing && !videoFlowing) {
            if (now - lastActivityTime > 25_000) stop();
            return;
        }

        lastActivityTime = now;
        float maxLoss = audio.lossPercent;
        if (video != null) maxLoss = Math.max(maxLoss, video.lossPercent);
        boolean requestKeyframe = shouldRequestKeyframe(videoDamage);
        // `hysteresisState` is the band from the previous window; this window's loss only moves it
        // after sending.
        boolean suggestBoost = shouldSuggestBoost(audio, video, audioDamage, videoDamage, videoFlowReady, hysteresisState);
        isAudioCleanForBoost(audioDamage);
        isVideoCleanForBoost(videoDamage);
        feedbackSequence++;
        // `stop()` may run on another thread during this run, so the flag is checked again between
        // steps to avoid sending after a stop.
        if (stopped) return;

        notifyFeedbackWindow(audio, video, audioDamage, videoDamage);
        if (stopped) return;

        sendBatchedFeedback(audio, video, audioDamage, videoDamage, suggestBoost, requestKeyframe, keyFrameRecovery);
        if (stopped) return;

        // Adjust the feedback interval by loss band.
        if (maxLoss > 20.0f && hysteresisState != 0) {
            hysteresisState = 0;
            updateInterval(2);
        } else if (maxLoss > 8.0f && maxLoss <= 20.0f && hysteresisState != 1) {
            hysteresisState = 1;
            updateInterval(3);
        } else if (maxLoss <= 8.0f && hysteresisState != 2) {
            hysteresisState = 2;
            updateInterval(5);
        }
    }

    /**
     * The listener is read once into a local so a concurrent `setFeedbackWindowListener` cannot
     * null it between the check and the call.
     */
    private void notifyFeedbackWindow(StatsMonitor.Stats audio, StatsMonitor.Stats video,
                                      AudioDamageStats audioDamage, VideoDamageStats videoDamage) {
        FeedbackWindowListener listener = feedbackWindowListener;
        if (listener == null) return;
        try {
            listener.onFeedbackWindow(audio, video, audioDamage, videoDamage);
        } catch (Throwable ignored) {
        }
    }

    /**
     * `suggest_boost` is always present as "1" or "0". Damage fields are only written when
     * `damage_metrics` is 1. Any JSON or send exception is swallowed, so that window's feedback is
     * lost.
     */
    private void sendBatchedFeedback(StatsMonitor.Stats audio,
                                     StatsMonitor.Stats video,
                                     AudioDamageStats audioDamage,
                                     VideoDamageStats videoDamage,
                                     boolean suggestBoost,
                                     boolean requestKeyframe,
                                     boolean keyFrameRecovery) {
        try {
            JSONObject message = new JSONObject();
            message.put("action", "FEEDBACK");
            message.put("to", to);
            message.put("from", from);
            message.put("callid", callid);

            if (requestKeyframe) {
                message.put("request_keyframe", "1");
                message.put("reason", keyFrameRecovery ? "receiver_keyframe_recovery" : "receiver_video_damage");
            }

            if (suggestBoost) {
                message.put("suggest_boost", "1");
            } else {
                message.put("suggest_boost", "0");
            }

            JSONObject audioJson = new JSONObject();
            audioJson.put("download_kbps", audio.kbps);
            audioJson.put("loss_percent", audio.lossPercent);
            audioJson.put("window_ms", audio.elapsedMs);
            audioJson.put("received_packets", audio.receivedPackets);
            audioJson.put("lost_packets", audio.lostPackets);
            audioJson.put("damage_metrics", audioDamage.available ? 1 : 0);
            if (audioDamage.available) {
                audioJson.put("plc_frames", audioDamage.plcFrames);
                audioJson.put("starve_silence_frames", audioDamage.starveSilenceFrames);
                audioJson.put("drop_oldest_frames", audioDamage.dropOldestFrames);
                audioJson.put("drop_new_frames", audioDamage.dropNewFrames);
                audioJson.put("underruns", audioDamage.underruns);
                audioJson.put("short_writes", audioDamage.shortWrites);
                audioJson.put("no_space_writes", audioDamage.noSpaceWrites);
                audioJson.put("hard_write_errors", audioDamage.hardWriteErrors);
                audioJson.put("rebuffer_events", audioDamage.rebufferEvents);
            }
            message.put("audio", audioJson);

            // Video is null here whenever it was not ready, so a video call sends audio only
            // during the grace period or a suspension.
            if (isVideoEnabled && video != null) {
                JSONObject v = new JSONObject();
                v.put("download_kbps", video.kbps);
                v.put("loss_percent", video.lossPercent);
                v.put("window_ms", video.elapsedMs);
                v.put("received_packets", video.receivedPackets);
                v.put("lost_packets", video.lostPackets);
                v.put("damage_metrics", videoDamage.available ? 1 : 0);
                if (videoDamage.available) {
                    v.put("soft_gaps", videoDamage.softGaps);
                    v.put("hard_gaps", videoDamage.hardGaps);
                    v.put("forced_gaps", videoDamage.forcedGaps);
                    v.put("expired_packets", videoDamage.expiredPackets);
                    v.put("recovered_gaps", videoDamage.recoveredGaps);
                    v.put("reorder_max_wait_ms", videoDamage.reorderMaxWaitMs);
                    v.put("parser_queue_drops", videoDamage.parserQueueDrops);
                    v.put("decoder_flushes", videoDamage.decoderFlushes);
                    v.put("decoder_pending_drops", videoDamage.decoderPendingDrops);
                    v.put("decoder_recovery_drops", videoDamage.decoderRecoveryDrops);
                    v.put("keyframe_recovery_pending", videoDamage.keyframeRecoveryPending ? 1 : 0);
                }
                message.put("video", v);
            }

            // With no signalling client instance, the message is dropped and the window's stats
            // are not kept.
            if (SignallingClient.getInstance() != null) {
                SignallingClient.getInstance().sendMessage(message.toString());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rescheduling restarts the timer, so the next run comes one full new interval after this one.
     */
    private void updateInterval(long newIntervalSeconds) {
        if (newIntervalSeconds == currentIntervalSeconds) return;
        currentIntervalSeconds = newIntervalSeconds;
        scheduleTask(currentIntervalSeconds);
    }

    /**
     * `cancel(false)` matters because this is usually called from inside the running task;
     * interrupting it would cut off the current run. After `stop()`, scheduling is skipped, or
     * rejected by the shut-down executor and ignored.
     */
    private void scheduleTask(long intervalSeconds) {
        try {
            if (stopped) return;
            if (feedbackTask != null) feedbackTask.cancel(false);
            feedbackTask = scheduler.scheduleWithFixedDelay(this::sendStatsFeedback, intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    public void setFeedbackWindowListener(FeedbackWindowListener listener) {
        feedbackWindowListener = listener;
    }

    /**
     * Calling this again cancels the current timer and starts a new one; after `stop()` it does
     * nothing.
     */
    public void start() {
        scheduleTask(currentIntervalSeconds);
    }


    /**
     * This hands the run to the scheduler thread that owns the window state, so it never
     * overlaps a scheduled run.
     */
    public static void triggerStatsFeedback(AdaptiveFeedbackScheduler scheduler) {
        try {
            scheduler.scheduler.execute(scheduler::sendStatsFeedback);
        } catch (Exception ignored) {
        }
    }

    /**
     * `shutdownNow` also drops queued triggered runs. When called from the idle check, it runs on
     * the scheduler thread itself.
     */
    public void stop() {
        try {
            stopped = true;
            if (feedbackTask != null) feedbackTask.cancel(true);
            scheduler.shutdownNow();
        } catch (Exception ignored) {
        }
    }

    /**
     * Suspends video feedback for the given duration and resets the video
     * receive statistics.
     */
    public void suspendVideoFeedback(String reason, long durationMs) {
        if (!isVideoEnabled) return;
        long now = System.currentTimeMillis();
        long until = now + Math.max(0L, durationMs);
        videoFeedbackSuspendedUntilMs = Math.max(videoFeedbackSuspendedUntilMs, until);
        try {
            if (videoStats != null) videoStats.reset();
        } catch (Throwable ignored) {
        }
    }
}
