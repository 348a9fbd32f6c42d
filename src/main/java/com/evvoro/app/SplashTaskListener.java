package com.evvoro.app;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/** Task and result callbacks forwarding to {@link SplashScreenActivity}, chosen by {@code mode}. */
public final class SplashTaskListener
        implements OnSuccessListener,
        OnFailureListener,
        ActivityResultCallback<ActivityResult> {

    public final SplashScreenActivity activity;
    public final int mode;

    public SplashTaskListener(SplashScreenActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Mode 0 runs the update check and any other value the resume check. A result that is not an
     * AppUpdateInfo throws ClassCastException.
     */
    @Override
    public void onSuccess(Object data) {
        switch (mode) {
            case 0:
                activity.handleAppUpdateInfo((AppUpdateInfo) data);
                break;
            default:
                activity.handleResumeUpdateInfo((AppUpdateInfo) data);
                break;
        }
    }

    /**
     * This switch tests 1, not 0. So for mode 2 and up, success takes the resume path but failure
     * takes the update-check path.
     */
    @Override
    public void onFailure(Exception e) {
        switch (mode) {
            case 1:
                activity.handleResumeFailure(e);
                break;
            default:
                activity.handleUpdateCheckFailure(e);
                break;
        }
    }

    /**
     * Mode is ignored for flow results.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        activity.handleUpdateFlowResult(result);
    }
}
