/*
 * Lets one Runnable class stand in for 23 unrelated deferred tasks: the caller stores a target and
 * a mode, and run() casts the target to the type that mode expects and calls that task. Keeping
 * target and mode matched is up to the caller; a mismatched target throws ClassCastException when
 * the task runs, not when it is built.
 */
package com.evvoro.app;

import android.widget.AutoCompleteTextView;

import com.bumptech.glide.request.target.CustomTarget;

import java.io.File;

/** Runnable that forwards its target object to a fixed method, chosen by {@code mode}. */
public final class DispatchRunnable implements Runnable {

    public final int mode;
    public final Object target;

    /**
     * The target comes first and the mode second, the reverse of the field order.
     */
    public DispatchRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        // Modes 0 to 21 each expect their own target type; any other mode treats the target as an
        // AutoCompleteTextView.
        switch (mode) {
            case 0:
                BtAudioDeviceCallback.runAudioDevicesRemoved((BtAudioDeviceCallback) target);
                break;
            case 1:
                BtAudioHelper.PendingRouteTask.runPendingRouteTask((BtAudioHelper.PendingRouteTask) target);
                break;
            case 2:
                CallCameraSessionCallback.invokeConfiguredCheck((CallCameraSessionCallback) target);
                break;
            case 3:
                CallEncoderCallback.invokeEncoderErrorEnd((CallEncoderCallback) target);
                break;
            case 4:
                ((CreatorFeedAdapter.Holder) target).activateCurrent();
                break;
            case 5:
                GPBillingReconnect.bridgeReconnect((GPBillingReconnect) target);
                break;
            case 6:
                LanguagePackCallback.runLanguageSelection((LanguageSelectionActivity) target);
                break;
            case 7:
                SafeToast.dispatchShow((SafeToast) target);
                break;
            case 8:
                // Here the target is a String rather than an owning object, and it is passed
                // straight to the static connect call.
                WsWakeNudgeTick.connectNow((String) target);
                break;
            case 9:
                AdaptiveFeedbackScheduler.triggerStatsFeedback((AdaptiveFeedbackScheduler) target);
                break;
            case 10:
                ((All_call_adapt) target).showGenericErrorToast();
                break;
            case 11:
                ((AudioPlayerManager) target).writerLoop();
                break;
            case 12:
                AudioStreamer.runResolveServerAddress((AudioStreamer) target);
                break;
            case 13:
                // The target is the File to delete.
                CrashReporter.safeDelete((File) target);
                break;
            case 14:
                ((Favourite) target).renderFriendsState();
                break;
            case 15:
                ((Fullscreen) target).finishOrHome();
                break;
            case 16:
                ((GiftActivity) target).syncDynamicRowHeights();
                break;
            case 17:
                ImeiLogin.cancelPendingLocation((ImeiLogin) target);
                break;
            case 18:
                IncomingCallNotifier.clearGlideTarget((CustomTarget) target);
                break;
            case 19:
                MyApplication.uploadPendingCrash((MyApplication) target);
                break;
            case 20:
                ((PingManager) target).sendPingOnce();
                break;
            case 21:
                ((RateUs) target).dispatchFallbackDialog();
                break;
            // Mode 22 and any out-of-range value, negatives included, open the drop-down of the
            // target text view.
            default:
                ((AutoCompleteTextView) target).showDropDown();
        }
    }
}
