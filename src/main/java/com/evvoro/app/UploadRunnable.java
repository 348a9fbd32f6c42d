/*
 * Wraps a Dp_Upload outcome report as a Runnable: kind 0 reports success and any other kind
 * reports failure, both through static helpers that take the upload.
 */
package com.evvoro.app;

public final class UploadRunnable implements Runnable {
    public final int kind;
    public final Dp_Upload upload;

    public UploadRunnable(Dp_Upload upload, int kind) {
        this.kind = kind;
        this.upload = upload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: Dp_Upload.reportUploadSuccess(upload); break;
            default: Dp_Upload.reportUploadFailure(upload); break;
        }
    }
}
