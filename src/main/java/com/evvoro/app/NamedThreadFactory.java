/*
 * Chooses which component builds each new thread, by kind: 0 BtAudioHelper, 1 and 2
 * CallActivityDeep's device-change and worker threads, 3 Downloaddnddata, and any other value
 * WsWakeNudger. This class sets no name or thread properties itself; the chosen method receives
 * the Runnable and returns its Thread.
 */
package com.evvoro.app;

import java.util.concurrent.ThreadFactory;

/** Thread factory that delegates thread creation to the owning component, chosen by kind. */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public NamedThreadFactory(int kind) {this.kind = kind;}

    @Override public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0:
                return BtAudioHelper.createThread(r);
            case 1:
                return CallActivityDeep.createDeviceChangedThread(r);
            case 2:
                return CallActivityDeep.createWorkerThread(r);
            case 3:
                return Downloaddnddata.buildDndThread(r);
            default:
                return WsWakeNudger.createThread(r);
        }
    }
}
