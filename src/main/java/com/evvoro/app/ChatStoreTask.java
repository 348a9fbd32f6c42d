/*
 * Wraps one ChatLocalStore write, keyed by a string and a timestamp, so it can be passed as a
 * DatabaseAction and run later. The kind picks which static store body receives the three values.
 */
package com.evvoro.app;

/**
 * ChatLocalStore.DatabaseAction carrying a key and a timestamp; runs the
 * matching ChatLocalStore static body chosen by kind.
 */
public final class ChatStoreTask implements ChatLocalStore.DatabaseAction {

    static final int KIND_INITIALIZE_COUNTER = 0;
    static final int KIND_UPDATE_LAST_RESPONSE = 1;

    public final int kind;
    public final ChatLocalStore store;
    public final String key;
    public final long timestamp;

    public ChatStoreTask(ChatLocalStore store, String key, long timestamp, int kind) {
        this.kind = kind;
        this.store = store;
        this.key = key;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        switch (kind) {
            case KIND_INITIALIZE_COUNTER:
                ChatLocalStore.initializeSync(store, key, timestamp);
                return;
            case KIND_UPDATE_LAST_RESPONSE:
                ChatLocalStore.advanceRealtimeCursor(store, key, timestamp);
                return;
            // Any kind other than 0 or 1, for example 2, advances the event cursor with the same
            // key and timestamp.
            default:
                ChatLocalStore.advanceEventCursor(store, key, timestamp);
        }
    }
}
