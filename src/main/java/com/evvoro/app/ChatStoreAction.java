/*
 * Deferred ChatLocalStore action that runs one of three locked helpers on the stored String,
 * chosen by kind.
 */
package com.evvoro.app;

public final class ChatStoreAction implements ChatLocalStore.DatabaseAction {
    public final int kind;
    public final ChatLocalStore store;
    public final String text;

    public ChatStoreAction(ChatLocalStore chatLocalStore, String str, int kind) {
        this.kind = kind;
        this.store = chatLocalStore;
        this.text = str;
    }

    @Override // com.evvoro.app.ChatLocalStore.DatabaseAction
    public final void run() {
        // Kind 0 reaches clearAccountLocked and 1 reaches alignRealtimeCursorToSyncLocked. Any
        // other value reaches deleteAllThreadsLocked, so an unexpected kind falls through to the
        // thread delete.
        switch (this.kind) {
            case 0:
                ChatLocalStore.clearAccountLocked(this.store, this.text);
                return;
            case 1:
                ChatLocalStore.alignRealtimeCursorToSyncLocked(this.store, this.text);
                return;
            default:
                ChatLocalStore.deleteAllThreadsLocked(this.store, this.text);
                return;
        }
    }
}
