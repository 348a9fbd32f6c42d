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
     * Mode 0 runs the navigation check; any other value runs the scheduled navigation.
     */
    @Override
    public void run() {
        if (mode == 0) {
            SplashScreenActivity.runNavigationCheck(activity);
        } else {
            SplashScreenActivity.runScheduledNavigation(activity);
        }
    }
}
