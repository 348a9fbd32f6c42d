/*
 * Rates call quality separately for the local and the peer direction from a stream of per-window
 * measurement samples, then reports the worse of the two as the call state. Each Sample is built
 * through its Builder, which clamps counters and loss figures, and then classifies itself as poor,
 * good or neither. Each DirectionHealth applies hysteresis to those verdicts, needing consecutive
 * poor windows to reach POOR and consecutive good windows to leave it. The public methods are
 * synchronized, and the two direction objects are only reached through them, so they share the
 * monitor's lock.
 */
package com.evvoro.app;

public class CallNetworkHealthMonitor {
    /**
     * One poor window gives DEGRADED, and a second consecutive poor window gives POOR.
     */
    private static final int BAD_WINDOWS_TO_POOR = 2;
    /**
     * Once a direction is POOR, it needs this many consecutive good windows to return to GOOD.
     * From DEGRADED, a single good window is enough.
     */
    private static final int GOOD_WINDOWS_TO_CLEAR_POOR = 3;
    /**
     * Audio loss at or below 5% can be good and loss at or above 20% is poor. A loss of 12% with
     * no hard damage is neither, and that is a neutral window.
     */
    private static final float AUDIO_GOOD_LOSS_PERCENT = 5.0f;
    private static final float AUDIO_POOR_LOSS_PERCENT = 20.0f;
    /**
     * Video uses tighter bands: at or below 2% can be good, and at or above 10% is poor.
     */
    private static final float VIDEO_GOOD_LOSS_PERCENT = 2.0f;
    private static final float VIDEO_POOR_LOSS_PERCENT = 10.0f;
    /**
     * A single starved silence frame already counts as hard audio damage, when damage metrics are
     * present.
     */
    private static final long AUDIO_POOR_STARVE_SILENCE_FRAMES = 1L;
    private static final long AUDIO_POOR_UNDERRUNS = 3L;

    public enum State {
        GOOD,
        DEGRADED,
        POOR
    }

    public enum Source {
        LOCAL,
        PEER
    }

    /**
     * An immutable measurement of one window. Negative counters become 0, and loss figures are
     * clamped to the range 0 to 100, so -3 drops become 0 and a loss of 140 becomes 100.
     */
    public static final class Sample {
        private final boolean hasAudio;
        private final float audioLossPercent;
        private final boolean audioDamageMetrics;
        private final long audioStarveSilenceFrames;
        private final long audioDropOldestFrames;
        private final long audioDropNewFrames;
        private final long audioUnderruns;
        private final long audioNoSpaceWrites;
        private final long audioHardWriteErrors;
        private final long audioRebufferEvents;

        private final boolean hasVideo;
        private final boolean videoWarmupComplete;
        private final float videoLossPercent;
        private final boolean videoDamageMetrics;
        private final long videoHardGaps;
        private final long videoForcedGaps;
        private final long videoParserQueueDrops;
        private final long videoDecoderFlushes;
        private final long videoDecoderRecoveryDrops;

