/*
 * Runnable that lets a CreatorMediaUploadActivity step be posted for later: a prepare failure or a
 * validation history poll.
 */
package com.evvoro.app;

public final class MediaUploadRunnable implements Runnable {
    public final int mode;
    public final CreatorMediaUploadActivity activity;

    public MediaUploadRunnable(CreatorMediaUploadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode 0 reports the prepare failure; any other value polls history.
        switch (mode) {
            case 0:
                CreatorMediaUploadActivity.onPrepareFailed(activity);
                break;
            default:
                CreatorMediaUploadActivity.pollValidationHistory(activity);
                break;
        }
    }
}
