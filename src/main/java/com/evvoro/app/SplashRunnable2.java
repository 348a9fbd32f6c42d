package com.evvoro.app;

public final class SplashRunnable2 implements Runnable{
    public final int kind;
    public final Splash splash;
    public SplashRunnable2(Splash splash,int kind) {
        this.kind=kind;
        this.splash=splash;
    }

    @Override public final void run() {
        // Kind 0 retries the fetch; any other value rechecks the policy.
        switch (kind) {
            case 0:
                Splash.retryFetch(splash);
                return;
            default:
                Splash.recheckPolicyOnce(splash);
                return;
        }
    }
}
