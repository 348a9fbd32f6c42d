package com.evvoro.app;

/** Runnable forwarding to one of {@link SplashScreenActivity}'s tasks, chosen by {@code mode}. */
public final class SplashRunnable implements Runnable {

    public final SplashScreenActivity activity;
    public final int mode;

    public SplashRunnable(SplashScreenActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Mode 0 runs the delayed navigation check; any other value runs the posted navigation.
     */
    @Override
    public void run() {
        if (mode == 0) {
            activity.checkNavigationAfterDelay();
        } else {
            activity.navigateHomeOrFinish();
        }
    }
}
