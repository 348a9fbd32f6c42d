/*
 * Runs one tick of the wake nudge. Each tick first checks that it is still WsWakeNudger's current
 * task, and it stops the nudger when the user is logged out or the client is connected. Otherwise
 * it queues a DispatchRunnable carrying the reason on the nudger's executor. Three consecutive
 * ticks that find the client still connecting hand off to a forced reconnect. The tick reposts
 * itself at base plus the next offset until the offsets run out, then clears the task.
 */
package com.evvoro.app;

import androidx.annotation.Nullable;

class WsWakeNudgeTick implements Runnable {
    public WsWakeNudgeTick(@Nullable String finalReason, long base) {
        source = finalReason;
        this.base = base;
    }

    @Nullable
    private final String source;
    private final long base;

    static void connectNow(@Nullable String reason) {
        try {
            SignallingClient client = SignallingClient.getInstance();
            if (client != null) {
                client.connect(reason);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void run() {
        synchronized (WsWakeNudger.class) {
            // A stop() or a newer start() leaves this tick stale, and this check makes it exit
            // without effect.
            if (WsWakeNudger.getTask() != this) return;
        }

        if (MyApplication.isUserLoggedOut()) {
            WsWakeNudger.stop();
            return;
        }

        SignallingClient client = SignallingClient.getInstance();
        boolean isConnected = false;
        boolean isConnecting = false;

        if (client != null) {
            isConnected = client.isConnected();
            isConnecting = client.isConnecting();
        }

        if (isConnected) {
            WsWakeNudger.stop();
            return;
        }

        if (client != null && !isConnecting) {
            // A tick that can start a connect resets the stuck counter, so only consecutive
            // connecting ticks count toward three.
            connectingSkips = 0;
            WsWakeNudger.getExecutor()
                    .execute(new DispatchRunnable(source, 8));
        } else if (client != null) {
            connectingSkips++;
            // Force a reconnect after three ticks spent stuck in connecting
            if (connectingSkips >= 3) {
                connectingSkips = 0;
                WsWakeNudger.scheduleReconnect(this, source);
            }
        }

        synchronized (WsWakeNudger.class) {
            // The task is checked again because stop or start may have run during the work above.
            if (WsWakeNudger.getTask() != this) return;

            // index counts completed ticks; with six offsets, the tick at 25000 ms is the last,
            // and index 6 clears the task.
            index++;
            if (index < WsWakeNudger.getOffsets().length) {
                WsWakeNudger.getMainHandler().postAtTime(this, base + WsWakeNudger.getOffsets()[index]);
            } else {
                WsWakeNudger.clearTask();
            }
        }
    }
    private int index = 0;
    private int connectingSkips = 0;
}
