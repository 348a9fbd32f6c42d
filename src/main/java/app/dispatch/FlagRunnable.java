/*
 * Applies a boolean to one of several targets chosen by an integer kind, in a form that can be
 * posted to a Handler. The branches set a player's enabled flag, start a stream controller, enable
 * one of two controls, or switch an idle timeout; each casts target to the type its kind expects.
 */
package app.dispatch;

import android.os.Handler;

import bridge.CallbackAdapter;
import check.Checks;
import idle.IdleMonitor;
import manifest.ManifestLoader;
import player.ConnectionSimulator;
import player.FlagEvent;
import player.PlayerCore;
import provider.ProviderFactory;
import stream.StreamController;
import sync.SyncSwitch;
import tasks.TimeoutRunnable;
import toggle.ToggleHolder;
import util.Platform;

import java.io.IOException;

/** A {@link Runnable} that matches the required form for a Handler.post() call. */
public final class FlagRunnable implements Runnable {
  /**
   * 0 to 3 have their own branches; any other value treats target as the receiver that holds an
   * idle monitor.
   */
  public final int kind;
  public final Object target;
  public final boolean flag;

  public FlagRunnable(int kind, Object target, boolean flag) {
    this.kind = kind;
    this.target = target;
    this.flag = flag;
  }

  /**
   * Always gives kind 1; the error is not kept.
   */
  public FlagRunnable(ProviderFactory provider, IOException error, boolean flag) {
    this.kind = 1;
    this.target = provider;
    this.flag = flag;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        ConnectionSimulator simulator = ((ConnectTask) this.target).callback;
        String platformInfo = Platform.info;
        PlayerCore player = simulator.player;
        // Only a real change updates the player and sends event 23, so repeating the same value
        // sends nothing.
        if (player.enabledFlag != this.flag) {
          player.enabledFlag = this.flag;
          player.listeners.send(
              23,
              new FlagEvent(
                  1,
                  this.flag));
        }
        break;
      }
      case 1: {
        CallbackAdapter adapter =
            (CallbackAdapter) ((ManifestLoader) ((ProviderFactory) this.target).payload).callback;
        adapter.getClass();
        StreamController controller = (StreamController) adapter.target;
        Checks.checkState(controller.attached);
        // Starts the controller only when the flag is true and no manifest state has arrived yet.
        if (this.flag && controller.manifestState == null) {
          controller.start();
        }
        break;
      }
      case 2:
        ((SyncSwitch) this.target).control.setEnabled(this.flag);
        break;
      case 3:
        ((ToggleHolder) this.target).control.setEnabled(this.flag);
        break;
      default: {
        IdleMonitor monitor = (IdleMonitor) ((DispatchReceiver) this.target).monitor;
        monitor.active = this.flag;
        // Before the monitor has started nothing is scheduled, though the active value is still
        // stored.
        if (monitor.started) {
          Handler handler = (Handler) monitor.handler;
          // Removes every pending callback and message on this handler, not just the timeout; when
          // active, the timeout is posted again 300000 ms (five minutes) ahead, so each active
          // report restarts the countdown.
          handler.removeCallbacksAndMessages(null);
          if (monitor.active) {
            handler.postDelayed((TimeoutRunnable) monitor.timeoutTask, 300000L);
          }
        }
        break;
      }
    }
  }
}
