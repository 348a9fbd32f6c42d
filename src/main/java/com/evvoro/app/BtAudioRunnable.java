/*
 * Wraps one of two BtLinkStateReceiver tasks as a Runnable: mode 0 runs the connection-lost task.
 */
package com.evvoro.app;

/** Runnable forwarding to one of {@code BtLinkStateReceiver}'s tasks, chosen by {@code mode}. */
public final class BtAudioRunnable implements Runnable {

    public final BtLinkStateReceiver helper;
    public final int mode;

    public BtAudioRunnable(BtLinkStateReceiver helper, int mode) {
        this.helper = helper;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                BtLinkStateReceiver.runBtConnectionLost(helper);
                break;
            // Every mode other than 0, out-of-range values included, runs the headset-removed
            // task.
            default:
                BtLinkStateReceiver.runBtHeadsetRemoved(helper);
                break;
        }
    }
}
