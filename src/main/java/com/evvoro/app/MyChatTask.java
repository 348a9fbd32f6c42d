/*
 * Queues one no-argument MyChat call as a Runnable. The kind, fixed at construction, selects which
 * method runs each time run() is called, so one class covers four deferred steps.
 */
package com.evvoro.app;

/**
 * Runnable for MyChat; routes to the matching MyChat method via {@code switch (kind)}.
 */
public final class MyChatTask implements Runnable {

    static final int KIND_CLEAR_TYPING_STATUS = 0;
    static final int KIND_APPLY_ITEMS = 1;
    static final int KIND_ON_VALUES_FAILED = 2;

    public final int kind;
    public final MyChat chat;

    public MyChatTask(MyChat chat, int kind) {
        this.chat = chat;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case KIND_CLEAR_TYPING_STATUS:
                chat.clearTypingStatus();
                return;
            case KIND_APPLY_ITEMS:
                chat.applyItems();
                return;
            case KIND_ON_VALUES_FAILED:
                chat.onValuesFailed();
                return;
            // Any kind outside 0 to 2, such as 3, calls onInvalidLaunchRedirect.
            default:
                chat.onInvalidLaunchRedirect();
                return;
        }
    }
}
