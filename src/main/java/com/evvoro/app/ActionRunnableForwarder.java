/*
 * Adapts a stored action and tag to Runnable, so run() hands both to one of two static handlers
 * chosen by mode.
 */
package com.evvoro.app;

public final class ActionRunnableForwarder implements Runnable {
    public final int mode;
    public final Runnable action;
    public final String tag;

    public ActionRunnableForwarder(Runnable action, String tag, int mode) {
        this.mode = mode;
        this.action = action;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // Only 0 selects CallActivityDeep; every other value, negatives included, goes to
        // WsWakeNudger.
        switch (mode) {
            case 0:
                CallActivityDeep.runTagged(action, tag);
                break;
            default:
                WsWakeNudger.reconnectIfStuck(action, tag);
                break;
        }
    }
}
