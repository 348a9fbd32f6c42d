/*
 * Lets one CreatorMediaUploadActivity be wired to activity-result launchers, a LiveData observer
 * and Volley requests through a single forwarding type. Every callback casts its untyped argument
 * and passes it, with the activity, to a static CreatorMediaUploadActivity method; mode picks
 * which of four result handlers runs.
 */
package com.evvoro.app;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

/**
 * Only onActivityResult reads mode. The onChanged, onResponse and onErrorResponse callbacks go to
 * the same handler for every mode.
 */
public final class MediaUploadCallbackForwarder implements ActivityResultCallback, Response.Listener, Response.ErrorListener, Observer {
    public final int mode;
    public final CreatorMediaUploadActivity activity;

    public MediaUploadCallbackForwarder(CreatorMediaUploadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object obj) {
        // The observed value must be a List, which renderWorkInfos receives as is.
        CreatorMediaUploadActivity.renderWorkInfos(activity, (List) obj);
    }

    @Override
    public void onResponse(Object obj) {
        // Success and error both report to the same activity, so a history request can use this
        // one instance for both listeners.
        CreatorMediaUploadActivity.onHistoryLoaded(activity, (JSONObject) obj);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        CreatorMediaUploadActivity.onHistoryError(activity, error);
    }

    @Override
    public void onActivityResult(Object obj) {
        // Modes 0 and 2 expect an ActivityResult. Mode 1 and every mode above 2 expect a Boolean. A
        // mismatch throws ClassCastException.
        switch (mode) {
            case 0:
                // A picker and a video capture both yield an ActivityResult, so modes 0 and 2
                // share this cast but reach different handlers.
                CreatorMediaUploadActivity.onPickerResult(activity, (ActivityResult) obj);
                return;
            case 1:
                CreatorMediaUploadActivity.onCapturePhotoResult(activity, (Boolean) obj);
                return;
            case 2:
                CreatorMediaUploadActivity.onCaptureVideoResult(activity, (ActivityResult) obj);
                return;
            default:
                CreatorMediaUploadActivity.onCameraPermissionResult(activity, (Boolean) obj);
                return;
        }
    }
}
