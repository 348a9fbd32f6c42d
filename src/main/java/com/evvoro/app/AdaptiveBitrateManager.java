/*
 * Turns periodic remote feedback into Opus and MediaCodec bitrate changes. updateAudioFeedback and
 * updateVideoFeedback each sanitize one report, store its loss and playout or decoder counters,
 * derive a per-second damage score, and then step a target along a fixed kbps ladder. Audio moves
 * only after runs of consecutive good or bad windows; video also passes warm-up, sustained-loss,
 * cooldown and grace checks. The targets live in targetAudioKbps and lastvideokbps, while
 * lastAudioBps and lastAppliedVideoBps remember what the encoder last accepted, so
 * attachAudioEncoder and attachVideoCodec can push the remembered rate into a replacement
 * instance. Feedback-driven video adaptation stays idle until notifyVideoStarted has been called
 * and the warm-up has passed.
 */
package com.evvoro.app;

import android.media.MediaCodec;
import android.os.Bundle;

/**
 * Adapts the Opus audio bitrate and the MediaCodec video bitrate from remote feedback
 * (loss percentage, measured throughput and playout/decoder damage counters).
 */
public class AdaptiveBitrateManager {
    private static final String TAG = "abr_probe";

    /**
     * Volatile so that a codec or encoder swapped in by an attach method on one thread is seen by
     * the feedback thread. The setters copy these fields into locals first, so the null check and
     * the call always act on the same instance.
     */
    private volatile MediaCodec videoCodec;
    private volatile long opusEncoderHandle;
    private volatile NativeOpus opus;
    /**
     * Rungs used by nextLowerAudioKbps and nextHigherAudioKbps; the first and last entries are
     * also the clamp bounds. Both modes currently share the same rungs, so for example 24 steps
     * down to 16 and up to 32 in either mode.
     */
    private static final int[] AUDIO_VIDEO_LADDER_KBPS = {8, 12, 16, 24, 32, 48, 64};
    private static final int[] AUDIO_ONLY_LADDER_KBPS = {8, 12, 16, 24, 32, 48, 64};
    /**
     * The audio-video default of 64 lies above the audio-video pressure baseline of 32, so a call
     * at its default already gets the stricter "from boost" downgrade thresholds.
     */
    private static final int AUDIO_VIDEO_DEFAULT_KBPS = 64;
    private static final int AUDIO_ONLY_DEFAULT_KBPS = 32;
    /**
     * Reference rung for picking audio thresholds in audio-video mode; audio-only mode uses its
     * own default of 32 instead.
     */
    private static final int AUDIO_VIDEO_PRESSURE_BASELINE_KBPS = 32;
    private static final int MIN_AUDIO_KBPS = 8;
    /**
     * Four consecutive windows are needed for both normal downgrades and every upgrade. Severe
     * loss with damage needs two, and a one-cycle downgrade needs one.
     */
    private static final int AUDIO_FEEDBACK_WINDOWS_REQUIRED = 4;
    private static final int AUDIO_SEVERE_FEEDBACK_WINDOWS_REQUIRED = 2;
    private static final int AUDIO_CLEAR_PRESSURE_FEEDBACK_WINDOWS_REQUIRED = 1;
    /**
     * Also fixes the video clamp range: MIN_VIDEO_KBPS and MAX_VIDEO_KBPS equal the first and last
     * rungs, and the 1200 fallback is a rung.
     */
    private static final int[] VIDEO_BITRATE_LADDER_KBPS = {128, 256, 384, 512, 768, 900, 1200, 1536, 2048};
    /**
     * Loss of 2% or less counts as clear and 10% or more as bad. Anything between is neither, so
     * the rate holds and the sustained-loss timer is kept.
     */
    private static final float VIDEO_LOSS_CLEAR_THRESHOLD_PERCENT = 2.0f;
    private static final float VIDEO_LOSS_DOWNGRADE_THRESHOLD_PERCENT = 10.0f;
    private static final float VIDEO_LOSS_SEVERE_THRESHOLD_PERCENT = 20.0f;
    /**
     * Non-severe pressure must last this long, measured from videoLossStartedAtMs, before a
     * downgrade is allowed.
     */
    private static final long VIDEO_LOSS_SUSTAINED_MS = 4000L;
    /**
     * Up to two soft gaps per window still count as clear video.
     */
    private static final long VIDEO_SOFT_GAPS_CLEAR_MAX = 2L;
    /**
     * Used as the divisor when a report carries no positive window length, so the per-second score
     * never divides by zero.
     */
    private static final long VIDEO_DAMAGE_WINDOW_FALLBACK_MS = 3000L;
    /**
     * The remote throughput must reach 90% of the applied rate before an upgrade. At 1200 kbps
     * that is round(1080.0) = 1080 kbps.
     */
    private static final float VIDEO_UPGRADE_OBSERVED_THROUGHPUT_FLOOR_RATIO = 0.90f;
    /**
     * Minimum spacing between two video downgrades, and between two upgrades.
     */
    private static final long VIDEO_DOWNGRADE_COOLDOWN_MS = 6000L;
    private static final long VIDEO_UPGRADE_COOLDOWN_MS = 10000L;
    /**
     * Feedback-driven video changes are ignored for this long after videoStartTimeMs.
     */
    private static final long VIDEO_ADAPT_WARMUP_MS = 10000L;
    // let pressure clear before judging higher video bitrate.
    private static final long VIDEO_UPGRADE_AFTER_DOWNGRADE_GRACE_MS = 10000L;
    /**
     * Per-second video damage rates: 2.5 or more, together with decoder or parser damage, counts
     * as hard damage. 8.0 or more counts as severe. 0.5 or less is one of the clear conditions.
     */
    private static final float VIDEO_DAMAGE_DOWNGRADE_SCORE_PER_SEC = 2.5f;
    private static final float VIDEO_DAMAGE_SEVERE_SCORE_PER_SEC = 8.0f;
    private static final float VIDEO_DAMAGE_CLEAR_SCORE_PER_SEC = 0.5f;
    /**
     * Without damage metrics, a single window at 20% loss steps audio down. With metrics, 10% loss
     * plus a damage rate at the current threshold is enough.
     */
    private static final float AUDIO_ONE_CYCLE_RAW_LOSS_PERCENT = 20.0f;
    private static final float AUDIO_ONE_CYCLE_LOSS_WITH_DAMAGE_PERCENT = 10.0f;
    /**
     * Damage-rate thresholds chosen by where the current audio rung sits relative to the pressure
     * baseline: above it 8, at it 10, below it 12. Lower rates therefore need more damage before
     * stepping further down.
     */
    private static final float AUDIO_DAMAGE_DOWNGRADE_AT_DEFAULT_SCORE_PER_SEC = 10.0f;
    private static final float AUDIO_DAMAGE_DOWNGRADE_BELOW_DEFAULT_SCORE_PER_SEC = 12.0f;
    private static final float AUDIO_DAMAGE_DOWNGRADE_FROM_BOOST_SCORE_PER_SEC = 8.0f;
    /**
     * Matching loss thresholds: above the baseline 8%, at it 12%, below it 18%.
     */
    private static final float AUDIO_LOSS_DOWNGRADE_AT_DEFAULT_PERCENT = 12.0f;
    private static final float AUDIO_LOSS_DOWNGRADE_BELOW_DEFAULT_PERCENT = 18.0f;
    private static final float AUDIO_LOSS_DOWNGRADE_FROM_BOOST_PERCENT = 8.0f;
    /**
     * At 35% loss or more, together with enough damage, two bad windows are enough.
     */
    private static final float AUDIO_SEVERE_LOSS_PERCENT = 35.0f;
    private static final long AUDIO_DAMAGE_WINDOW_FALLBACK_MS = 3000L;
    /**
     * Audio loss of 2% or less counts as a recoverable window.
     */
    private static final float AUDIO_LOSS_RECOVER_PERCENT = 2.0f;
    /**
     * Request codes passed as the parameter selector to NativeOpus.setEncoderParam.
     */
    private static final int OPUS_SET_BITRATE = 4002;
    private static final int OPUS_SET_FEC = 4012;
    private static final int OPUS_SET_LOSS_PERC = 4014;
    private static final int OPUS_SET_VBR_CONSTRAINT = 4020;
    /**
     * Number of consecutive clean video windows, counted in maybeUpgradeVideoKbps, needed before
     * one rung up.
     */
    private static final int VIDEO_GOOD_WINDOWS_REQUIRED_FOR_UPGRADE = 5;

