/*
 * Sends one fixed analytics event through the player's collector when run, chosen by an integer
 * kind set at construction. Each constructor keeps only the task and a kind. The time-only
 * constructor gives kind 2, the format one 9, the text one 4, the four-argument numeric one 1, and
 * the three-argument one takes its kind from the caller; the other arguments are not stored. run
 * reaches the collector through the task's callback player, stamps the event with the collector's
 * readingTime and passes a numeric code and an event object.
 */
package app.dispatch;

import analytics.CollectorEvent;
import analytics.EventCollector;
import media.TrackFormat;
import player.ConnectionSimulator;
import player.PlayerEvent;
import player.ReuseInfo;
import util.Platform;

/** Sends one analytics event through the player's collector; {@code kind} selects which. */
public final class ActionRunnable implements Runnable {
  /**
   * Selects the branch in run; 0 to 8 have their own branch and every other value, 9 included,
   * takes the default.
   */
  public final int kind;
  /**
   * Source of the callback whose player owns the analytics collector used by every branch.
   */
  public final ConnectTask task;

  public ActionRunnable(ConnectTask connectTask, int value, long first, long second) {
    this.kind = 1;
    this.task = connectTask;
  }

  public ActionRunnable(ConnectTask connectTask, long time) {
    this.kind = 2;
    this.task = connectTask;
  }

  /**
   * The only way to get kinds 0, 3, 5, 6, 7 and 8, or any value other than 1, 2, 4 and 9; extra is
   * not kept.
   */
  public ActionRunnable(ConnectTask connectTask, Object extra, int kind) {
    this.kind = kind;
    this.task = connectTask;
  }

  /**
   * Gives kind 9, which run handles in its default branch.
   */
  public ActionRunnable(ConnectTask connectTask, TrackFormat format, ReuseInfo reuseInfo) {
    this.kind = 9;
    this.task = connectTask;
  }

  public ActionRunnable(ConnectTask connectTask, String text, long first, long second) {
    this.kind = 4;
    this.task = connectTask;
  }

  @Override // java.lang.Runnable
  public final void run() {
    int kind = this.kind;
    ConnectTask connectTask = this.task;
    // The branches differ only in the numeric code and event object passed to send; the time is
    // read from the collector when run executes, not when the runnable is built.
    switch (kind) {
      case 0: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1029, new PlayerEvent(24));
        break;
      }
      case 1: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1011, new CollectorEvent(20));
        break;
      }
      case 2: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1010, new CollectorEvent(21));
        break;
      }
      case 3: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1032, new CollectorEvent(22));
        break;
      }
      case 4: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1008, new PlayerEvent(14));
        break;
      }
      case 5: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1012, new CollectorEvent(23));
        break;
      }
      case 6: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1007, new PlayerEvent(29));
        break;
      }
      case 7: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1031, new CollectorEvent(9));
        break;
      }
      case 8: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1014, new CollectorEvent(15));
        break;
      }
      // Reached by kind 9 from the format constructor and by any unlisted kind passed to the
      // three-argument constructor.
      default: {
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        collector.send(collector.readingTime(), 1009, new CollectorEvent(11));
        break;
      }
    }
  }
}
