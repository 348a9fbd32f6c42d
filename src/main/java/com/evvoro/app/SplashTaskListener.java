package com.evvoro.app;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/** Task and result callbacks forwarding to {@link SplashScreenActivity}, chosen by {@code mode}. */
public final class SplashTaskListener
        implements OnSuccessListener,
        OnFailureListener,
        d.b_2 {

    public final SplashScreenActivity activity;
    public final int mode;

    public SplashTaskListener(SplashScreenActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Mode 0 runs the update check and any other value the resume check. A result that is not a
     * t9.a_2 throws ClassCastException.
     */
    @Override
    public void onSuccess(Object data) {
        switch (mode) {
            case 0:
                SplashScreenActivity.runUpdateCheck(activity, (t9.a_2) data);
                break;
            default:
                SplashScreenActivity.runResumeUpdateCheck(activity, (t9.a_2) data);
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
                SplashScreenActivity.runResumeFailure(activity, e);
                break;
            default:
                SplashScreenActivity.runUpdateCheckFailure(activity, e);
                break;
        }
    }

    /**
     * Mode is ignored for flow results.
     */
    @Override
    public void e(Object result) {
        SplashScreenActivity.runUpdateFlowResult(activity, (d.a_2) result);
    }
}