    /**
     * Upper bound applied to the feedback-driven video rate. At 2048 it matches MAX_VIDEO_KBPS.
     */
    private int uploadKbps = 2048;
    // Latest remote-download estimate (from remote reports) used for stability checks.
    // Kept separately so we can require a minimum usable downlink before upgrading video bitrate.
    private int remoteVideoKbps = 1200;
    private int remoteAudioKbps = 64;
    /**
     * Latest sanitized video loss, always between 0 and 100.
     */
    private float videoLossPercent = 0.0f;
    private volatile float audioLossPercent = 0.0f;
    /**
     * Bitrate in bps the encoder last accepted. 0 means nothing is confirmed, which disables the
     * tolerance skip so the next value is always sent.
     */
    private int lastAudioBps = 0;
    /**
     * Holds bits per second, not kbps. It is the current video target and is updated even when the
     * codec is absent or the change is skipped; currentVideoKbps divides it by 1000.
     */
    private int lastvideokbps = 1200 * 1000;
    /**
     * Last bps value that MediaCodec.setParameters accepted without throwing. 0 forces the next
     * setVideoBitrate to push.
     */
    private int lastAppliedVideoBps = 1200 * 1000;
    /**
     * Audio target in kbps, always kept inside the mode's ladder range by clampAudioKbpsForMode
     * before use.
     */
    private volatile int targetAudioKbps = AUDIO_VIDEO_DEFAULT_KBPS;
    /**
     * Consecutive bad and good audio windows. Each branch of updateAudioBitrateForWindow resets
     * the other counter, so the streaks must be unbroken.
     */
    private volatile int audioBadFeedbackWindows = 0;
    private volatile int audioGoodFeedbackWindows = 0;
    /**
     * Snapshot of the latest audio report, replaced whole on each call. Negative counters are
     * stored as 0.
     */
    private volatile boolean audioDamageMetricsAvailable = false;
    private volatile long audioFeedbackWindowMs = 0L;
    private volatile long audioPlcFrames = 0L;
    private volatile long audioStarveSilenceFrames = 0L;
    private volatile long audioDropOldestFrames = 0L;
    private volatile long audioDropNewFrames = 0L;
    private volatile long audioUnderruns = 0L;
    private volatile long audioShortWrites = 0L;
    private volatile long audioNoSpaceWrites = 0L;
    private volatile long audioHardWriteErrors = 0L;
    private volatile long audioRebufferEvents = 0L;
    /**
     * Weighted sum from computeAudioDamageScore, normalized per second below. Both stay 0 when the
     * report has no damage metrics.
     */
    private volatile long audioDamageScore = 0L;
    private volatile float audioDamageScorePerSec = 0f;
    /**
     * Encoder option values last accepted. -1 never equals a value that is sent, so the first
     * applyAudioLossProtection after construction or a reset always sends all three.
     */
    private volatile int lastAudioFecEnabled = -1;
    private volatile int lastAudioFecLossPerc = -1;
    private volatile int lastAudioVbrConstraint = -1;
    /**
     * Snapshot of the latest video report, replaced whole on each updateVideoFeedback.
     */
    private volatile boolean videoDamageMetricsAvailable = false;
    private volatile long videoFeedbackWindowMs = 0L;
    private volatile long videoSoftGaps = 0L;
    private volatile long videoHardGaps = 0L;
    private volatile long videoForcedGaps = 0L;
    private volatile long videoExpiredPackets = 0L;
    private volatile long videoRecoveredGaps = 0L;
    private volatile long videoReorderMaxWaitMs = 0L;
    private volatile long videoParserQueueDrops = 0L;
    private volatile long videoDecoderFlushes = 0L;
    private volatile long videoDecoderPendingDrops = 0L;
    private volatile long videoDecoderRecoveryDrops = 0L;
    private volatile long videoDamageScore = 0L;
    private volatile float videoDamageScorePerSec = 0f;

    /**
     * 0 until notifyVideoStarted runs; until then updateVideoBitrateForFeedback does nothing.
     */
    private volatile long videoStartTimeMs = 0L;
    /**
     * Wall-clock deadlines. Each only grows, because the setters take the max with the current
     * value.
     */
    private volatile long videoAdaptSuspendedUntilMs = 0L;
    private volatile long conservativeVideoUntilMs = 0L;
    /**
     * Start of the current video pressure episode; 0 means none. A downgrade sets it to the
     * downgrade time, so the next non-severe step needs another full sustained period.
     */
    private long videoLossStartedAtMs = 0L;
    private long lastVideoDowngradeAtMs = 0L;
    private long lastVideoUpgradeAtMs = 0L;
    /**
     * Consecutive clean windows toward the next video upgrade. Every non-clean outcome sets it
     * back to 0.
     */
    private int videoGoodFeedbackWindows = 0;
    private CallMode callMode = CallMode.AUDIO_VIDEO;

    /**
     * Selects the audio ladder, default and pressure baseline. AUDIO_ONLY also stops every video
     * bitrate path except attachVideoCodec.
     */
    public enum CallMode {
        AUDIO_ONLY,
        AUDIO_VIDEO
    }


    /**
     * Any argument may be null or 0. The setters check both at each call, so the encoder or codec
     * can be supplied later through the attach methods.
     */
    public AdaptiveBitrateManager(MediaCodec videoCodec, long opusEncoderHandle, NativeOpus opus) {
        this.videoCodec = videoCodec;
        this.opusEncoderHandle = opusEncoderHandle;
        this.opus = opus;
    }

    /**
     * Makes the stored target take effect on a new codec. Example: target 900000 already applied,
     * new codec attached, applied reset to 0, 0 differs from 900000, so setVideoBitrate(900000)
     * pushes it because the skip test needs a positive applied value. Re-attaching the same
     * instance pushes only when the last push did not take. A null codec just clears the
     * reference.
     */
    public void attachVideoCodec(MediaCodec newCodec, String reason) {
        MediaCodec old = this.videoCodec;
        boolean changed = (newCodec != null && old != newCodec);
        this.videoCodec = newCodec;

        // When codec instance changes, force reapply even if bitrate numbers are unchanged.
        if (changed) {
            // Zero makes shouldSkipVideoBitrateForTolerance return false, so the push below cannot
            // be skipped even when the numbers match.
            lastAppliedVideoBps = 0;
        }

        // On attach/resume, immediately reapply our current estimate + push into the fresh codec.
        int desired = lastvideokbps;
        int lastApplied = lastAppliedVideoBps;
        // With a null codec there is nothing to push to, and setVideoBitrate would only rewrite
        // the target.
        if (newCodec != null && lastApplied != desired) {
            setVideoBitrate(desired);
        }
    }


    /**
     * An instance counts as changed when either the handle or the wrapper differs. The target is
     * clamped to the current mode's ladder and then pushed along with the loss-protection options.
     * Re-attaching an identical pair keeps lastAudioBps, so a bitrate within 5% of it is not
     * re-sent.
     */
    public void attachAudioEncoder(
            long nativeEncoderHandle,
            NativeOpus nativeOpus,
            String reason
    ) {
        long oldHandle = this.opusEncoderHandle;
        NativeOpus oldNativeOpus = this.opus;

        boolean encoderInstanceChanged =
                oldHandle != nativeEncoderHandle
                        || oldNativeOpus != nativeOpus;

        this.opusEncoderHandle = nativeEncoderHandle;
        this.opus = nativeOpus;

        if (encoderInstanceChanged) {
            // Reset only after a true encoder replacement.
            lastAudioBps = 0;
            // Clearing lastAudioBps disables the 5% skip, and -1 differs from the 0 values
            // applyAudioLossProtection sends, so the fresh encoder receives every setting.
            lastAudioFecEnabled = -1;
            lastAudioFecLossPerc = -1;
            lastAudioVbrConstraint = -1;
        }

        targetAudioKbps = clampAudioKbpsForMode(
                targetAudioKbps,
                callMode
        );

        setOpusBitrate(targetAudioKbps * 1000);
        applyAudioLossProtection(
                audioLossPercent,
                "attach_audio_encoder"
        );
    }

