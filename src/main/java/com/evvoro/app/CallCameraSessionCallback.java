/*
 * Camera2 session callback that, once a capture session is configured, starts the shared video
 * encoder if needed and then runs a repeating record-template request that streams camera frames
 * into the given surfaces. All state lives on the CallActivityDeep instance and is reached through
 * its static accessors. A configuration failure, a missing camera device or an exception while
 * building the request tears down the session, encoder and encoder input surface, clears their
 * references, sends BYE and ends the call. The first successful configuration also schedules a
 * one-off delayed telemetry probe.
 */
package com.evvoro.app;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import java.util.List;

class CallCameraSessionCallback extends CameraCaptureSession.StateCallback {
    final CallActivityDeep deep;
    final List surfaces;

    public CallCameraSessionCallback(CallActivityDeep deep, List surfaces) {
        super();
        this.deep = deep;
        this.surfaces = surfaces;
    }

    /**
     * The running flags are cleared first, so the encoder output callback, which checks them,
     * stops sending before the objects are released; each release is wrapped so that one failure
     * cannot stop the rest of the teardown.
     */
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        CallActivityDeep.getEncoderRunning(deep).set(false);
        CallActivityDeep.getCameraRunning(deep).set(false);
        try {
            cameraCaptureSession.close();
        } catch (Exception e) {
        }
        CallActivityDeep.setCaptureSession(deep, null);
        try {
            if (CallActivityDeep.getMediaCodecEncoder(deep) != null) {
                CallActivityDeep.getMediaCodecEncoder(deep).release();
            }
        } catch (Exception e2) {
        }
        CallActivityDeep.clearMediaCodecEncoder(deep);
        if (CallActivityDeep.getEncoderInputSurface(deep) != null) {
            try {
                CallActivityDeep.getEncoderInputSurface(deep).release();
            } catch (Exception e3) {
            }
            CallActivityDeep.clearEncoderInputSurface(deep);
        }
        deep.action("BYE");
        deep.onCallEnd("camera session configure failed");
    }

    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        Integer num = 1;
        // A session configured after codec shutdown has begun is only closed; no BYE is sent and
        // onCallEnd is not called.
        if (deep.isCodecStopping.get()) {
            try {
                cameraCaptureSession.close();
            } catch (Exception e) {
            }
        } else if (CallActivityDeep.getCameraDevice(deep) == null) {
            try {
                cameraCaptureSession.close();
            } catch (Exception e2) {
            }
            deep.action("BYE");
            deep.onCallEnd("no camera in create capture session");
        } else {
            CallActivityDeep.setCaptureSession(deep, cameraCaptureSession);
            CallMemoryTelemetry.record("camera_configured");
            // compareAndSet lets the 3000 ms probe be posted only once for this deep instance,
            // however many sessions get configured.
            if (CallActivityDeep.getCallMemoryStableProbeScheduled(deep).compareAndSet(false, true)) {
                CallActivityDeep.getMainHandler(deep).postDelayed(new DispatchRunnable(this, 2), 3000L);
            }
            try {
                // The encoder is started only when it is not already running, since
                // MediaCodec.start on a started codec throws; the bitrate manager is set up right
                // after that start.
                if (!CallActivityDeep.getEncoderRunning(deep).get()) {
                    CallActivityDeep.getMediaCodecEncoder(deep).start();
                    CallActivityDeep.getEncoderRunning(deep).set(true);
                    CallActivityDeep.invokeEnsureVideoAdaptiveBitrateManager(deep);
                }
                CallActivityDeep.requestSyncFrameAfterCameraConfigured(deep);
                // Template 3 is CameraDevice.TEMPLATE_RECORD; every surface passed to the
                // constructor becomes a target, so each captured frame goes to all of them.
                CaptureRequest.Builder createCaptureRequest = CallActivityDeep.getCameraDevice(deep).createCaptureRequest(3);
                for (Surface surface : (List<Surface>) surfaces) {
                    createCaptureRequest.addTarget(surface);
                }
                // Camera2 constants: CONTROL_MODE_AUTO (1), CONTROL_AF_MODE_CONTINUOUS_VIDEO (3)
                // and CONTROL_AE_MODE_ON (1).
                createCaptureRequest.set(CaptureRequest.CONTROL_MODE, num);
                createCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, 3);
                createCaptureRequest.set(CaptureRequest.CONTROL_AE_MODE, num);
                try {
                    // A range with equal bounds asks auto-exposure to hold exactly FPS frames per
                    // second; any exception here is ignored and the request goes on without it.
                    createCaptureRequest.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(deep.FPS, deep.FPS));
                } catch (Exception e3) {
                }
                try {
                    // 0 is CONTROL_VIDEO_STABILIZATION_MODE_OFF.
                    createCaptureRequest.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 0);
                } catch (Exception ignored) {
                }
                cameraCaptureSession.setRepeatingRequest(createCaptureRequest.build(), new CameraCaptureSession.CaptureCallback() {
                    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
                        CallActivityDeep.setCamFrameCount(deep, CallActivityDeep.getCamFrameCount(deep) + 1L);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // The first completed capture opens the counting window, since a zero
                        // timestamp means no window has started yet.
                        if (CallActivityDeep.getCamLastLogMs(deep) == 0) {
                            CallActivityDeep.setCamLastLogMs(deep, elapsedRealtime);
                        }
                        long cam_last_log_ms = elapsedRealtime - CallActivityDeep.getCamLastLogMs(deep);
                        // Once a window reaches 10 s, the rate is frames × 1000 / window, e.g. 300
                        // frames in 10000 ms gives 30.00 fps; then the count and window start
                        // reset.
                        if (cam_last_log_ms >= 10000L) {
                            String.format("camera_capture fps=%.2f frames=%d window_ms=%d", Float.valueOf((((float) CallActivityDeep.getCamFrameCount(deep)) * 1000.0f) / ((float) cam_last_log_ms)), Long.valueOf(CallActivityDeep.getCamFrameCount(deep)), Long.valueOf(cam_last_log_ms));
                            CallActivityDeep.setCamFrameCount(deep, 0L);
                            CallActivityDeep.setCamLastLogMs(deep, elapsedRealtime);
                        }
                    }
                }, CallActivityDeep.getBackgroundHandlerCamera(deep));
                // cameraRunning is set only after setRepeatingRequest has succeeded.
                CallActivityDeep.getCameraRunning(deep).set(true);
            } catch (Exception e6) {
                e6.toString();
                // Same teardown as onConfigureFailed, plus an encoder stop, because the encoder
                // may have been started just above.
                CallActivityDeep.getEncoderRunning(deep).set(false);
                CallActivityDeep.getCameraRunning(deep).set(false);
                try {
                    cameraCaptureSession.close();
                } catch (Exception ignored) {
                }
                CallActivityDeep.setCaptureSession(deep, null);
                try {
                    CallActivityDeep.getMediaCodecEncoder(deep).stop();
                } catch (Exception ignored) {
                }
                try {
                    CallActivityDeep.getMediaCodecEncoder(deep).release();
                } catch (Exception ignored) {
                }
                CallActivityDeep.clearMediaCodecEncoder(deep);
                if (CallActivityDeep.getEncoderInputSurface(deep) != null) {
                    try {
                        CallActivityDeep.getEncoderInputSurface(deep).release();
                    } catch (Exception ignored) {
                    }
                    CallActivityDeep.clearEncoderInputSurface(deep);
                }
                deep.action("BYE");
                deep.onCallEnd("capture session configure failed");
            }
        }
    }

    /**
     * The probe 3 s after the first configured session. Checked again when it fires, since the
     * call may have ended within those 3 seconds.
     */
    static void invokeConfiguredCheck(CallCameraSessionCallback callback) {
        CallActivityDeep deep = callback.deep;
        if (CallActivityDeep.getCameraConfiguredFlag(deep).get() && !CallActivityDeep.getIsEnding(deep).get()) {
            CallMemoryTelemetry.record("camera_configured_plus_3s");
        }
    }
}
