/*
 * Runnable with no target object that runs one of seven static actions, from toast dismissal to
 * ping and pong watchdog checks, picked by kind.
 */
package com.evvoro.app;

public final class StaticActionRunnable implements Runnable {
    public final int kind;

    public StaticActionRunnable(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 6 and any unmatched value run runPongCheck, while kind 5 runs the pong failure
        // teardown, so a wrong kind there swaps a check for a teardown.
        switch (this.kind) {
            case 0:
                SafeToast.dismissActive();
                return;
            case 1:
                SignallingFailureTeardown.runDeferred();
                return;
            case 2:
                CallActivityDeep.runNewCallbackStatic();
                return;
            case 3:
                CallRinger.releaseRingingOnRingerThread();
                return;
            case 4:
                PingWatchdog.ensurePingManagerRunning();
                return;
            case 5:
                PongWatchdog.runPongFailureTeardown();
                return;
            default:
                PongWatchdog.runPongCheck();
                return;
        }
    }
}
