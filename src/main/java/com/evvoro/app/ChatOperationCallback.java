/*
 * Adapts three callback interfaces onto one object whose target, argument and value fields mean
 * different things per use. They hold a ChatLocalStore with an owner String for execute, a MyChat
 * with a LinearLayoutManager for onComplete, or a Buddy_Profiles with an OnProfileLoaded for
 * onErrorResponse. Each method casts the fields back and forwards them together with value.
 */
package com.evvoro.app;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ChatOperationCallback implements ChatLocalStore.DatabaseOperation, ChatClient.Completion, Response.ErrorListener {
    public final Object target;
    public final Object argument;
    public final int value;

    /**
     * Builds the instance used by execute; value is the int handed to recentThreadsLocked.
     */
    public ChatOperationCallback(ChatLocalStore chatLocalStore, String str, int value) {
        this.target = chatLocalStore;
        this.argument = str;
        this.value = value;
    }

    /**
     * Serves onComplete or onErrorResponse, which cast without checks. The activity must therefore
     * be a MyChat or a Buddy_Profiles matching the callback that is registered, and obj must be
     * the matching LinearLayoutManager or OnProfileLoaded.
     */
    public ChatOperationCallback(AppCompatActivity activity, int value, Object obj) {
        this.target = activity;
        this.value = value;
        this.argument = obj;
    }

    @Override // com.evvoro.app.ChatClient.Completion
    public final void onComplete(boolean success, String str) {
        MyChat myChat = (MyChat) this.target;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.argument;
        myChat.onOlderLoadResult(this.value, linearLayoutManager, success, str);
    }

    @Override // Response.ErrorListener
    public final void onErrorResponse(VolleyError error) {
        Buddy_Profiles buddy_Profiles = (Buddy_Profiles) this.target;
        Buddy_Profiles.OnProfileLoaded onProfileLoaded = (Buddy_Profiles.OnProfileLoaded) this.argument;
        buddy_Profiles.onBuddyProfileError(this.value, onProfileLoaded, error);
    }

    @Override // com.evvoro.app.ChatLocalStore.DatabaseOperation
    public final Object execute() {
        ChatLocalStore chatLocalStore = (ChatLocalStore) this.target;
        String owner = (String) this.argument;
        // The value from recentThreadsLocked is returned unchanged as the operation's result.
        return ChatLocalStore.recentThreadsLocked(chatLocalStore, owner, this.value);
    }
}
