package com.evvoro.app;

import android.content.Context;

/** Runnable forwarding a context to a fixed static task, chosen by {@code mode}. */
public final class StartupRunnable implements Runnable {

    public final Context context;
    public final int mode;

    public StartupRunnable(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Mode 0 runs the due token-fetch retry; any other value finishes the pending crash scan. Both
     * use the same context.
     */
    @Override
    public void run() {
        switch (mode) {
            case 0:
                KarmaFcmRegistration.onTokenFetchRetryDue(context);
                break;
            default:
                CrashReporter.finishPendingCrashScan(context);
                break;
        }
    }
}