    /**
     * Each option is sent only when its cached value differs, and the cache changes only after a
     * non-negative return. A rejected or throwing call is therefore retried on the next
     * invocation. Exceptions are swallowed, and nothing is sent when no valid call is reported or
     * the encoder is missing.
     */
    private void applyAudioLossProtection(float lossPercent, String reason) {
        // Keeps in-band FEC, the packet-loss hint and the VBR constraint switched off on the encoder.
        try {
            if (!MyApplication.hasValidRunningCall()) {
                return;
            }

            // Locals so that a concurrent attachAudioEncoder cannot change the instance between
            // the null check and the calls.
            NativeOpus localOpus = opus;
            long localOpusEncoderHandle = opusEncoderHandle;
            if (localOpus == null || localOpusEncoderHandle == 0L) {
                return;
            }

            int fecEnabled = 0;
            int fecLossPerc = 0;
            int vbrConstraint = 0;

            if (lastAudioFecEnabled != fecEnabled) {
                int rc = localOpus.setEncoderParam(localOpusEncoderHandle, OPUS_SET_FEC, fecEnabled);
                if (rc >= 0) {
                    lastAudioFecEnabled = fecEnabled;
                }
            }

            if (lastAudioFecLossPerc != fecLossPerc) {
                int rc = localOpus.setEncoderParam(localOpusEncoderHandle, OPUS_SET_LOSS_PERC, fecLossPerc);
                if (rc >= 0) {
                    lastAudioFecLossPerc = fecLossPerc;
                }
            }

            if (lastAudioVbrConstraint != vbrConstraint) {
                int rc = localOpus.setEncoderParam(localOpusEncoderHandle, OPUS_SET_VBR_CONSTRAINT, vbrConstraint);
                if (rc >= 0) {
                    lastAudioVbrConstraint = vbrConstraint;
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Loss-only variant: damage metrics are marked unavailable, so video pressure depends on loss
     * alone and both damage scores are stored as 0.
     */
    public void updateVideoFeedback(int remoteDownloadKbps, float remoteLossPercent) {
        updateVideoFeedback(remoteDownloadKbps, remoteLossPercent, false,
                0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
    }

    /**
     * Stores the report before deciding, because every pressure check reads these fields rather
     * than the arguments. Example: hardGaps 1, decoderFlushes 1, windowMs 2000 gives a score of 8
     * + 12 = 20 and a rate of 20 * 1000 / 2000 = 10.0 per second, which is severe.
     */
    public void updateVideoFeedback(
            int remoteDownloadKbps,
            float remoteLossPercent,
            boolean damageMetricsAvailable,
            long windowMs,
            long softGaps,
            long hardGaps,
            long forcedGaps,
            long expiredPackets,
            long recoveredGaps,
            long reorderMaxWaitMs,
            long parserQueueDrops,
            long decoderFlushes,
            long decoderPendingDrops,
            long decoderRecoveryDrops
    ) {
        int sanitizedRemoteVideoKbps = sanitizeDownloadKbps(remoteDownloadKbps);
        float sanitizedVideoLossPercent = sanitizeLossPercent(remoteLossPercent);
        remoteVideoKbps = sanitizedRemoteVideoKbps;
        videoLossPercent = sanitizedVideoLossPercent;
        videoDamageMetricsAvailable = damageMetricsAvailable;
        // A negative or zero window becomes 0 and falls back to the 3000 ms divisor.
        videoFeedbackWindowMs = Math.max(0L, windowMs);
        videoSoftGaps = nonNegative(softGaps);
        videoHardGaps = nonNegative(hardGaps);
        videoForcedGaps = nonNegative(forcedGaps);
        videoExpiredPackets = nonNegative(expiredPackets);
        videoRecoveredGaps = nonNegative(recoveredGaps);
        videoReorderMaxWaitMs = nonNegative(reorderMaxWaitMs);
        videoParserQueueDrops = nonNegative(parserQueueDrops);
        videoDecoderFlushes = nonNegative(decoderFlushes);
        videoDecoderPendingDrops = nonNegative(decoderPendingDrops);
        videoDecoderRecoveryDrops = nonNegative(decoderRecoveryDrops);
        videoDamageScore = damageMetricsAvailable
                ? computeVideoDamageScore(videoSoftGaps, videoHardGaps, videoForcedGaps, videoExpiredPackets,
                videoParserQueueDrops, videoDecoderFlushes, videoDecoderPendingDrops, videoDecoderRecoveryDrops)
                : 0L;
        videoDamageScorePerSec = damageMetricsAvailable
                ? computeVideoDamageScorePerSec(videoDamageScore, videoFeedbackWindowMs)
                : 0f;

        // Must run last, since the decision reads everything stored above.
        updateVideoBitrateForFeedback();
    }

    /**
     * Caps video right away when the call has video. It extends but never shortens the hold, and a
     * non-positive duration means 30 s. It also restarts the loss timer and the upgrade streak.
     * Example: 1200 kbps becomes 900 kbps, the next rung down; 512 kbps or less is kept. The
     * remote estimate is also lowered to the new target, so the throughput check compares against
     * at most this rate.
     */
    public void enterConservativeVideoMode(String reason, long durationMs) {
        if (getCallMode() != CallMode.AUDIO_VIDEO) {
            return;
        }
        long now = System.currentTimeMillis();
        long until = now + (durationMs > 0L ? durationMs : DEFAULT_CONSERVATIVE_VIDEO_HOLD_MS);
        conservativeVideoUntilMs = Math.max(conservativeVideoUntilMs, until);
        videoLossStartedAtMs = 0L;
        videoGoodFeedbackWindows = 0;
        int seatbeltTargetKbps = conservativeSeatbeltTargetKbps(currentVideoKbps());
        remoteVideoKbps = Math.min(remoteVideoKbps, seatbeltTargetKbps);
        setVideoBitrate(seatbeltTargetKbps * 1000);
    }

    /**
     * Uses the current wall clock; true while the deadline is still ahead.
     */
    public boolean isConservativeVideoModeActive() {
        return isConservativeVideoModeActiveAt(System.currentTimeMillis());
    }

    /**
     * A null mode means audio-video. Switching mode resets the audio target to that mode's
     * default, for example 24 in audio-video becomes 32 in audio-only. Keeping the mode only
     * clamps the target. Both window counters are cleared, and nothing happens when the mode and
     * the already-clamped target are unchanged.
     */
    public void setCallMode(CallMode mode) {
        if (mode == null) {
            mode = CallMode.AUDIO_VIDEO;
        }
        CallMode previous = callMode;
        callMode = mode;
        int previousTargetAudioKbps = targetAudioKbps;
        int defaultKbps = defaultAudioKbpsForMode(mode);
        int normalizedTarget = clampAudioKbpsForMode(previousTargetAudioKbps, mode);
        // Early exit so a repeated setCallMode neither clears the window streaks nor re-sends
        // encoder settings.
        if (previous == mode && previousTargetAudioKbps == normalizedTarget) return;
        targetAudioKbps = previous == mode
                ? normalizedTarget
                : defaultKbps;
        audioGoodFeedbackWindows = 0;
        audioBadFeedbackWindows = 0;
        setOpusBitrate(targetAudioKbps * 1000);
        applyAudioLossProtection(
                audioLossPercent,
                "call_mode"
        );
    }

    /**
     * Loss-only variant: with damage metrics marked unavailable, audio decisions rest on loss
     * thresholds alone.
     */
    public void updateAudioFeedback(int remoteUploadKbps, float remoteLossPercent) {
        updateAudioFeedback(remoteUploadKbps, remoteLossPercent,
                false, 0L,
                0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
    }

    /**
     * Each call counts as one feedback window. The damage rate is stored before
     * updateAudioBitrateForWindow runs, because that method reads it. Example: 5 PLC frames and 1
     * underrun over 1000 ms score 5 / 2 = 2 (integer division) plus 8, which is 10.0 per second.
     * That meets the 10.0 threshold at the 32 kbps baseline.
     */
    public void updateAudioFeedback(
            int remoteUploadKbps,
            float remoteLossPercent,
            boolean damageMetricsAvailable,
            long windowMs,
            long plcFrames,
            long starveSilenceFrames,
            long dropOldestFrames,
            long dropNewFrames,
            long underruns,
            long shortWrites,
            long noSpaceWrites,
            long hardWriteErrors,
            long rebufferEvents
    ) {
        // The upload figure goes through the same non-negative clamp as download figures.
        int sanitizedRemoteAudioKbps = sanitizeDownloadKbps(remoteUploadKbps);
        float sanitizedAudioLossPercent = sanitizeLossPercent(remoteLossPercent);
        remoteAudioKbps = sanitizedRemoteAudioKbps;
        audioLossPercent = sanitizedAudioLossPercent;
        audioDamageMetricsAvailable = damageMetricsAvailable;
        audioFeedbackWindowMs = Math.max(0L, windowMs);
        audioPlcFrames = nonNegative(plcFrames);
        audioStarveSilenceFrames = nonNegative(starveSilenceFrames);
        audioDropOldestFrames = nonNegative(dropOldestFrames);
        audioDropNewFrames = nonNegative(dropNewFrames);
        audioUnderruns = nonNegative(underruns);
        audioShortWrites = nonNegative(shortWrites);
        audioNoSpaceWrites = nonNegative(noSpaceWrites);
        audioHardWriteErrors = nonNegative(hardWriteErrors);
        audioRebufferEvents = nonNegative(rebufferEvents);
        audioDamageScore = damageMetricsAvailable
                ? computeAudioDamageScore(audioPlcFrames, audioStarveSilenceFrames, audioDropOldestFrames,
                audioDropNewFrames, audioUnderruns, audioShortWrites, audioNoSpaceWrites,
                audioHardWriteErrors, audioRebufferEvents)
                : 0L;
        audioDamageScorePerSec = damageMetricsAvailable
                ? computeAudioDamageScorePerSec(audioDamageScore, audioFeedbackWindowMs)
                : 0f;
        // The window result is in kbps, and the encoder takes bps.
        setOpusBitrate(updateAudioBitrateForWindow(sanitizedAudioLossPercent, "feedback", false) * 1000);
        applyAudioLossProtection(
                sanitizedAudioLossPercent,
                "feedback"
        );
    }

    /**
     * External hint. Audio always counts one good window regardless of loss. Video moves up only
     * when the call has video, adaptation is not suspended, conservative mode is off, pressure is
     * clear and the remote throughput covers 90% of the current rate. Each failed video gate
     * except the first three also breaks the clean-window streak.
     */
    public void increaseBitratesIfPossible() {
        if (!MyApplication.hasValidRunningCall()) {
            return;
        }
        // Loss 0 and allowUpgradeSignal true take the recovery branch, so four such hints raise
        // audio one rung.
        setOpusBitrate(updateAudioBitrateForWindow(0.0f, "suggest_boost", true) * 1000);
        applyAudioLossProtection(
                0.0f,
                "suggest_boost"
        );

        if (getCallMode() != CallMode.AUDIO_VIDEO) {
            return;
        }

        if (isVideoAdaptationSuspended("suggest_boost")) {
            return;
        }

        if (isConservativeVideoModeActive("suggest_boost")) {
            return;
        }

        // Clearing the streak means the 5-window upgrade count must restart from clean windows.
        if (isVideoPressureBad()) {
            videoGoodFeedbackWindows = 0;
            return;
        }

        if (!isVideoUpgradeWindowGood()) {
            videoGoodFeedbackWindows = 0;
            return;
        }

        int curKbps = currentVideoKbps();
        if (!hasEnoughObservedVideoThroughputForUpgrade(curKbps)) {
            videoGoodFeedbackWindows = 0;
            int floor = minObservedVideoKbpsForUpgrade(curKbps);
            return;
        }

        // Often returns the current rate while windows accumulate or cooldowns run.
        // setVideoBitrate then skips it as within tolerance.
        int newVideoKbps = maybeUpgradeVideoKbps(System.currentTimeMillis(), curKbps, "suggest_boost");

        setVideoBitrate(newVideoKbps * 1000);
    }

    /**
     * Pushes an audio bitrate unless it is within 5% of the last accepted value. Example: last
     * 32000, tolerance 1600; a target of 32000 is skipped, while 24000 differs by 8000 and is
     * sent. With lastAudioBps at 0, every value is sent.
     */
    private void setOpusBitrate(int bps) {
        try {
            if (!MyApplication.hasValidRunningCall()) {
                return;
            }
            NativeOpus localOpus = opus;
            long localOpusEncoderHandle = opusEncoderHandle;
            if (localOpus == null || localOpusEncoderHandle == 0L) {
                return;
            }
            // lastAudioBps is set only after the encoder accepts the value (rc >= 0), so a rejected
            // or thrown call is retried on the next feedback.
            int currentBps = lastAudioBps;
            int tolerance = audioBitrateToleranceBps(currentBps);
            if (shouldSkipAudioBitrateForTolerance(currentBps, bps)) {
                return;
            }
            int rc = localOpus.setEncoderParam(localOpusEncoderHandle, OPUS_SET_BITRATE, bps);
            if (rc < 0) {
                return;
            }
            lastAudioBps = bps;
        } catch (Exception ignored) {
            // Defensive: ignore encoder issues (rate change will apply on next suggestion)
        }
    }

    /**
     * The target is recorded in lastvideokbps before the call and codec checks, so
     * currentVideoKbps reflects it even if it never reaches a codec, and attachVideoCodec can
     * apply it later. lastAppliedVideoBps changes only when setParameters returns normally, so a
     * throw leaves the two differing and the next attach retries.
     */
    private void setVideoBitrate(int bps) {
        try {
            if (shouldSkipVideoBitrateForTolerance(lastvideokbps, bps, lastAppliedVideoBps)) {
                // A small drift is recorded but not pushed. For example, 1200000 to 1230000 is
                // within the 60000 tolerance while the applied value is 1200000.
                lastvideokbps = bps;
                return;
            }
            lastvideokbps = bps;
            if (!MyApplication.hasValidRunningCall()) {
                return;
            }
            MediaCodec localVideoCodec = videoCodec;
            if (localVideoCodec == null) {
                return;
            }
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
            localVideoCodec.setParameters(params);
            lastAppliedVideoBps = bps;
        } catch (Exception e) {
            // Defensive: ignore encoder issues (rate change will apply on next suggestion)
        }
    }

    /**
     * 5% of the current rate, truncated to an int, for example 64000 gives 3200. Non-positive
     * input gives 0.
     */
    private static int audioBitrateToleranceBps(int bps) {
        if (bps > 0) {
            return (int) (bps * 0.05);
        }
        return 0;
    }

    private static int videoBitrateToleranceBps(int bps) {
        if (bps > 0) {
            return (int) (bps * 0.05);
        }
        return 0;
    }

    /**
     * Never skips while nothing has been accepted (currentBps 0 or less). Example: current 64000,
     * target 61000, difference 3000, which is within 3200, so the call is skipped.
     */
    public static boolean shouldSkipAudioBitrateForTolerance(int currentBps, int targetBps) {
        int tolerance = audioBitrateToleranceBps(currentBps);
        return currentBps > 0 && Math.abs(currentBps - targetBps) <= tolerance;
    }

    /**
     * Skips only when the target is close to both the recorded target and the applied value. The
     * tolerance comes from the recorded target. A zero applied value, as after a codec swap,
     * always pushes.
     */
    public static boolean shouldSkipVideoBitrateForTolerance(int currentBps, int targetBps, int lastAppliedBps) {
        int tolerance = videoBitrateToleranceBps(currentBps);
        return currentBps > 0 && lastAppliedBps > 0
                && Math.abs(currentBps - targetBps) <= tolerance
                && Math.abs(lastAppliedBps - targetBps) <= tolerance;
    }

    /**
     * With metrics, any hard playout damage blocks recovery even at 0% loss. Starve-silence frames
     * are not part of that check.
     */
    private boolean isAudioWindowRecoverable(float lossPercent) {
        if (!audioDamageMetricsAvailable) {
            return lossPercent <= AUDIO_LOSS_RECOVER_PERCENT;
        }
        return lossPercent <= AUDIO_LOSS_RECOVER_PERCENT
                && !hasHardAudioPlayoutDamage();
    }

    /**
     * Classifies the window for diagnostics with the same tests the step decision uses. Playout
     * damage without raw loss is labelled as not bandwidth, and loss whose damage rate is below
     * threshold is a hold.
     */
    private String audioBandwidthPressureLabel(float lossPercent, int kbps) {
        boolean rawLoss = shouldStepAudioDownForRawLoss(lossPercent, kbps);
        if (!audioDamageMetricsAvailable) {
            return rawLoss ? "raw_loss" : "none";
        }
        if (!rawLoss) {
            return hasHardAudioPlayoutDamage() ? "playout_not_bandwidth" : "none";
        }
        float threshold = audioDamageThresholdForCurrentKbps(kbps);
        if (audioDamageScorePerSec < threshold) {
            return hasHardAudioPlayoutDamage() ? "loss_with_playout_hold" : "loss_without_playout_pressure";
        }
        return isOneCycleAudioDowngrade(lossPercent, kbps) ? "clear" : "candidate";
    }

    /**
     * With metrics, both the loss threshold and the damage-rate threshold for the current rung
     * must be met. Example in audio-video at 64 kbps: 8% loss with 8.0 per second steps down,
     * while at 32 kbps it takes 12% and 10.0.
     */
    private boolean shouldStepAudioDown(float lossPercent, int kbps) {
        if (!audioDamageMetricsAvailable) {
            return shouldStepAudioDownForRawLoss(lossPercent, kbps);
        }
        float threshold = audioDamageThresholdForCurrentKbps(kbps);
        if (!shouldStepAudioDownForRawLoss(lossPercent, kbps)) {
            // Playout damage without loss is not treated as bandwidth pressure.
            return false;
        }
        return audioDamageScorePerSec >= threshold;
    }

    /**
     * At the lowest rung the threshold is Float.MAX_VALUE, so audio never steps below 8 kbps.
     */
    private boolean shouldStepAudioDownForRawLoss(float lossPercent, int kbps) {
        return lossPercent >= audioLossDowngradeThresholdForCurrentKbps(kbps);
    }

    /**
     * Example in audio-video at 64 kbps without metrics: 25% loss is one-cycle, so one bad window
     * suffices. 15% loss needs four consecutive bad windows.
     */
    private int badAudioWindowsRequired(float lossPercent, int kbps) {
        if (isOneCycleAudioDowngrade(lossPercent, kbps)) {
            return AUDIO_CLEAR_PRESSURE_FEEDBACK_WINDOWS_REQUIRED;
        }
        if (audioDamageMetricsAvailable
                && lossPercent >= AUDIO_SEVERE_LOSS_PERCENT
                && audioDamageScorePerSec >= audioDamageThresholdForCurrentKbps(kbps)) {
            return AUDIO_SEVERE_FEEDBACK_WINDOWS_REQUIRED;
        }
        return AUDIO_FEEDBACK_WINDOWS_REQUIRED;
    }

    /**
     * Never true at the lowest rung, so the one-window path cannot be used there.
     */
    private boolean isOneCycleAudioDowngrade(float lossPercent, int kbps) {
        int current = clampAudioKbpsForMode(kbps, callMode);
        if (current <= MIN_AUDIO_KBPS) {
            return false;
        }
        if (!audioDamageMetricsAvailable) {
            return lossPercent >= AUDIO_ONE_CYCLE_RAW_LOSS_PERCENT;
        }
        float threshold = audioDamageThresholdForCurrentKbps(kbps);
        return lossPercent >= AUDIO_ONE_CYCLE_LOSS_WITH_DAMAGE_PERCENT
                && audioDamageScorePerSec >= threshold;
    }

    /**
     * Upgrades use the same test as "pressure clear", so the moderate loss band between 2% and 10%
     * blocks upgrades without causing downgrades.
     */
    private boolean isVideoUpgradeWindowGood() {
        return isVideoPressureClear();
    }

    /**
     * Without metrics only loss of 10% or more counts. With metrics, any hard decoder or parser
     * damage also counts, whatever the loss.
     */
    private boolean isVideoPressureBad() {
        if (!videoDamageMetricsAvailable) {
            return videoLossPercent >= VIDEO_LOSS_DOWNGRADE_THRESHOLD_PERCENT;
        }
        return videoLossPercent >= VIDEO_LOSS_DOWNGRADE_THRESHOLD_PERCENT
                || hasHardVideoDamage();
    }

    /**
     * All conditions must hold. Expired packets, recovered gaps and reorder wait are not checked,
     * and up to two soft gaps are allowed.
     */
    private boolean isVideoPressureClear() {
        if (!videoDamageMetricsAvailable) {
            return videoLossPercent <= VIDEO_LOSS_CLEAR_THRESHOLD_PERCENT;
        }
        return videoLossPercent <= VIDEO_LOSS_CLEAR_THRESHOLD_PERCENT
                && videoDamageScorePerSec <= VIDEO_DAMAGE_CLEAR_SCORE_PER_SEC
                && videoSoftGaps <= VIDEO_SOFT_GAPS_CLEAR_MAX
                && videoHardGaps == 0L
                && videoForcedGaps == 0L
                && videoParserQueueDrops == 0L
                && videoDecoderFlushes == 0L
                && videoDecoderPendingDrops == 0L
                && videoDecoderRecoveryDrops == 0L;
    }

    /**
     * True exactly when at least one parser or decoder drop counter is positive. Hard or forced
     * gaps and expired packets never make it true on their own, even with a high score.
     */
    private boolean hasHardVideoDamage() {
        return videoParserQueueDrops > 0L
                || videoDecoderFlushes > 0L
                || videoDecoderPendingDrops > 0L
                || videoDecoderRecoveryDrops > 0L
                || (hasBitrateVideoDamage() && videoDamageScorePerSec >= VIDEO_DAMAGE_DOWNGRADE_SCORE_PER_SEC);
    }

    private boolean hasBitrateVideoDamage() {
        return videoParserQueueDrops > 0L
                || videoDecoderFlushes > 0L
                || videoDecoderPendingDrops > 0L
                || videoDecoderRecoveryDrops > 0L;
    }

    /**
     * Gaps without any decoder or parser damage only produce the keyframe_recovery_hold label and
     * never a downgrade.
     */
    private boolean hasVideoRecoveryHoldSignal() {
        return (videoHardGaps > 0L || videoForcedGaps > 0L) && !hasBitrateVideoDamage();
    }

    /**
     * Reports 128 kbps while pressure is bad and 900 kbps otherwise.
     */
    public int videoFloorKbpsForCurrentPressure() {
        return isVideoPressureBad() ? VIDEO_BITRATE_LADDER_KBPS[0] : NORMAL_VIDEO_FLOOR_KBPS;
    }

    /**
     * Blocks upgrades for 10 s after the last downgrade; before any downgrade it never blocks.
     */
    private boolean isVideoUpgradeHeldAfterDowngrade(String reason) {
        if (lastVideoDowngradeAtMs == 0L) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean held = (now - lastVideoDowngradeAtMs) < VIDEO_UPGRADE_AFTER_DOWNGRADE_GRACE_MS;
        return held;
    }

    /**
     * Compares the latest remote estimate, which enterConservativeVideoMode may have lowered, with
     * 90% of the clamped applied rate.
     */
    private boolean hasEnoughObservedVideoThroughputForUpgrade(int appliedVideoKbps) {
        return remoteVideoKbps >= minObservedVideoKbpsForUpgrade(appliedVideoKbps);
    }

    /**
     * Example: 1536 kbps gives round(1382.4) = 1382. Inputs above 2048 are clamped first, so the
     * floor never exceeds round(1843.2) = 1843.
     */
    private static int minObservedVideoKbpsForUpgrade(int appliedVideoKbps) {
        return Math.round(clampVideoKbps(appliedVideoKbps) * VIDEO_UPGRADE_OBSERVED_THROUGHPUT_FLOOR_RATIO);
    }

    /**
     * Runs once per video report. It applies the call, mode, start, warm-up and suspension gates,
     * then measures the sustained-loss time, decides whether to step down and how far, and chooses
     * the target. Finally it bounds the target by uploadKbps and the ladder range and pushes it.
     */
    private void updateVideoBitrateForFeedback() {
        if (!MyApplication.hasValidRunningCall()) {
            return;
        }
        if (getCallMode() != CallMode.AUDIO_VIDEO) {
            return;
        }

        // No video start yet means no baseline for the warm-up.
        if (videoStartTimeMs == 0) return;
        long nowMs = System.currentTimeMillis();

        // Let the encoder warm up before adapting video bitrate.
        if ((nowMs - videoStartTimeMs) < VIDEO_ADAPT_WARMUP_MS)
            return;

        if (isVideoAdaptationSuspended("update")) {
            return;
        }

        // Read from lastvideokbps, so it is the last target even if the codec never accepted it.
        int curKbps = currentVideoKbps();
        boolean conservative = isConservativeVideoModeActiveAt(nowMs);
        int cap = videoCapKbpsForCurrentState(conservative);
        // Must run before shouldDowngradeVideo, which relies on the elapsed time it returns and
        // the episode start it may set.
        long soustainedLossMs = updateSustainedVideoLoss(nowMs);

        boolean shouldDown = shouldDowngradeVideo(nowMs, soustainedLossMs, curKbps);
        int stepCount = shouldDown ? videoDowngradeStepCount(curKbps) : 0;
        int desired = chooseVideoBitrateKbpsForFeedback(nowMs, curKbps, conservative, shouldDown, stepCount);
        // Bounds the result by the upload figure before the ladder clamp.
        int finalKbps = Math.min(desired, uploadKbps);
        int finalVideoKbps = clampVideoKbps(finalKbps);
        logVideoSmoothnessDecision(curKbps, finalVideoKbps, conservative, cap, shouldDown, stepCount, soustainedLossMs);
        setVideoBitrate(finalVideoKbps * 1000);
    }

    /**
     * Mutates state as well as returning a value: the upgrade streak, the downgrade time and the
     * loss-episode start. A downgrade always wins. An upgrade needs no conservative mode, clear
     * pressure and enough throughput. Otherwise it holds at min(current, cap). Example:
     * conservative mode with severe pressure at 1200 kbps and no downgrade due returns 512 at
     * once, because the emergency cap applies.
     */
    public int chooseVideoBitrateKbpsForFeedback(long nowMs,
                                                 int currentVideoKbps,
                                                 boolean conservative,
                                                 boolean shouldDowngrade,
                                                 int downgradeStepCount) {
        int cap = videoCapKbpsForCurrentState(conservative);
        int desiredUnclamped = clampVideoKbps(currentVideoKbps);
        int desired = Math.min(desiredUnclamped, cap);
        boolean videoPressureClear = isVideoUpgradeWindowGood();
        boolean hasObservedThroughputForUpgrade = hasEnoughObservedVideoThroughputForUpgrade(desiredUnclamped);

        if (shouldDowngrade) {
            videoGoodFeedbackWindows = 0;
            // Steps from the unclamped-by-cap rate so the step count is measured on the ladder,
            // and the cap then applies on top.
            int downgraded = nextLowerVideoKbps(desiredUnclamped, downgradeStepCount);
            desired = Math.min(downgraded, cap);
            // Restarting the loss episode at now means the next non-severe downgrade waits another
            // 4 s of sustained pressure, in addition to the 6 s cooldown.
            lastVideoDowngradeAtMs = nowMs;
            videoLossStartedAtMs = nowMs;
            return clampVideoKbps(desired);
        }

        if (!conservative && videoPressureClear && hasObservedThroughputForUpgrade) {
            desired = maybeUpgradeVideoKbps(nowMs, desiredUnclamped, "feedback");
            return clampVideoKbps(desired);
        }

        if (videoPressureClear && !hasObservedThroughputForUpgrade) {
            int floor = minObservedVideoKbpsForUpgrade(desiredUnclamped);
        }

        // Any window that is not both clear and well supplied breaks the clean-window streak.
        if (!videoPressureClear || !hasObservedThroughputForUpgrade) {
            videoGoodFeedbackWindows = 0;
        }
        return clampVideoKbps(desired);
    }

    /**
     * Only the first call counts, so a later call cannot restart the warm-up.
     */
    public void notifyVideoStarted() {
        if (videoStartTimeMs == 0) {
            videoStartTimeMs = System.currentTimeMillis();
        }
    }

    /**
     * Extends but never shortens the suspension. A negative duration counts as 0. The loss episode
     * is cleared so pressure must build up again afterwards.
     */
    public void suspendVideoAdaptation(String reason, long durationMs) {
        long now = System.currentTimeMillis();
        long until = now + Math.max(0L, durationMs);
        videoAdaptSuspendedUntilMs = Math.max(videoAdaptSuspendedUntilMs, until);
        videoLossStartedAtMs = 0L;
    }

    /**
     * True while the suspension deadline is still in the future.
     */
    private boolean isVideoAdaptationSuspended(String reason) {
        long now = System.currentTimeMillis();
        long remainingMs = videoAdaptSuspendedUntilMs - now;
        if (remainingMs <= 0L) {
            return false;
        }
        return true;
    }

    /**
     * Same test as isConservativeVideoModeActiveAt, evaluated against the current clock.
     */
    private boolean isConservativeVideoModeActive(String reason) {
        long now = System.currentTimeMillis();
        long remainingMs = conservativeVideoUntilMs - now;
        if (remainingMs <= 0L) {
            return false;
        }
        return true;
    }

    private boolean isConservativeVideoModeActiveAt(long nowMs) {
        return conservativeVideoUntilMs > nowMs;
    }

    /**
     * Starts an episode on bad pressure and clears it only on clear pressure. In the moderate band
     * the episode keeps running. Example: bad at t=0 starts the episode; 5% loss at t=3000 returns
     * 3000; bad again at t=5000 returns 5000, which passes the 4000 ms requirement.
     */
    private long updateSustainedVideoLoss(long nowMs) {
        if (isVideoPressureBad()) {
            if (videoLossStartedAtMs == 0L) {
                videoLossStartedAtMs = nowMs;
            }
            return nowMs - videoLossStartedAtMs;
        }
        if (isVideoPressureClear()) {
            videoLossStartedAtMs = 0L;
        }
        if (videoLossStartedAtMs == 0L) {
            return 0L;
        }
        return nowMs - videoLossStartedAtMs;
    }

    /**
     * Refuses at or below 128 kbps, when pressure is not bad, when pressure is not severe and has
     * not lasted 4 s, or within 6 s of the last downgrade. Severe pressure skips only the
     * sustained-time wait.
     */
    public boolean shouldDowngradeVideo(long nowMs, long soustainedLossMs, int currentVideoKbps) {
        if (currentVideoKbps <= MIN_VIDEO_KBPS) return false;
        if (!isVideoPressureBad()) return false;

        // React immediately to severe pressure; otherwise wait until the loss is sustained.
        boolean severe = isSevereVideoPressure();
        if (!severe && soustainedLossMs < VIDEO_LOSS_SUSTAINED_MS) {
            return false;
        }
        if (lastVideoDowngradeAtMs != 0L
                && (nowMs - lastVideoDowngradeAtMs) < VIDEO_DOWNGRADE_COOLDOWN_MS) {
            return false;
        }
        nextLowerVideoKbps(currentVideoKbps, videoDowngradeStepCount(currentVideoKbps));
        return true;
    }

    /**
     * Loss of 20% or more is severe even without metrics. With metrics, a decoder flush or
     * recovery drop, more than two parser drops, or a damage rate of at least 8.0 per second with
     * decoder damage are severe too.
     */
    private boolean isSevereVideoPressure() {
        if (videoLossPercent >= VIDEO_LOSS_SEVERE_THRESHOLD_PERCENT) {
            return true;
        }
        if (!videoDamageMetricsAvailable) {
            return false;
        }
        return videoDecoderFlushes > 0L
                || videoDecoderRecoveryDrops > 0L
                || videoParserQueueDrops > 2L
                || (hasBitrateVideoDamage() && videoDamageScorePerSec >= VIDEO_DAMAGE_SEVERE_SCORE_PER_SEC);
    }

    /**
     * Example: severe pressure at 1200 kbps takes two rungs, from ladder index 6 to 4, which is
     * 768 kbps. At 512 kbps it takes one, to 384 kbps.
     */
    public int videoDowngradeStepCount(int currentVideoKbps) {
        if (!isSevereVideoPressure()) {
            return 1;
        }
        // Under severe pressure step down two rungs, but only one at or below the conservative rate.
        if (currentVideoKbps <= CONSERVATIVE_VIDEO_KBPS) {
            // At or below 512 kbps a severe step is a single rung.
            return 1;
        }
        return 2;
    }

    /**
     * The gates run in order: at the top the streak resets, within the post-downgrade grace the
     * streak resets, and within the upgrade cooldown it returns without counting. Only then is one
     * clean window counted. Example: the fifth counted window at 1200 kbps returns 1536, resets
     * the streak and starts the cooldown.
     */
    private int maybeUpgradeVideoKbps(long nowMs, int currentVideoKbps, String reason) {
        int current = clampVideoKbps(currentVideoKbps);
        if (current >= MAX_VIDEO_KBPS) {
            videoGoodFeedbackWindows = 0;
            return MAX_VIDEO_KBPS;
        }
        if (isVideoUpgradeHeldAfterDowngrade(reason)) {
            videoGoodFeedbackWindows = 0;
            return current;
        }
        if (lastVideoUpgradeAtMs != 0L
                && (nowMs - lastVideoUpgradeAtMs) < VIDEO_UPGRADE_COOLDOWN_MS) {
            return current;
        }
        // Counted only past the grace and cooldown checks, so windows during a cooldown do not
        // build toward the next upgrade.
        int windows = ++videoGoodFeedbackWindows;
        if (windows < VIDEO_GOOD_WINDOWS_REQUIRED_FOR_UPGRADE) {
            return current;
        }
        int higher = nextHigherVideoKbps(current);
        videoGoodFeedbackWindows = 0;
        lastVideoUpgradeAtMs = nowMs;
        return higher;
    }

    /**
     * Public entry that consumes one audio window and returns the new target kbps. The recovery
     * branch wins when allowUpgradeSignal is set, even with loss. Example in audio-video at 32
     * kbps: four consecutive recoverable windows give 48. At 64 the next higher rung is still 64.
     */
    public int updateAudioBitrateForWindow(float audioLossPercent, String reason, boolean allowUpgradeSignal) {
        targetAudioKbps = clampAudioKbpsForMode(targetAudioKbps, callMode);
        int before = targetAudioKbps;
        String congestionLabel = audioBandwidthPressureLabel(audioLossPercent, before);
        float rawLossThreshold = audioLossDowngradeThresholdForCurrentKbps(before);
        float damageThreshold = audioDamageMetricsAvailable
                ? audioDamageThresholdForCurrentKbps(before)
                : Float.NaN;

        if (allowUpgradeSignal || isAudioWindowRecoverable(audioLossPercent)) {
            // Recovery is slower than downgrade.
            audioGoodFeedbackWindows++;
            // A good window breaks any bad streak, so downgrades need consecutive bad windows.
            audioBadFeedbackWindows = 0;
            if (audioGoodFeedbackWindows >= AUDIO_FEEDBACK_WINDOWS_REQUIRED) {
                targetAudioKbps = nextHigherAudioKbps(targetAudioKbps);
                audioGoodFeedbackWindows = 0;
            }
        } else if (shouldStepAudioDown(audioLossPercent, targetAudioKbps)) {
            // Windows that are neither recoverable nor strong enough to step down fall to the last
            // branch and clear both streaks.
            audioBadFeedbackWindows++;
            audioGoodFeedbackWindows = 0;
            // Required count follows the window's own pressure, so a one-cycle window after two
            // ordinary bad ones still triggers at once.
            int requiredWindows = badAudioWindowsRequired(audioLossPercent, before);
            if (audioBadFeedbackWindows >= requiredWindows) {
                targetAudioKbps = nextLowerAudioKbps(targetAudioKbps);
                audioBadFeedbackWindows = 0;
            }
        } else {
            // The moderate band, for example 5% loss at 64 kbps where the threshold is 8%, holds
            // the rate and restarts both counts.
            audioGoodFeedbackWindows = 0;
            audioBadFeedbackWindows = 0;
        }

        return targetAudioKbps;
    }

    /**
     * 32 kbps for audio-only and 64 kbps otherwise, including a null mode.
     */
    public static int defaultAudioKbpsForMode(CallMode mode) {
        return mode == CallMode.AUDIO_ONLY ? AUDIO_ONLY_DEFAULT_KBPS : AUDIO_VIDEO_DEFAULT_KBPS;
    }

    private static int maxAudioKbpsForMode(CallMode mode) {
        int[] ladder = audioLadderForMode(mode);
        return ladder[ladder.length - 1];
    }

    /**
     * Same default expressed in bps, for configuring an encoder before any feedback.
     */
    public static int initialAudioBitrateBpsForMode(CallMode mode) {
        return defaultAudioKbpsForMode(mode) * 1000;
    }

    /**
     * Bounds to the mode ladder's first and last rung, for example 100 becomes 64 and 0 becomes 8.
     * Values in between are kept even if they are not rungs.
     */
    private static int clampAudioKbpsForMode(int currentKbps, CallMode mode) {
        int[] ladder = audioLadderForMode(mode);
        return Math.max(ladder[0], Math.min(currentKbps, ladder[ladder.length - 1]));
    }

    /**
     * Example in audio-video with baseline 32: 64 and 48 get 8%, 32 gets 12%, 24 to 12 get 18%,
     * and 8 never steps down. Audio-only uses the same thresholds because its baseline is also 32.
     */
    private float audioLossDowngradeThresholdForCurrentKbps(int currentAudioKbps) {
        int current = clampAudioKbpsForMode(currentAudioKbps, callMode);
        if (current <= MIN_AUDIO_KBPS) {
            return Float.MAX_VALUE;
        }
        int defaultAudioKbps = audioPressureBaselineKbpsForMode(callMode);
        if (current > defaultAudioKbps) {
            return AUDIO_LOSS_DOWNGRADE_FROM_BOOST_PERCENT;
        }
        if (current == defaultAudioKbps) {
            return AUDIO_LOSS_DOWNGRADE_AT_DEFAULT_PERCENT;
        }
        return AUDIO_LOSS_DOWNGRADE_BELOW_DEFAULT_PERCENT;
    }

    /**
     * Same rung grouping as the loss thresholds, returning damage rates of 8, 10 or 12 per second,
     * with Float.MAX_VALUE at the lowest rung.
     */
    private float audioDamageThresholdForCurrentKbps(int currentAudioKbps) {
        int current = clampAudioKbpsForMode(currentAudioKbps, callMode);
        if (current <= MIN_AUDIO_KBPS) {
            return Float.MAX_VALUE;
        }
        int defaultAudioKbps = audioPressureBaselineKbpsForMode(callMode);
        if (current > defaultAudioKbps) {
            return AUDIO_DAMAGE_DOWNGRADE_FROM_BOOST_SCORE_PER_SEC;
        }
        if (current == defaultAudioKbps) {
            return AUDIO_DAMAGE_DOWNGRADE_AT_DEFAULT_SCORE_PER_SEC;
        }
        return AUDIO_DAMAGE_DOWNGRADE_BELOW_DEFAULT_SCORE_PER_SEC;
    }

    /**
     * Starve-silence frames count toward the damage score but not here, so they alone never block
     * audio recovery.
     */
    private boolean hasHardAudioPlayoutDamage() {
        return audioPlcFrames > 0L
                || audioRebufferEvents > 0L
                || audioDropOldestFrames > 0L
                || audioDropNewFrames > 0L
                || audioUnderruns > 0L
                || audioShortWrites > 0L
                || audioNoSpaceWrites > 0L
                || audioHardWriteErrors > 0L;
    }

    /**
     * Example: 2 forced gaps and 3 pending drops score 16 + 9 = 25. Over 1000 ms that is 25.0 per
     * second, above the severe 8.0 mark.
     */
    private static long computeVideoDamageScore(long softGaps,
                                                long hardGaps,
                                                long forcedGaps,
                                                long expiredPackets,
                                                long parserQueueDrops,
                                                long decoderFlushes,
                                                long decoderPendingDrops,
                                                long decoderRecoveryDrops) {
        // Soft gaps and expired packets do not contribute to the score.
        long score = 0L;
        score += nonNegative(hardGaps) * 8L;
        score += nonNegative(forcedGaps) * 8L;
        score += nonNegative(parserQueueDrops) * 4L;
        score += nonNegative(decoderFlushes) * 12L;
        score += nonNegative(decoderPendingDrops) * 3L;
        score += nonNegative(decoderRecoveryDrops) * 1L;
        return score;
    }

    /**
     * Example: a score of 20 with no window uses 3000 ms, giving about 6.67 per second.
     */
    private static float computeVideoDamageScorePerSec(long damageScore, long windowMs) {
        long safeWindowMs = windowMs > 0L ? windowMs : VIDEO_DAMAGE_WINDOW_FALLBACK_MS;
        return (float) (nonNegative(damageScore) * 1000.0 / safeWindowMs);
    }

    /**
     * Counters are treated as counts, so negative input adds nothing to a score.
     */
    private static long nonNegative(long value) {
        return Math.max(0L, value);
    }

    /**
     * Audio-only uses its own default of 32, and audio-video uses 32 rather than its default of
     * 64.
     */
    private static int audioPressureBaselineKbpsForMode(CallMode mode) {
        return mode == CallMode.AUDIO_ONLY ? AUDIO_ONLY_DEFAULT_KBPS : AUDIO_VIDEO_PRESSURE_BASELINE_KBPS;
    }

    /**
     * PLC frames are halved with integer division, so one PLC frame adds 0. Rebuffer events weigh
     * most at 10 each.
     */
    private static long computeAudioDamageScore(long plcFrames,
                                                long starveSilenceFrames,
                                                long dropOldestFrames,
                                                long dropNewFrames,
                                                long underruns,
                                                long shortWrites,
                                                long noSpaceWrites,
                                                long hardWriteErrors,
                                                long rebufferEvents) {
        long score = 0L;
        score += nonNegative(plcFrames) / 2L;
        score += nonNegative(starveSilenceFrames) * 2L;
        score += (nonNegative(dropOldestFrames) + nonNegative(dropNewFrames)) * 3L;
        score += nonNegative(underruns) * 8L;
        score += nonNegative(shortWrites) * 2L;
        score += nonNegative(noSpaceWrites) * 3L;
        score += nonNegative(hardWriteErrors) * 8L;
        score += nonNegative(rebufferEvents) * 10L;
        return score;
    }

    /**
     * Same per-second normalization as video, with its own 3000 ms fallback.
     */
    private static float computeAudioDamageScorePerSec(long damageScore, long windowMs) {
        long safeWindowMs = windowMs > 0L ? windowMs : AUDIO_DAMAGE_WINDOW_FALLBACK_MS;
        return (float) (nonNegative(damageScore) * 1000.0 / safeWindowMs);
    }

    /**
     * Stays at the first rung when already there. A value between rungs first maps to the rung
     * above it, so 20 goes to the index of 24 and then down to 16.
     */
    private int nextLowerAudioKbps(int currentKbps) {
        int clamped = clampAudioKbpsForMode(currentKbps, callMode);
        int[] ladder = audioLadderForMode(callMode);
        int idx = audioLadderCeilingIndex(ladder, clamped);
        return ladder[Math.max(0, idx - 1)];
    }

    /**
     * Stays at the top rung when already there, for example 64 gives 64.
     */
    private int nextHigherAudioKbps(int currentKbps) {
        int clamped = clampAudioKbpsForMode(currentKbps, callMode);
        int[] ladder = audioLadderForMode(callMode);
        int idx = audioLadderCeilingIndex(ladder, clamped);
        return ladder[Math.min(ladder.length - 1, idx + 1)];
    }

    /**
     * Index of the first rung at or above kbps. Values above the top rung map to the last index.
     */
    private static int audioLadderCeilingIndex(int[] ladder, int kbps) {
        for (int i = 0; i < ladder.length; i++) {
            if (kbps <= ladder[i]) return i;
        }
        return ladder.length - 1;
    }

    private static int[] audioLadderForMode(CallMode mode) {
        return mode == CallMode.AUDIO_ONLY ? AUDIO_ONLY_LADDER_KBPS : AUDIO_VIDEO_LADDER_KBPS;
    }

    /**
     * Only negatives are corrected. There is no upper bound.
     */
    public static int sanitizeDownloadKbps(int kbps) {
        return Math.max(0, kbps);
    }

    /**
     * NaN and infinities become 0, and finite values are clamped to 0 to 100.
     */
    public static float sanitizeLossPercent(float lossPercent) {
        if (Float.isNaN(lossPercent) || Float.isInfinite(lossPercent)) return 0.0f;
        if (lossPercent < 0.0f) return 0.0f;
        if (lossPercent > 100.0f) return 100.0f;
        return lossPercent;
    }

    public int getTargetAudioKbps() {
        return targetAudioKbps;
    }

    public int getAudioBadFeedbackWindows() {
        return audioBadFeedbackWindows;
    }

    public int getAudioGoodFeedbackWindows() {
        return audioGoodFeedbackWindows;
    }

    public boolean hasAudioDamageMetrics() {
        return audioDamageMetricsAvailable;
    }

    public long getAudioDamageScore() {
        return audioDamageScore;
    }

    public float getAudioDamageScorePerSec() {
        return audioDamageScorePerSec;
    }

    public float getAudioLossPercent() {
        return audioLossPercent;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    /**
     * The current target, which may not yet be applied to a codec.
     */
    public int getCurrentVideoKbps() {
        return currentVideoKbps();
    }

    /**
     * Falls back to 1200 kbps when the stored bps is 0, negative or below 1000.
     */
    private int currentVideoKbps() {
        int kbps = lastvideokbps / 1000;
        return kbps > 0 ? kbps : 1200;
    }

    /**
     * Bounds to 128 to 2048 kbps. Values between rungs are kept.
     */
    private static int clampVideoKbps(int kbps) {
        return Math.max(MIN_VIDEO_KBPS, Math.min(kbps, MAX_VIDEO_KBPS));
    }

    /**
     * First rung strictly above the input, for example 1000 gives 1200. At or above 2048 the
     * result is 2048.
     */
    public static int nextHigherVideoKbps(int currentVideoKbps) {
        for (int rung : VIDEO_BITRATE_LADDER_KBPS) {
            if (rung > currentVideoKbps) return rung;
        }
        return MAX_VIDEO_KBPS;
    }

    /**
     * At least one step is taken even for steps of 0 or less. Example: 1000 maps to the ceiling
     * index 6 (1200), and one step gives 900. 128 stays 128.
     */
    public static int nextLowerVideoKbps(int currentVideoKbps, int steps) {
        int rungIndex = ladderCeilingIndex(currentVideoKbps);
        int lower = Math.max(0, rungIndex - Math.max(1, steps));
        return VIDEO_BITRATE_LADDER_KBPS[lower];
    }

    /**
     * Index of the first rung at or above kbps. Anything above 2048 maps to the last index.
     */
    private static int ladderCeilingIndex(int kbps) {
        for (int i = 0; i < VIDEO_BITRATE_LADDER_KBPS.length; i++) {
            if (kbps <= VIDEO_BITRATE_LADDER_KBPS[i]) return i;
        }
        return VIDEO_BITRATE_LADDER_KBPS.length - 1;
    }

    /**
     * The emergency cap of 512 applies only while conservative mode and severe pressure coincide.
     * Otherwise it is 2048.
     */
    private int videoCapKbpsForCurrentState(boolean conservative) {
        if (isConservativeEmergencyCapActive(conservative)) {
            return Math.min(MAX_VIDEO_KBPS, CONSERVATIVE_VIDEO_KBPS);
        }
        return MAX_VIDEO_KBPS;
    }

    private boolean isConservativeEmergencyCapActive(boolean conservative) {
        // The emergency cap applies only when conservative mode meets severe pressure.
        return conservative && isSevereVideoPressure();
    }

    /**
     * Derives the reason label for a feedback decision from the same inputs the decision used.
     */
    private void logVideoSmoothnessDecision(int currentVideoKbps,
                                            int finalVideoKbps,
                                            boolean conservative,
                                            int cap,
                                            boolean shouldDowngrade,
                                            int downgradeStepCount,
                                            long sustainedLossMs) {
        String why = videoSmoothnessReason(finalVideoKbps, currentVideoKbps, conservative,
                shouldDowngrade, sustainedLossMs);
    }

    /**
     * Labels the outcome in priority order: downgrade cause, capped decrease, increase, then the
     * hold reasons. A decrease is labelled upload_cap only when uploadKbps is below the current
     * rate.
     */
    private String videoSmoothnessReason(int finalVideoKbps,
                                         int currentVideoKbps,
                                         boolean conservative,
                                         boolean shouldDowngrade,
                                         long sustainedLossMs) {
        if (shouldDowngrade) {
            return videoPressureReason();
        }
        if (finalVideoKbps < currentVideoKbps) {
            if (uploadKbps < currentVideoKbps) {
                return "upload_cap";
            }
            if (conservative) {
                return "conservative_cap";
            }
            return "cap_or_floor";
        }
        if (finalVideoKbps > currentVideoKbps) {
            return "clean_windows";
        }
        if (conservative) {
            return "conservative_hold";
        }
        if (hasVideoRecoveryHoldSignal()) {
            return "keyframe_recovery_hold";
        }
        if (videoLossPercent > VIDEO_LOSS_CLEAR_THRESHOLD_PERCENT
                && videoLossPercent < VIDEO_LOSS_DOWNGRADE_THRESHOLD_PERCENT
                && !hasHardVideoDamage()) {
            return "moderate_loss_hold";
        }
        if (isVideoPressureBad()) {
            if (sustainedLossMs < VIDEO_LOSS_SUSTAINED_MS) {
                return "pressure_wait_sustained";
            }
            return "pressure_cooldown_hold";
        }
        if (isVideoUpgradeWindowGood()) {
            return "clean_wait_upgrade";
        }
        return "not_clean_hold";
    }

    /**
     * Severe causes are checked before non-severe ones, so a window with a decoder flush and 12%
     * loss is labelled decoder_flush.
     */
    private String videoPressureReason() {
        if (videoLossPercent >= VIDEO_LOSS_SEVERE_THRESHOLD_PERCENT) {
            return "severe_loss";
        }
        if (videoDecoderFlushes > 0L) {
            return "decoder_flush";
        }
        if (videoDecoderRecoveryDrops > 0L) {
            return "decoder_recovery_drop";
        }
        if (videoParserQueueDrops > 2L) {
            return "parser_queue_drops";
        }
        if (hasBitrateVideoDamage() && videoDamageScorePerSec >= VIDEO_DAMAGE_SEVERE_SCORE_PER_SEC) {
            return "severe_damage_score";
        }
        if (videoLossPercent >= VIDEO_LOSS_DOWNGRADE_THRESHOLD_PERCENT) {
            return "sustained_high_loss";
        }
        if (videoParserQueueDrops > 0L) {
            return "parser_queue_drop";
        }
        if (videoDecoderPendingDrops > 0L) {
            return "decoder_pending_drop";
        }
        if (hasBitrateVideoDamage() && videoDamageScorePerSec >= VIDEO_DAMAGE_DOWNGRADE_SCORE_PER_SEC) {
            return "damage_score";
        }
        return "video_pressure";
    }

    /**
     * Used when enterConservativeVideoMode receives a non-positive duration.
     */
    public static final long DEFAULT_CONSERVATIVE_VIDEO_HOLD_MS = 30_000L;
    /**
     * Matches the rate lastvideokbps starts with and the fallback in currentVideoKbps.
     */
    public static final int INITIAL_VIDEO_KBPS = 1_200;
    private static final int MAX_VIDEO_KBPS = 2_048;
    /**
     * Reported by videoFloorKbpsForCurrentPressure while pressure is not bad.
     */
    private static final int NORMAL_VIDEO_FLOOR_KBPS = 900;
    private static final int MIN_VIDEO_KBPS = 128;
    // Rate at or below which the conservative seatbelt and severe downgrades take single steps.
    public static final int CONSERVATIVE_VIDEO_KBPS = 512;

    /**
     * Example: 1200 becomes 900, 2048 becomes 1536, 400 stays 400, and 100 is first clamped to 128
     * and kept.
     */
    public static int conservativeSeatbeltTargetKbps(int currentVideoKbps) {
        int clamped = clampVideoKbps(currentVideoKbps);
        if (clamped <= CONSERVATIVE_VIDEO_KBPS) {
            return clamped;
        }
        return nextLowerVideoKbps(clamped, 1);
    }

}
