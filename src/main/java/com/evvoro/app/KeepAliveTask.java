/*
 * Runs one step of KeepAliveManagerUDP as a Runnable: action 0 sends a keep-alive and any other
 * action runs the keep-alive check, both through static calls given the manager.
 */
package com.evvoro.app;

public final class KeepAliveTask implements Runnable {
    public final int action;
    public final KeepAliveManagerUDP manager;

    public KeepAliveTask(KeepAliveManagerUDP manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                KeepAliveManagerUDP.sendKeepAlive(this.manager);
                return;
            default:
                KeepAliveManagerUDP.checkKeepAlive(this.manager);
                return;
        }
    }
}
