/*
 * Thin facade that forwards foreground changes, session start and session stop straight to the
 * matching ChatSyncManager methods, with no logic of its own.
 */
package com.evvoro.app;

import android.content.Context;

public final class ChatRealtimeNotifier {
    private ChatRealtimeNotifier() { }

    public static void setForeground(Context context, boolean foreground) {
        ChatSyncManager.setForeground(context, foreground);
    }

    public static void start(Context context) {
        ChatSyncManager.sessionAvailable(context);
    }

    public static void stop() {
        ChatSyncManager.stopSession();
    }
}
