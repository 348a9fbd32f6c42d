/*
 * Binds a BtAudioHelper and a boolean to a Runnable that, when run, passes both to one of ten
 * static BtAudioHelper entry points picked by mode. The flag reaches whichever handler runs
 * unchanged.
 */
package com.evvoro.app;

public final class BtAudioActionRunnable implements Runnable {
    public final int mode;
    public final BtAudioHelper helper;
    public final boolean flag;

    public BtAudioActionRunnable(BtAudioHelper helper, boolean flag, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Modes 0 through 8 each name one handler; 9 and any other value, negatives included, fall
        // through to runStopBtRoute, so an out-of-range mode such as 12 or -1 stops the route
        // instead of throwing.
        switch (mode) {
            case 0:
                BtAudioHelper.runVerifyBtRouteSoon(helper, flag);
                break;
            case 1:
                BtAudioHelper.runAdoptExistingBluetoothRoute(helper, flag);
                break;
            case 2:
                BtAudioHelper.runResumeRouteRecoveryAfterExternalInterruption(helper, flag);
                break;
            case 3:
                BtAudioHelper.runStartScoWithTimeout(helper, flag);
                break;
            case 4:
                BtAudioHelper.runRetryScoSoon(helper, flag);
                break;
            case 5:
                BtAudioHelper.runStartBtRoute(helper, flag);
                break;
            case 6:
                BtAudioHelper.runToggle(helper, flag);
                break;
            case 7:
                BtAudioHelper.runRecoverBtRoute(helper, flag);
                break;
            case 8:
                BtAudioHelper.runResumeRouteRecoveryFromHelper(helper, flag);
                break;
            default:
                BtAudioHelper.runStopBtRoute(helper, flag);
                break;
        }
    }
}
