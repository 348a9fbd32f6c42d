package com.evvoro.app;

import java.util.List;

import org.json.JSONObject;

/**
 * Only e reads mode. The a, onResponse and onErrorResponse callbacks go to the same handler for
 * every mode.
 */
public final class MediaUploadCallbackForwarder implements d.b_2, n5.p_2, n5.o_2, androidx.lifecycle.e0_2 {
    public final int mode;
    public final CreatorMediaUploadActivity activity;

    public MediaUploadCallbackForwarder(CreatorMediaUploadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void a(Object obj) {
        CreatorMediaUploadActivity.renderWorkInfos2(activity, (List) obj);
    }

    @Override
    public void onResponse(Object obj) {
        CreatorMediaUploadActivity.onHistoryLoaded(activity, (JSONObject) obj);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        CreatorMediaUploadActivity.onHistoryError(activity, error);
    }

    @Override
    public void e(Object obj) {
        // Modes 0 and 2 expect a d.a_2. Mode 1 and every mode above 2 expect a Boolean. A mismatch
        // throws ClassCastException.
        switch (mode) {
            case 0:
                CreatorMediaUploadActivity.onPickerResult(activity, (d.a_2) obj);
                return;
            case 1:
                CreatorMediaUploadActivity.onCapturePhotoResult(activity, (Boolean) obj);
                return;
            case 2:
                CreatorMediaUploadActivity.onCaptureVideoResult(activity, (d.a_2) obj);
                return;
            default:
                CreatorMediaUploadActivity.onCameraPermissionResult(activity, (Boolean) obj);
                return;
        }
    }
}
