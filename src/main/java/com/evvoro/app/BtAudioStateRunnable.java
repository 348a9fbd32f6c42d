/*
 * Runnable holding only a BtAudioHelper; run() calls one of six static BtAudioHelper methods that
 * take no other argument, picked by mode.
 */
package com.evvoro.app;

public final class BtAudioStateRunnable implements Runnable {
    public final int mode;
    public final BtAudioHelper helper;

    public BtAudioStateRunnable(BtAudioHelper helper, int mode) {
        this.mode = mode;
        this.helper = helper;
    }

    @Override
    public final void run() {
        // Modes 0 to 4 map one to one; 5 and every value outside 0 to 4, for example 7 or -1, run
        // runPostNeedSpeaker.
        switch (mode) {
            case 0:
                BtAudioHelper.runPauseRouteRecoveryForExternalInterruption(helper);
                break;
            case 1:
                BtAudioHelper.runStopBtRouteNoFallback(helper);
                break;
            case 2:
                BtAudioHelper.runPostActive(helper);
                break;
            case 3:
                BtAudioHelper.runPostInactive(helper);
                break;
            case 4:
                BtAudioHelper.runCleanup(helper);
                break;
            default:
                BtAudioHelper.runPostNeedSpeaker(helper);
                break;
        }
    }
}
