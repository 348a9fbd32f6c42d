/*
 * Forwards a successful KarmaCommunicationsApi response to one of two ChatClient handlers,
 * carrying along the state each one needs. The constructor used fixes mode: the first stores a
 * Completion and a String result and leads to onMarkReadResponse, the second stores a Context and
 * a ThreadPageCompletion and leads to onLoadThreadPageResponse.
 */
package com.evvoro.app;

import android.content.Context;

import org.json.JSONObject;

public final class ChatSendSuccessCallback implements KarmaCommunicationsApi.Success {
    /**
     * Holds the Completion in mode 0 and the Context in mode 1; extra holds the String result in
     * mode 0 and the ThreadPageCompletion in mode 1.
     */
    public final Object completionOrContext;
    public final Object extra;
    public final int mode;
    public final ChatLocalStore store;
    public final String threadId;
    public final long userId;

    public ChatSendSuccessCallback(long userId, ChatClient.Completion completion, ChatLocalStore store, String threadId, String result) {
        this.mode = 0;
        this.userId = userId;
        this.completionOrContext = completion;
        this.store = store;
        this.threadId = threadId;
        this.extra = result;
    }

    @Override
    public final void onResponse(JSONObject obj) {
        switch (this.mode) {
            case 0:
                ChatClient.onMarkReadResponse(this.userId, (ChatClient.Completion) this.completionOrContext, this.store, this.threadId, (String) this.extra, obj);
                return;
            // Any mode other than 0 takes the thread-page path.
            default:
                ChatClient.onLoadThreadPageResponse(this.threadId, this.store, (Context) this.completionOrContext, this.userId, (ChatClient.ThreadPageCompletion) this.extra, obj);
                return;
        }
    }

    public ChatSendSuccessCallback(String threadId, ChatLocalStore store, Context context, long userId, ChatClient.ThreadPageCompletion threadPageCompletion) {
        this.mode = 1;

        this.threadId = threadId;
        this.store = store;
        this.completionOrContext = context;
        this.userId = userId;
        this.extra = threadPageCompletion;
    }

}
