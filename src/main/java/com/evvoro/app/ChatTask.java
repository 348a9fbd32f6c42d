/*
 * Packs the arguments of a chat send into one object that ChatClient and ChatLocalStore can call
 * back later. The constructor that ran fixes kind and what payload holds: a completion for kind 0,
 * a ChatMessage for kind 1 and a date string for kind 2. onResponse serves the kind 0 reply to the
 * send, and run serves the two store writes.
 */
package com.evvoro.app;

import org.json.JSONObject;

/**
 * Chat callback and database action: as a Success it forwards the submit response to
 * ChatClient; as a DatabaseAction it runs the matching ChatLocalStore body.
 */
public final class ChatTask implements KarmaCommunicationsApi.Success, ChatLocalStore.DatabaseAction {

    public final int kind;   // 0 = Success callback, 1 = putPendingMessage, 2 = ensureThread
    public final String sender;
    public final String recipient;
    public final ChatLocalStore store;
    /**
     * Typed as Object because its type depends on the constructor; each reader casts it to the
     * type that matches the kind it expects.
     */
    public final Object payload;
    public final String threadId;
    public final String body;

    public ChatTask(String sender, String recipient, ChatLocalStore store, ChatClient.Completion payload,
             String threadId, String body) {
        this.kind = 0;
        this.sender = sender;
        this.recipient = recipient;
        this.store = store;
        this.payload = payload;
        this.threadId = threadId;
        this.body = body;
    }

    public ChatTask(ChatLocalStore store, String sender, ChatMessage payload, String recipient,
             String threadId, String body) {
        this.kind = 1;
        this.store = store;
        this.sender = sender;
        this.payload = payload;
        this.recipient = recipient;
        this.threadId = threadId;
        this.body = body;
    }

    public ChatTask(ChatLocalStore store, String sender, String recipient, String threadId, String body,
             String dateText) {
        this.kind = 2;
        this.store = store;
        this.sender = sender;
        this.recipient = recipient;
        this.threadId = threadId;
        this.body = body;
        this.payload = dateText;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Casts payload to Completion, which only the kind 0 constructor stores.
        ChatClient.onSubmitMessageResponse(sender, recipient, store,
                (ChatClient.Completion) payload, threadId, body, response);
    }

    @Override
    public void run() {
        // Kind 1 stores a pending message; kind 2 falls to the else branch, which passes payload
        // to ensureThread as the date text.
        if (kind == 1) {
            ChatLocalStore.putPendingMessage(store, sender, (ChatMessage) payload, recipient, threadId, body);
        } else {
            ChatLocalStore.ensureThread(store, sender, recipient, threadId, body, (String) payload);
        }
    }
}
