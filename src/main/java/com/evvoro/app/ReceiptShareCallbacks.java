/*
 * Gathers four ReceiptShareActivity callbacks in one object: the Volley reply and error go to
 * finishUpload and finishUploadWithError, and the ML Kit text recognition result and failure go to
 * handleOcrText and handleOcrError.
 */
package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.text.Text;

import org.json.JSONObject;

public final class ReceiptShareCallbacks
        implements Response.Listener<JSONObject>, Response.ErrorListener, OnSuccessListener<Text>, OnFailureListener {
    public final ReceiptShareActivity activity;

    public ReceiptShareCallbacks(ReceiptShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // No method reads a kind, so one instance can be registered for the upload and the text
        // recognition at once.
        activity.finishUpload(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.finishUploadWithError(error);
    }

    @Override
    public void onSuccess(Text result) {
        activity.handleOcrText(result);
    }

    @Override
    public void onFailure(Exception e) {
        activity.handleOcrError(e);
    }
}
