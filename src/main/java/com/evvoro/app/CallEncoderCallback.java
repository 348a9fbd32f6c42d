/*
 * Asynchronous MediaCodec callback for the call's video encoder. Each output buffer is
 * bounds-checked, copied out and released at once. The copy is then turned into Annex B form:
 * codec-config and parameter-set-only data is stored on CallActivityDeep, keyframes get the stored
 * SPS and PPS prepended when they lack them, and the rest is enqueued with a frame id and media
 * timestamp. onOutputFormatChanged seeds SPS and PPS from the format's csd buffers, and a
 * non-transient, non-recoverable codec error ends the call on the main thread. Every 10 s the
 * output path also snapshots and zeroes the frame and network counters held on CallActivityDeep.
 */
package com.evvoro.app;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class CallEncoderCallback extends MediaCodec.Callback {
    final CallActivityDeep deep;

    public CallEncoderCallback(CallActivityDeep deep) {
        super();
        this.deep = deep;
    }

    public void onError(MediaCodec mediaCodec, MediaCodec.CodecException codecException) {
        try {
            // Transient and recoverable errors leave the call running; if querying either of them
            // throws, the error is treated as fatal.
            if (codecException.isTransient()) {
                return;
            }
            if (codecException.isRecoverable()) {
                return;
            }
        } catch (Throwable th) {
        }
        // Skipped while the codec is stopping, so errors raised during shutdown do not end the
        // call; otherwise the end is posted to the main handler rather than run on the codec
        // callback thread.
        if (!deep.isCodecStopping.get()) {
            CallActivityDeep.getMainHandler(deep).post(new DispatchRunnable(this, 3));
        }
    }

    /** Posted by onError: sends BYE and ends the call on the main thread. */
    static void invokeEncoderErrorEnd(CallEncoderCallback callback) {
        CallActivityDeep deep = callback.deep;
        // A failure to send BYE is swallowed so that onCallEnd still runs.
        try {
            deep.action("BYE");
        } catch (Throwable ignored) {
        }
        deep.onCallEnd("ENCODER ERROR");
    }

    public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
    }

    public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
        boolean keyframe;
        // While the codec is stopping or not running, the buffer is handed back without rendering
        // and nothing is sent; each early return below likewise releases the index first, so the
        // codec does not run out of output buffers.
        if (deep.isCodecStopping.get() || !CallActivityDeep.getEncoderRunning(deep).get()) {
            try {
                mediaCodec.releaseOutputBuffer(index, false);
                return;
            } catch (Throwable th) {
                return;
            }
        }
        // Frames are counted before any validation, so the rate also includes buffers that are
        // later dropped as empty or out of bounds.
        CallActivityDeep.setEncFrameCount(deep, CallActivityDeep.getEncFrameCount(deep) + 1);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (CallActivityDeep.getEncLastLogMs(deep) == 0) {
            CallActivityDeep.setEncLastLogMs(deep, elapsedRealtime);
        }
        long windowMs = elapsedRealtime - CallActivityDeep.getEncLastLogMs(deep);
        // Once the window reaches 10 s (e.g. 300 frames over 10000 ms gives 30.00 fps), every
        // counter is read into a local and then zeroed, and the window restarts at this frame.
        if (windowMs >= 10000) {
            String.format("encoder_output fps=%.2f frames=%d window_ms=%d", Float.valueOf((((float) CallActivityDeep.getEncFrameCount(deep)) * 1000.0f) / ((float) windowMs)), Long.valueOf(CallActivityDeep.getEncFrameCount(deep)), Long.valueOf(windowMs));
            long nalCreatedCount = CallActivityDeep.getNalCreatedCount(deep);
            long queueDropCount = CallActivityDeep.getQueueDropCount(deep);
            long nalSentCount = CallActivityDeep.getNalSentCount(deep);
            long udpPacketCount = CallActivityDeep.getUdpPacketCount(deep);
            long udpErrCount = CallActivityDeep.getUdpErrCount(deep);
            long videoBurstYieldCount = CallActivityDeep.getVideoBurstYieldCount(deep);
            long videoSeqGapCount = CallActivityDeep.getVideoSeqGapCount(deep);
            long videoLostPkts = CallActivityDeep.getVideoLostPkts(deep);
            long videoRecvPkts = CallActivityDeep.getVideoRecvPkts(deep);
            long videoDupPkts = CallActivityDeep.getVideoDupPkts(deep);
            long videoReorderedPkts = CallActivityDeep.getVideoReorderedPkts(deep);
            long videoReorderBufferedPkts = CallActivityDeep.getVideoReorderBufferedPkts(deep);
            long videoReorderRecoveredGaps = CallActivityDeep.getVideoReorderRecoveredGaps(deep);
            long videoReorderReleasedPkts = CallActivityDeep.getVideoReorderReleasedPkts(deep);
            long videoReorderExpiredGaps = CallActivityDeep.getVideoReorderExpiredGaps(deep);
            long videoReorderExpiredPkts = CallActivityDeep.getVideoReorderExpiredPkts(deep);
            long videoReorderForcedGaps = CallActivityDeep.getVideoReorderForcedGaps(deep);
            long videoReorderSoftGaps = CallActivityDeep.getVideoReorderSoftGaps(deep);
            long videoReorderHardGaps = CallActivityDeep.getVideoReorderHardGaps(deep);
            long videoReorderMaxWaitMs = CallActivityDeep.getVideoReorderMaxWaitMs(deep);
            int videoReorderPendingCount = CallActivityDeep.invokeVideoReorderPendingCount(deep);
            NalBufferParserFast nalBufferParserFast = deep.nalBufferParserFast;
            // With no parser yet, its queue-drop count reads as 0 and nothing is reset for it.
            long frameQueueDrops = nalBufferParserFast != null ? nalBufferParserFast.frameQueueDrops : 0L;
            CallActivityDeep.resetNalCreatedCount(deep);
            CallActivityDeep.resetQueueDropCount(deep);
            CallActivityDeep.resetNalSentCount(deep);
            CallActivityDeep.resetUdpPacketCount(deep);
            CallActivityDeep.resetUdpErrCount(deep);
            CallActivityDeep.resetVideoBurstYieldCount(deep);
            CallActivityDeep.resetVideoSeqGapCount(deep);
            CallActivityDeep.resetVideoLostPackets(deep);
            CallActivityDeep.resetVideoRecvPkts(deep);
            CallActivityDeep.resetVideoDupPkts(deep);
            CallActivityDeep.resetVideoReorderedPkts(deep);
            CallActivityDeep.resetVideoReorderBufferedPkts(deep);
            CallActivityDeep.resetVideoReorderRecoveredGaps(deep);
            CallActivityDeep.resetVideoReorderReleasedPkts(deep);
            CallActivityDeep.resetVideoReorderExpiredGaps(deep);
            CallActivityDeep.resetVideoReorderExpiredPkts(deep);
            CallActivityDeep.resetVideoReorderForcedGaps(deep);
            CallActivityDeep.resetVideoReorderSoftGaps(deep);
            CallActivityDeep.resetVideoReorderHardGaps(deep);
            CallActivityDeep.resetVideoReorderMaxWaitMs(deep);
            NalBufferParserFast currentParser = deep.nalBufferParserFast;
            if (currentParser != null) {
                currentParser.frameQueueDrops = 0L;
            }
            String.format("wire nal_created=%d queue_drops=%d nal_sent=%d udp_pkts=%d udp_errs=%d video_burst_yields=%d video_seq_gaps=%d video_lost_pkts=%d video_recv_pkts=%d video_dup_pkts=%d video_reordered_pkts=%d video_reorder_buf=%d video_reorder_recovered=%d video_reorder_released=%d video_reorder_expired=%d video_reorder_expired_pkts=%d video_reorder_forced=%d video_reorder_soft=%d video_reorder_hard=%d video_reorder_max_wait_ms=%d video_reorder_pending=%d frame_queue_drops=%d window_ms=%d", Long.valueOf(nalCreatedCount), Long.valueOf(queueDropCount), Long.valueOf(nalSentCount), Long.valueOf(udpPacketCount), Long.valueOf(udpErrCount), Long.valueOf(videoBurstYieldCount), Long.valueOf(videoSeqGapCount), Long.valueOf(videoLostPkts), Long.valueOf(videoRecvPkts), Long.valueOf(videoDupPkts), Long.valueOf(videoReorderedPkts), Long.valueOf(videoReorderBufferedPkts), Long.valueOf(videoReorderRecoveredGaps), Long.valueOf(videoReorderReleasedPkts), Long.valueOf(videoReorderExpiredGaps), Long.valueOf(videoReorderExpiredPkts), Long.valueOf(videoReorderForcedGaps), Long.valueOf(videoReorderSoftGaps), Long.valueOf(videoReorderHardGaps), Long.valueOf(videoReorderMaxWaitMs), Integer.valueOf(videoReorderPendingCount), Long.valueOf(frameQueueDrops), Long.valueOf(windowMs));
            CallActivityDeep.setEncFrameCount(deep, 0L);
            CallActivityDeep.setEncLastLogMs(deep, elapsedRealtime);
        }
        ByteBuffer outputBuffer = null;
        try {
            // getOutputBuffer can throw once the codec has been stopped or released; the index is
            // then released if possible and the frame is dropped.
            outputBuffer = mediaCodec.getOutputBuffer(index);
        } catch (Throwable ignored) {
            try {
                mediaCodec.releaseOutputBuffer(index, false);
                return;
            } catch (Throwable releaseFailed) {
                return;
            }
        }
        if (outputBuffer == null) {
            try {
                mediaCodec.releaseOutputBuffer(index, false);
                return;
            } catch (Throwable ignored) {
                return;
            }
        }
        int size = bufferInfo.size;
        // A buffer with no payload, such as one carrying only flags, is released and dropped.
        if (size <= 0) {
            try {
                mediaCodec.releaseOutputBuffer(index, false);
                return;
            } catch (Throwable ignored) {
                return;
            }
        }
        int offset = bufferInfo.offset;
        int capacity = outputBuffer.capacity();
        // Writing the test as size > capacity - offset avoids int overflow from offset + size;
        // e.g. capacity 1000, offset 900, size 200 fails because 200 > 100.
        if (offset < 0 || offset > capacity || size > capacity - offset) {
            try {
                mediaCodec.releaseOutputBuffer(index, false);
                return;
            } catch (Throwable ignored) {
                return;
            }
        }
        // Codec-config buffers go to handleCodecConfigBuffer instead of being sent.
        boolean codecConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        byte[] frame = null;
        try {
            // A duplicate is read so that the codec's own buffer position and limit stay
            // untouched; the bytes must be copied because the buffer is handed back to the codec
            // just below.
            ByteBuffer duplicate = outputBuffer.duplicate();
            ((Buffer) duplicate).position(offset);
            ((Buffer) duplicate).limit(offset + size);
            frame = new byte[size];
            duplicate.get(frame);
        } catch (Throwable ignored) {
            try {
                mediaCodec.releaseOutputBuffer(index, false);
                return;
            } catch (Throwable releaseFailed) {
                return;
            }
        }
        try {
            mediaCodec.releaseOutputBuffer(index, false);
        } catch (Throwable ignored) {
        }
        // Rechecked after the copy, since shutdown may have begun in the meantime.
        if (!deep.isCodecStopping.get() && CallActivityDeep.getEncoderRunning(deep).get()) {
            if (codecConfig) {
                try {
                    CallActivityDeep.handleCodecConfigBuffer(deep, frame);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            // The first non-config output frame marks the format as locked.
            if (!CallActivityDeep.isFormatLocked(deep)) {
                CallActivityDeep.markFormatLocked(deep);
            }
            byte[] annexB;
            try {
                // A null or empty result from the conversion to Annex B drops the frame, as does
                // any exception it throws.
                annexB = CsdUtil.normalizeCsdToAnnexB(frame);
                if (annexB == null) {
                    return;
                }
                if (annexB.length == 0) {
                    return;
                }
            } catch (Throwable ignored) {
                return;
            }
            boolean hasSps = CsdUtil.hasSps(annexB);
            boolean hasPps = CsdUtil.hasPps(annexB);
            boolean hasVcl = CsdUtil.hasVcl(annexB);
            // Parameter sets without picture data are only stored, not sent
            if ((hasSps || hasPps) && !hasVcl) {
                CallActivityDeep.storeParameterSets(deep, annexB);
                return;
            }
            // The frame is a keyframe if the codec flags it as one or the data contains an IDR NAL.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || CsdUtil.hasIdr(annexB)) {
                keyframe = true;
            } else {
                keyframe = false;
            }
            // A frame id and media timestamp are taken for every frame that gets this far, even if
            // a stop check below then keeps it from being sent.
            int frameId = CallActivityDeep.invokeNextOutboundVideoFrameId(deep);
            int outboundMediaTimestampMs = CallActivityDeep.invokeOutboundMediaTimestampMs(deep, CallActivityDeep.invokeOutboundVideoTimestampSourceNs(deep, bufferInfo));
            if (keyframe) {
                long lastSyncRequestMs = CallActivityDeep.getLastEncoderSyncFrameRequestMs(deep).get();
                long msSinceSyncRequest;
                if (lastSyncRequestMs > 0) {
                    msSinceSyncRequest = Math.max(0, elapsedRealtime - lastSyncRequestMs);
                } else {
                    msSinceSyncRequest = -1;
                }
                if (msSinceSyncRequest >= 0 && msSinceSyncRequest <= 5000) {
                    String str = deep.myCallid;
                }
            }
            // Fallback for when onOutputFormatChanged has not supplied both parameter sets: store
            // them from this frame instead, ignoring any failure.
            if (CallActivityDeep.getSps(deep) == null || CallActivityDeep.getPps(deep) == null) {
                try {
                    CallActivityDeep.storeParameterSets(deep, annexB);
                } catch (Throwable ignored) {
                }
            }
            if (keyframe) {
                // Example: an IDR frame with no SPS and PPS ahead of it is sent as sps + pps +
                // frame and flagged as a keyframe; a frame that already carries them, missing
                // stored sets, or any exception here falls through, and the frame is sent
                // unchanged.
                byte[] sps = CallActivityDeep.getSps(deep);
                byte[] pps = CallActivityDeep.getPps(deep);
                if (sps != null && pps != null) {
                    try {
                        if (!CsdUtil.keyframeHasSpsPpsBeforeIdr(annexB)) {
                            byte[] frameWithParameterSets = CsdUtil.concat(sps, pps, annexB);
                            if (frameWithParameterSets.length > 0) {
                                if (!deep.isCodecStopping.get() && CallActivityDeep.getEncoderRunning(deep).get()) {
                                    CallActivityDeep.invokeEnqueueVideoNal(deep, frameWithParameterSets, true, frameId, outboundMediaTimestampMs);
                                }
                                // Returns even when the stop check failed, so the frame is never
                                // sent a second time without its parameter sets.
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
            // Non-keyframes, and keyframes that were not rebuilt above, are sent here with the
            // keyframe flag as computed.
            if (!deep.isCodecStopping.get() && CallActivityDeep.getEncoderRunning(deep).get()) {
                CallActivityDeep.invokeEnqueueVideoNal(deep, annexB, keyframe, frameId, outboundMediaTimestampMs);
            }
        }
    }

    public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        try {
            byte[] csd0 = CsdUtil.getCsdBytes(mediaFormat, "csd-0");
            byte[] csd1 = CsdUtil.getCsdBytes(mediaFormat, "csd-1");
            byte[] csd0AnnexB = CsdUtil.normalizeCsdToAnnexB(csd0);
            byte[] csd1AnnexB = CsdUtil.normalizeCsdToAnnexB(csd1);
            // In H.264, NAL type 7 is SPS and type 8 is PPS; SPS is taken from csd-0, and for PPS
            // firstNonNull is given the csd-0 result first and the csd-1 result second.
            byte[] sps = CsdUtil.extractFirstH264NalOfType(csd0AnnexB, 7);
            byte[] pps = CsdUtil.firstNonNull(CsdUtil.extractFirstH264NalOfType(csd0AnnexB, 8), CsdUtil.extractFirstH264NalOfType(csd1AnnexB, 8));
            // Candidates shorter than 5 bytes are ignored, and any exception is swallowed, which
            // leaves any previously stored SPS or PPS in place.
            if (sps != null && sps.length >= 5) {
                CallActivityDeep.setSps(deep, sps);
            }
            if (pps != null && pps.length >= 5) {
                CallActivityDeep.setPps(deep, pps);
            }
        } catch (Throwable th) {
        }
    }
}