        private Sample(final Builder builder) {
            hasAudio = builder.hasAudio;
            audioLossPercent = sanitizeLossPercent(builder.audioLossPercent);
            audioDamageMetrics = builder.audioDamageMetrics;
            audioStarveSilenceFrames = nonNegative(builder.audioStarveSilenceFrames);
            audioDropOldestFrames = nonNegative(builder.audioDropOldestFrames);
            audioDropNewFrames = nonNegative(builder.audioDropNewFrames);
            audioUnderruns = nonNegative(builder.audioUnderruns);
            audioNoSpaceWrites = nonNegative(builder.audioNoSpaceWrites);
            audioHardWriteErrors = nonNegative(builder.audioHardWriteErrors);
            audioRebufferEvents = nonNegative(builder.audioRebufferEvents);

            hasVideo = builder.hasVideo;
            videoWarmupComplete = builder.videoWarmupComplete;
            videoLossPercent = sanitizeLossPercent(builder.videoLossPercent);
            videoDamageMetrics = builder.videoDamageMetrics;
            videoHardGaps = nonNegative(builder.videoHardGaps);
            videoForcedGaps = nonNegative(builder.videoForcedGaps);
            videoParserQueueDrops = nonNegative(builder.videoParserQueueDrops);
            videoDecoderFlushes = nonNegative(builder.videoDecoderFlushes);
            videoDecoderRecoveryDrops = nonNegative(builder.videoDecoderRecoveryDrops);
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * By default audio is present, video is absent, video warmup counts as complete and no
         * damage metrics are given. A bare build() is therefore a usable, good audio-only window.
         */
        public static final class Builder {
            private boolean hasAudio = true;
            private float audioLossPercent = 0.0f;
            private boolean audioDamageMetrics = false;
            private long audioStarveSilenceFrames = 0L;
            private long audioDropOldestFrames = 0L;
            private long audioDropNewFrames = 0L;
            private long audioUnderruns = 0L;
            private long audioNoSpaceWrites = 0L;
            private long audioHardWriteErrors = 0L;
            private long audioRebufferEvents = 0L;

            private boolean hasVideo = false;
            private boolean videoWarmupComplete = true;
            private float videoLossPercent = 0.0f;
            private boolean videoDamageMetrics = false;
            private long videoHardGaps = 0L;
            private long videoForcedGaps = 0L;
            private long videoParserQueueDrops = 0L;
            private long videoDecoderFlushes = 0L;
            private long videoDecoderRecoveryDrops = 0L;

            public Builder hasAudio(final boolean value) {
                hasAudio = value;
                return this;
            }

            public Builder audioLossPercent(final float value) {
                audioLossPercent = value;
                return this;
            }

            public Builder audioDamageMetrics(final boolean value) {
                audioDamageMetrics = value;
                return this;
            }

            public Builder audioStarveSilenceFrames(final long value) {
                audioStarveSilenceFrames = value;
                return this;
            }

            public Builder audioDropOldestFrames(final long value) {
                audioDropOldestFrames = value;
                return this;
            }

            public Builder audioDropNewFrames(final long value) {
                audioDropNewFrames = value;
                return this;
            }

            public Builder audioUnderruns(final long value) {
                audioUnderruns = value;
                return this;
            }

            public Builder audioNoSpaceWrites(final long value) {
                audioNoSpaceWrites = value;
                return this;
            }

            public Builder audioHardWriteErrors(final long value) {
                audioHardWriteErrors = value;
                return this;
            }

            public Builder audioRebufferEvents(final long value) {
                audioRebufferEvents = value;
                return this;
            }

            public Builder hasVideo(final boolean value) {
                hasVideo = value;
                return this;
            }

            public Builder videoWarmupComplete(final boolean value) {
                videoWarmupComplete = value;
                return this;
            }

            public Builder videoLossPercent(final float value) {
                videoLossPercent = value;
                return this;
            }

            public Builder videoDamageMetrics(final boolean value) {
                videoDamageMetrics = value;
                return this;
            }

            public Builder videoHardGaps(final long value) {
                videoHardGaps = value;
                return this;
            }

            public Builder videoForcedGaps(final long value) {
                videoForcedGaps = value;
                return this;
            }

            public Builder videoParserQueueDrops(final long value) {
                videoParserQueueDrops = value;
                return this;
            }

            public Builder videoDecoderFlushes(final long value) {
                videoDecoderFlushes = value;
                return this;
            }

            public Builder videoDecoderRecoveryDrops(final long value) {
                videoDecoderRecoveryDrops = value;
                return this;
            }

            public Sample build() {
                return new Sample(this);
            }
        }

        private static long nonNegative(final long value) {
            return Math.max(0L, value);
        }

        /**
         * NaN and infinite losses become 0, so a broken measurement reads as no loss rather than
         * total loss.
         */
        private static float sanitizeLossPercent(final float value) {
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                return 0.0f;
            }
            if (value < 0.0f) {
                return 0.0f;
            }
            if (value > 100.0f) {
                return 100.0f;
            }
            return value;
        }

