/*
 * Acts as either a Play services task completion listener or a KarmaCommunicationsApi failure
 * callback, depending on what target holds. onComplete treats target as a RateUs screen and passes
 * on the timestamp with the task. onErrorResponse treats target as a String and calls onSyncFailed
 * for kind 0 or onThreadsFailed otherwise.
 */
package com.evvoro.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.android.volley.VolleyError;

public final class ChatSyncCallback implements KarmaCommunicationsApi.Failure, OnCompleteListener {
    public final int kind;
    public final Object target;
    public final long timestamp;

    public ChatSyncCallback(Object target, int kind, long timestamp) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        ((RateUs) this.target).dispatchReviewFlowFinished(this.timestamp, task);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // onComplete never consults kind; only this error path reads it.
        switch (this.kind) {
            case 0:
                ChatSyncManager.onSyncFailed((String) this.target, this.timestamp, error);
                return;
            default:
                ChatSyncManager.onThreadsFailed((String) this.target, this.timestamp, error);
                return;
        }
    }
}
