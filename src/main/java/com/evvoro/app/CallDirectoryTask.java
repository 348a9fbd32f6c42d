/*
 * Wraps one of seven CallDirectoryActivity static tasks as a Runnable, chosen by modes 0 to 5 with
 * a default; the activity captured at construction is passed to the task when it runs.
 */
package com.evvoro.app;

/** Runnable forwarding to one of {@link CallDirectoryActivity}'s tasks, chosen by {@code mode}. */
public final class CallDirectoryTask implements Runnable {

    public final CallDirectoryActivity activity;
    public final int mode;

    public CallDirectoryTask(CallDirectoryActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                CallDirectoryActivity.startCallScan(activity);
                break;
            case 1:
                CallDirectoryActivity.reloadCallLog(activity);
                break;
            case 2:
                CallDirectoryActivity.finishCallDirectory(activity);
                break;
            case 3:
                CallDirectoryActivity.updateCallCount(activity);
                break;
            case 4:
                CallDirectoryActivity.clearCallEntries(activity);
                break;
            case 5:
                CallDirectoryActivity.resetCallDirectory(activity);
                break;
            // Mode 6 and every value outside 0 to 5, negatives included, refresh the call list; no
            // break is needed as this is the last branch.
            default:
                CallDirectoryActivity.refreshCallList(activity);
        }
    }
}
