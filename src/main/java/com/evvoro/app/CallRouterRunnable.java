package com.evvoro.app;

/** Runnable forwarding to one of {@link CallRouterActivity}'s tasks, chosen by {@code mode}. */
public final class CallRouterRunnable implements Runnable {

    public final CallRouterActivity activity;
    public final int mode;

    public CallRouterRunnable(CallRouterActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Mode 0 opens the home screen; any other value finishes the activity.
     */
    @Override
    public void run() {
        if (mode == 0) {
            CallRouterActivity.openHomeFromTask(activity);
        } else {
            CallRouterActivity.finishFromTask(activity);
        }
    }
}
