package com.evvoro.app;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

/**
 * Serves as both the success and error listener for one upload request and as both listeners for
 * one recognition task. Every callback goes to the same activity instance.
 */
public final class ReceiptShareCallbacks
        implements n5.p_2, n5.o_2, OnSuccessListener<rc.d_2>, OnFailureListener {
    public final ReceiptShareActivity activity;

    public ReceiptShareCallbacks(ReceiptShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // The cast throws ClassCastException if the response is not a JSONObject.
        ReceiptShareActivity.onUploadSuccess(activity, (JSONObject) response);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        ReceiptShareActivity.handleUploadError(activity, error);
    }

    @Override
    public void onSuccess(rc.d_2 result) {
        ReceiptShareActivity.onOcrResult(activity, result);
    }

    @Override
    public void onFailure(Exception e) {
        ReceiptShareActivity.onOcrFailure(activity, e);
    }
}
