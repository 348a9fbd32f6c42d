/*
 * Carries a key and a timestamp into a KarmaFirebaseSession completion callback and forwards them,
 * with the success flag, to ChatSyncManager.
 */
package com.evvoro.app;

public final class ChatSyncCompleteForwarder implements KarmaFirebaseSession.Callback {
    public final int mode;
    public final String key;
    public final long timestamp;

    public ChatSyncCompleteForwarder(String key, long timestamp, int mode) {
        this.mode = mode;
        this.key = key;
        this.timestamp = timestamp;
    }

    @Override
    public final void onComplete(boolean z) {
        // Mode 0 reports a reauthentication result; every other value reports a Firebase session
        // result.
        switch (mode) {
            case 0:
                ChatSyncManager.onReauthResult(key, timestamp, z);
                break;
            default:
                ChatSyncManager.onFirebaseSessionResult(key, timestamp, z);
                break;
        }
    }
}
