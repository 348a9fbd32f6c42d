/*
 * Keeps one process-wide chat thread id marked as on screen, so other code can ask whether a given
 * thread is visible. showThread replaces any earlier thread, and hideThread clears the slot only
 * if it still holds the thread named.
 */
package com.evvoro.app;

import java.util.concurrent.atomic.AtomicReference;

public final class ChatVisibilityTracker {
    private static final AtomicReference<String> CURRENT_THREAD_ID = new AtomicReference<>(null);

    private ChatVisibilityTracker() {
    }

    public static String currentThreadId() {
        return CURRENT_THREAD_ID.get();
    }

    /**
     * The swap succeeds only when the stored reference is this same string object; the loop
     * repeats only while that reference is still stored after a failed swap.
     */
    public static void hideThread(String threadId) {
        if (threadId == null) return;
        while (true) {
            if (CURRENT_THREAD_ID.compareAndSet(threadId, null)) {
                return;
            }
            if (CURRENT_THREAD_ID.get() != threadId) {
                return;
            }
        }
    }

    public static boolean isThreadVisible(String threadId) {
        if (threadId == null) return false;
        return threadId.equals(CURRENT_THREAD_ID.get());
    }

    public static void showThread(String threadId) {
        if (threadId == null || threadId.trim().isEmpty()) return;
        CURRENT_THREAD_ID.set(threadId);
    }
}
