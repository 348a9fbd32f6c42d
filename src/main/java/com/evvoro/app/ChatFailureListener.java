/*
 * Adapts a KarmaCommunicationsApi failure into one of three ChatClient error handlers, each given
 * the stored Completion and the VolleyError: kind 0 for mark-read, 1 for delete-thread, and any
 * other kind for delete-all-threads.
 */
package com.evvoro.app;

import com.android.volley.VolleyError;

public final class ChatFailureListener implements KarmaCommunicationsApi.Failure {
    public final int kind;
    public final ChatClient.Completion completion;

    public ChatFailureListener(ChatClient.Completion completion, int kind) {
        this.kind = kind;
        this.completion = completion;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 0: ChatClient.onMarkReadError(completion, error); break;
            case 1: ChatClient.onDeleteThreadError(completion, error); break;
            default: ChatClient.onDeleteAllThreadsError(completion, error); break;
        }
    }
}