        /**
         * Counters count only when damage metrics are flagged. Starvation, no-space writes and
         * hard write errors alone are enough. Underruns and drops count only with loss above 5%.
         * For example, 8% loss with 3 underruns is damage, while 8% loss with 2 underruns, 1
         * rebuffer and no drops is not.
         */
        private boolean hasHardAudioDamage() {
            if (!audioDamageMetrics) {
                return false;
            }
            final boolean sustainedUnderrun = audioUnderruns >= AUDIO_POOR_UNDERRUNS
                    || audioRebufferEvents >= 2L;
            final boolean repeatedDrop = audioDropOldestFrames > 0L || audioDropNewFrames > 0L;
            return audioStarveSilenceFrames >= AUDIO_POOR_STARVE_SILENCE_FRAMES
                    || audioNoSpaceWrites > 0L
                    || audioHardWriteErrors > 0L
                    || (audioLossPercent > AUDIO_GOOD_LOSS_PERCENT && (sustainedUnderrun || repeatedDrop));
        }

        /**
         * Gap counters are left out here: they stop a window from being good, but never make it
         * poor.
         */
        private boolean hasHardVideoDamage() {
            if (!videoDamageMetrics) {
                return false;
            }
            return videoParserQueueDrops > 0L
                    || videoDecoderFlushes > 0L
                    || videoDecoderRecoveryDrops > 0L;
        }

        /**
         * Without audio the audio side is treated as good, so video alone decides.
         */
        private boolean isAudioGood() {
            if (!hasAudio) {
                return true;
            }
            return audioLossPercent <= AUDIO_GOOD_LOSS_PERCENT
                    && !hasHardAudioDamage();
        }

        private boolean isAudioPoor() {
            if (!hasAudio) {
                return false;
            }
            return audioLossPercent >= AUDIO_POOR_LOSS_PERCENT
                    || hasHardAudioDamage();
        }

        /**
         * Missing video, or video still warming up, is neutral: it reads as good and never as
         * poor.
         */
        private boolean isVideoGood() {
            if (!hasVideo || !videoWarmupComplete) {
                return true;
            }
            return videoLossPercent <= VIDEO_GOOD_LOSS_PERCENT
                    && !hasHardVideoDamage()
                    && videoHardGaps == 0L
                    && videoForcedGaps == 0L;
        }

        private boolean isVideoPoor() {
            if (!hasVideo || !videoWarmupComplete) {
                return false;
            }
            return videoLossPercent >= VIDEO_POOR_LOSS_PERCENT
                    || hasHardVideoDamage();
        }

        private boolean hasVideoConservativePressure() {
            return isVideoPoor();
        }

        /**
         * A window needs audio or warmed-up video to count. Anything else is ignored by the
         * monitor's record.
         */
        private boolean hasUsableEvidence() {
            return hasAudio || (hasVideo && videoWarmupComplete);
        }

        private boolean isGoodWindow() {
            // A window without usable evidence is not a positive GOOD signal.
            return hasUsableEvidence() && isAudioGood() && isVideoGood();
        }

        /**
         * Poor on either medium makes the whole window poor. Good and poor exclude each other per
         * medium, since good needs low loss and no hard damage.
         */
        private boolean isPoorWindow() {
            return isAudioPoor() || isVideoPoor();
        }
    }

    /**
     * The hysteresis state for one direction. It has no locking of its own and is only changed
     * under the enclosing monitor's lock.
     */
    public static final class DirectionHealth {
        private State state = State.GOOD;
        private int badWindows = 0;
        private int goodWindows = 0;
        /**
         * This flag stays set for the rest of the current run of consecutive poor windows.
         * poorVideoPressure exposes it only while the direction is POOR.
         */
        private boolean badRunHasVideoPressure = false;
        private boolean poorVideoPressure = false;

        private DirectionHealth() {
        }

        public State getState() {
            return state;
        }

        public boolean hasPoorVideoPressure() {
            return poorVideoPressure;
        }

