package com.evvoro.app;

/** Runnable forwarding to one of {@code BtAudioHelper$3}'s tasks, chosen by {@code mode}. */
public final class BtAudioRunnable implements Runnable {

    public final BtAudioHelper$3 helper;
    public final int mode;

    public BtAudioRunnable(BtAudioHelper$3 helper, int mode) {
        this.helper = helper;
        this.mode = mode;
    }

    /**
     * Mode 0 handles a lost Bluetooth connection; any other value handles a removed headset.
     */
    @Override
    public void run() {
        switch (mode) {
            case 0:
                BtAudioHelper$3.runBtConnectionLost(helper);
                break;
            default:
                BtAudioHelper$3.runBtHeadsetRemoved(helper);
                break;
        }
    }
}
