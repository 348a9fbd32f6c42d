/*
 * One object serves as both completion types for All_chat_New. Java picks the onComplete overload
 * by its parameter list, so the two-argument form carries the delete-all result and the
 * three-argument form carries a page of older summaries.
 */
package com.evvoro.app;

import org.json.JSONObject;

/**
 * Completion and ThreadPageCompletion for All_chat_New. Routes to the All_chat_New handlers.
 */
public final class AllChatCompletion implements ChatClient.Completion, ChatClient.ThreadPageCompletion {

    public final All_chat_New activity;

    public AllChatCompletion(All_chat_New activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(boolean success, String message) {
        activity.onDeleteAllChatsResult(success, message);
    }

    @Override
    public void onComplete(boolean success, boolean hasMore, JSONObject jsonObject) {
        activity.handleOlderSummaries(success, hasMore, jsonObject);
    }
}
