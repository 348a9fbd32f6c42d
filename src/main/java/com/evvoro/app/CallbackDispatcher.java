/*
 * Implements seven callback interfaces in one class and routes each call to a handler elsewhere,
 * casting target to the type that handler needs. Only the Volley error and response callbacks read
 * kind; the activity-result, task-completion, database-operation and gift-list callbacks ignore it
 * and always cast target the same way. A dispatcher must therefore be built with the target type
 * its registered callback expects, or the cast fails when the callback fires.
 */
package com.evvoro.app;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.text.TextRecognizer;

import java.util.List;

import org.json.JSONObject;
import androidx.activity.result.ActivityResultCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CallbackDispatcher implements Response.ErrorListener, GiftClient.ListCompletion, KarmaCommunicationsApi.Failure,
        ChatLocalStore.DatabaseOperation, Response.Listener, ActivityResultCallback, OnCompleteListener {
    /**
     * Read only by onErrorResponse and onResponse; for errors, 0, 2, 4, 5, 6, 7, 10 and 12 have
     * their own handlers and every other value goes to GiftSendActivity.
     */
    public final int kind;
    public final Object target;

    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object value) {
        Dp_Upload.handlePickedImage((Dp_Upload) this.target, (Uri) value);
    }

    @Override
    public final void onComplete(Task task) {
        ReceiptShareActivity.closeDetector((TextRecognizer) this.target, task);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (this.kind) {
            case 0:
                ActivityHeartbeat.handleFailure((SharedPreferences) this.target, error);
                return;
            case 1:
            case 3:
            case 8:
            case 9:
            case 11:
            // Kinds 1, 3, 8, 9 and 11 share the default branch, so they reach the gift send error
            // handler exactly like unknown kinds.
            default:
                GiftSendActivity.dispatchSendError((GiftSendActivity) this.target, error);
                return;
            case 2:
                ChatClient.onLoadThreadPageError((ChatClient.ThreadPageCompletion) this.target, error);
                return;
            case 4:
                CreatorFeedActivity.windowLoadFailed((CreatorFeedItem) this.target, error);
                return;
            case 5:
                ((Agent) this.target).handleDownloadError(error);
                return;
            case 6:
                ((BlockAdapter) this.target).showUpdateFailure(error);
                return;
            case 7:
                ((BlockedUsers) this.target).onBlockListUpdateFailed(error);
                return;
            case 10:
                ((DownloadPersons) this.target).resetRequestFlag(error);
                return;
            case 12:
                ((Feedback) this.target).handleSubmitError(error);
                return;
        }
    }

    @Override
    public final void onResponse(Object obj) {
        switch (this.kind) {
            // Kind 8 reads target as a Runnable here, while onErrorResponse reads kind 8 as a
            // GiftSendActivity.
            case 8:
                CrashReporter.runQuietly((Runnable) this.target, (JSONObject) obj);
                return;
            // Every kind other than 8 goes to DndHelper with target cast to a String.
            default:
                DndHelper.handleSyncResponse((String) this.target, (JSONObject) obj);
                return;
        }
    }

    @Override
    public final Object execute() {
        return ChatLocalStore.runAction((ChatLocalStore.DatabaseAction) this.target);
    }

    @Override
    public final void onComplete(boolean success, List list) {
        ((AllGift) this.target).applyGifts(success, list);
    }
}
