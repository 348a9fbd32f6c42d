/*
 * Passes a session's success flag to CallDirectoryActivity.onSessionComplete. It holds no state,
 * so one instance can be shared.
 */
package com.evvoro.app;

public final class SessionCompleteCallback implements KarmaFirebaseSession.Callback {
    @Override // com.evvoro.app.KarmaFirebaseSession.Callback
    public final void onComplete(boolean success) {
        CallDirectoryActivity.onSessionComplete(success);
    }
}
