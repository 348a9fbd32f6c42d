package com.evvoro.app;

public final class SplashRunnable2 implements Runnable{
    public final int kind;
    public final Splash splash;
    public SplashRunnable2(Splash splash,int kind) {
        this.kind=kind;
        this.splash=splash;
    }

    @Override public final void run() {
        // Kind 0 retries the device lookup; any other value shows the policy dialog.
        switch (kind) {
            case 0:
                splash.retryDeviceLookup();
                return;
            default:
                splash.showPolicyDialogDeferred();
                return;
        }
    }
}
