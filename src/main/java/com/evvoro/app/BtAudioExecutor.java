/*
 * Adapts BtAudioHelper to the Executor interface: each submitted Runnable is passed, together with
 * the stored helper, to BtAudioHelper.runRouteTaskDirect.
 */
package com.evvoro.app;

import java.util.concurrent.Executor;

/** Executor that hands tasks to {@link BtAudioHelper}. */
public final class BtAudioExecutor implements Executor {
    public final BtAudioHelper btHelper;

    public BtAudioExecutor(BtAudioHelper btHelper) {
        this.btHelper = btHelper;
    }

    @Override public final void execute(Runnable r) {
        BtAudioHelper.runRouteTaskDirect(btHelper, r);
    }
}
