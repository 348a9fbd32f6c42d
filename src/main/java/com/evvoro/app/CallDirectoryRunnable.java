package com.evvoro.app;

/** Runnable passing a text to one of {@link CallDirectoryActivity}'s tasks, chosen by {@code mode}. */
public final class CallDirectoryRunnable implements Runnable {

    public final CallDirectoryActivity activity;
    public final String text;
    public final int mode;

    public CallDirectoryRunnable(CallDirectoryActivity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }

    /**
     * Mode 0 updates the caller text and any other value shows it. The text is passed as given,
     * null included.
     */
    @Override
    public void run() {
        if (mode == 0) {
            CallDirectoryActivity.updateCallerText(activity, text);
        } else {
            CallDirectoryActivity.showCallerText(activity, text);
        }
    }
}
