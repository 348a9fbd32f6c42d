/*
 * Wraps one deferred call as a Runnable: mode picks which of four target types to cast and invoke,
 * and value is passed as the single argument.
 */
package com.evvoro.app;

public final class RebuildTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int value;

    public RebuildTask(Object target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                BtScoStateReceiver.runScoStateChanged((BtScoStateReceiver) this.target, this.value);
                return;
            case 1:
                ((GiftActivity) this.target).applyViewportHeight(this.value);
                return;
            case 2:
                ((SmartNetworkReconnector) this.target).runDebouncedCheck(this.value);
                return;
            // Any mode other than 0, 1 or 2, negative values included, lands here, so the target
            // must then be a SmartUdpRebuilderLite.
            default:
                ((SmartUdpRebuilderLite) this.target).rebuildNow(this.value);
        }
    }
}
