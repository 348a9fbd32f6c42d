package com.evvoro.app;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Each interface method ignores which constructor ran and casts the fields itself. An instance
 * therefore works only as the callback its fields match.
 */
public final class ChatOperationCallback implements ChatLocalStore.DatabaseOperation, ChatClient.Completion, n5.o_2 {
    public final Object target;
    public final Object argument;
    public final int value;

    /**
     * Builds the instance used by runForResult; value is the int handed to recentThreads2.
     */
    public ChatOperationCallback(ChatLocalStore chatLocalStore, String str, int value) {
        this.target = chatLocalStore;
        this.argument = str;
        this.value = value;
    }

    /**
     * Builds the instance used by onComplete (MyChat with a LinearLayoutManager) or by
     * onErrorResponse (Buddy_Profiles with an OnProfileLoaded). The activity must be the type the
     * firing callback expects.
     */
    public ChatOperationCallback(g.m_2 activity, int value, Object obj) {
        this.target = activity;
        this.value = value;
        this.argument = obj;
    }

    @Override // com.evvoro.app.ChatClient.Completion
    public final void onComplete(boolean success, String str) {
        MyChat myChat = (MyChat) this.target;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.argument;
        MyChat.onOlderLoadResult(myChat, this.value, linearLayoutManager, success, str);
    }

    @Override // n5.o_2
    public final void onErrorResponse(n5.t_2 error) {
        Buddy_Profiles buddy_Profiles = (Buddy_Profiles) this.target;
        Buddy_Profiles.OnProfileLoaded onProfileLoaded = (Buddy_Profiles.OnProfileLoaded) this.argument;
        Buddy_Profiles.onProfileRequestError(buddy_Profiles, this.value, onProfileLoaded, error);
    }

    @Override // com.evvoro.app.ChatLocalStore.DatabaseOperation
    public final Object runForResult() {
        ChatLocalStore chatLocalStore = (ChatLocalStore) this.target;
        String str = (String) this.argument;
        return ChatLocalStore.recentThreads2(chatLocalStore, str, this.value);
    }
}
