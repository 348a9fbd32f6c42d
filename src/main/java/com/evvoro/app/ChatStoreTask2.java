package com.evvoro.app;

import java.io.Serializable;

/**
 * execute ignores kind and needs extra to be a String[], while run needs a String. Only the
 * first constructor can supply an array.
 */
public final class ChatStoreTask2 implements ChatLocalStore.DatabaseAction, ChatLocalStore.DatabaseOperation {
    public final int kind;
    public final ChatLocalStore store;
    public final long value;
    public final String text;
    public final Serializable extra;

    public ChatStoreTask2(ChatLocalStore chatLocalStore, String str, Serializable serializable, long value, int kind) {
        this.kind = kind;
        this.store = chatLocalStore;
        this.text = str;
        this.extra = serializable;
        this.value = value;
    }

    /**
     * Fixes kind 1, so run marks the thread read. extra is a String, so this instance cannot serve
     * execute.
     */
    public ChatStoreTask2(long value, ChatLocalStore chatLocalStore, String str, String extra) {
        this.kind = 1;
        this.store = chatLocalStore;
        this.value = value;
        this.text = str;
        this.extra = extra;
    }

    @Override // com.evvoro.app.ChatLocalStore.DatabaseOperation
    public final Object execute() {
        String[] values = (String[]) this.extra;
        long value = this.value;
        return ChatLocalStore.queryLongOf(this.store, this.text, values, value);
    }

    @Override // com.evvoro.app.ChatLocalStore.DatabaseAction
    public final void run() {
        // Kind 0 applies a peer receipt and any other value marks the thread read. Both static
        // calls take value first.
        switch (this.kind) {
            case 0: {
                String thread = (String) this.extra;
                ChatLocalStore.applyPeerReceiptLocked(this.value, this.store, this.text, thread);
                return;
            }
            default: {
                String thread = (String) this.extra;
                ChatLocalStore.markThreadReadLocked(this.value, this.store, this.text, thread);
                return;
            }
        }
    }
}
