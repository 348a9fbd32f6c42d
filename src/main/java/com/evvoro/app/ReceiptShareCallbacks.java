package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.text.Text;

import org.json.JSONObject;

/**
 * Serves as both the success and error listener for one upload request and as both listeners for
 * one recognition task. Every callback goes to the same activity instance.
 */
public final class ReceiptShareCallbacks
        implements Response.Listener<JSONObject>, Response.ErrorListener, OnSuccessListener<Text>, OnFailureListener {
    public final ReceiptShareActivity activity;

    public ReceiptShareCallbacks(ReceiptShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        ReceiptShareActivity.onUploadSuccess(activity, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ReceiptShareActivity.handleUploadError(activity, error);
    }

    @Override
    public void onSuccess(Text result) {
        ReceiptShareActivity.onOcrResult(activity, result);
    }

    @Override
    public void onFailure(Exception e) {
        ReceiptShareActivity.onOcrFailure(activity, e);
    }
}
