/*
 * Click listener that sends each button press on the media upload screen, with the clicked View,
 * to one of eight static CreatorMediaUploadActivity handlers picked by mode.
 */
package com.evvoro.app;

import android.view.View;

public final class MediaUploadClickForwarder implements View.OnClickListener {
    public final int mode;
    public final CreatorMediaUploadActivity activity;

    public MediaUploadClickForwarder(CreatorMediaUploadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 6 are close, choose file, take photo, record video, start, cancel and retry
        // upload; 7 and every other value, for example 9 or -1, open the terms.
        switch (mode) {
            case 0:
                CreatorMediaUploadActivity.onCloseClicked(activity, view);
                break;
            case 1:
                CreatorMediaUploadActivity.onChooseFileClicked(activity, view);
                break;
            case 2:
                CreatorMediaUploadActivity.onTakePhotoClicked(activity, view);
                break;
            case 3:
                CreatorMediaUploadActivity.onRecordVideoClicked(activity, view);
                break;
            case 4:
                CreatorMediaUploadActivity.onStartUploadClicked(activity, view);
                break;
            case 5:
                CreatorMediaUploadActivity.onCancelUploadClicked(activity, view);
                break;
            case 6:
                CreatorMediaUploadActivity.onRetryUploadClicked(activity, view);
                break;
            default:
                CreatorMediaUploadActivity.onTermsClicked(activity, view);
                break;
        }
    }
}