        /**
         * Traced sequence: poor gives DEGRADED, and a second poor gives POOR. Two good windows
         * keep it POOR (counts 1 and 2), and the third gives GOOD. A neutral window in that
         * stretch resets the good count to zero.
         */
        private void record(final Sample sample) {
            if (sample.isPoorWindow()) {
                badWindows++;
                goodWindows = 0;
                // The OR keeps video pressure for the whole run, even if a later poor window is
                // audio-only.
                badRunHasVideoPressure = badRunHasVideoPressure || sample.hasVideoConservativePressure();
                state = badWindows >= BAD_WINDOWS_TO_POOR ? State.POOR : State.DEGRADED;
                poorVideoPressure = state == State.POOR && badRunHasVideoPressure;
                return;
            }

            // Any non-poor window ends the bad run, so the next poor window counts from 1 again
            // and gives only DEGRADED.
            badWindows = 0;
            badRunHasVideoPressure = false;
            if (sample.isGoodWindow()) {
                goodWindows++;
                if (state != State.POOR || goodWindows >= GOOD_WINDOWS_TO_CLEAR_POOR) {
                    state = State.GOOD;
                    poorVideoPressure = false;
                }
                return;
            }

            // Resetting here makes the three good windows needed to clear POOR consecutive ones.
            goodWindows = 0;
            if (state == State.POOR) {
                // A window that is neither poor nor good does not demote POOR.
                return;
            }

            // A neutral window clears DEGRADED straight back to GOOD.
            state = State.GOOD;
            poorVideoPressure = false;
        }

        private void reset() {
            state = State.GOOD;
            badWindows = 0;
            goodWindows = 0;
            badRunHasVideoPressure = false;
            poorVideoPressure = false;
        }
    }

    private final DirectionHealth localHealth = new DirectionHealth();
    private final DirectionHealth peerHealth = new DirectionHealth();
    /**
     * Caches the combined state from the last record or reset call.
     */
    private State state = State.GOOD;

    public synchronized State getState() {
        return state;
    }

    public synchronized State getLocalState() {
        return localHealth.getState();
    }

    public synchronized State getPeerState() {
        return peerHealth.getState();
    }

    /**
     * True when at least one POOR direction reached POOR during a bad run that included a poor
     * video window.
     */
    public synchronized boolean isPoorVideoPressureActive() {
        return (localHealth.getState() == State.POOR && localHealth.hasPoorVideoPressure())
                || (peerHealth.getState() == State.POOR && peerHealth.hasPoorVideoPressure());
    }

    /**
     * Local takes precedence when both are POOR. The result is null when neither is POOR, DEGRADED
     * included.
     */
    public synchronized Source getPoorSource() {
        if (localHealth.getState() == State.POOR) {
            return Source.LOCAL;
        }
        if (peerHealth.getState() == State.POOR) {
            return Source.PEER;
        }
        return null;
    }

    /**
     * Returns the combined state of both directions, not only the local one.
     */
    public synchronized State recordLocal(final Sample sample) {
        return record(localHealth, sample);
    }

    public synchronized State recordPeer(final Sample sample) {
        return record(peerHealth, sample);
    }

    public synchronized void reset() {
        localHealth.reset();
        peerHealth.reset();
        state = State.GOOD;
    }

    /**
     * A null or evidence-less sample leaves the counters alone, so it neither breaks a bad run nor
     * a good streak. The combined state is still recomputed and returned.
     */
    private State record(final DirectionHealth directionHealth, final Sample sample) {
        if (sample == null || !sample.hasUsableEvidence()) {
            // Samples without usable evidence leave the direction's health unchanged.
            state = combineState();
            return state;
        }
        directionHealth.record(sample);
        state = combineState();
        return state;
    }


    /**
     * Returns the worse of the two directions. For example, local DEGRADED with peer GOOD gives
     * DEGRADED, and any POOR direction gives POOR.
     */
    private State combineState() {
        if (localHealth.getState() == State.POOR || peerHealth.getState() == State.POOR) {
            return State.POOR;
        }
        if (localHealth.getState() == State.DEGRADED || peerHealth.getState() == State.DEGRADED) {
            return State.DEGRADED;
        }
        return State.GOOD;
    }
}
