/*
 * Defers a MiniPlayerEvent: the event is captured at creation and passed to
 * MainActivity.handleMiniPlayerEvent when the Runnable runs, so the handling happens on whichever
 * thread executes it.
 */
package fr.synonia.nrj.activities;

import fr.synonia.nrj.models.events.MiniPlayerEvent;

final class MainMiniPlayerTask implements Runnable {
  private final MainActivity activity;

  private final MiniPlayerEvent event;

  private MainMiniPlayerTask(MainActivity activity, MiniPlayerEvent event) {
    this.activity = activity;
    this.event = event;
  }

  @java.lang.Override public void run() {
    activity.handleMiniPlayerEvent(event);
  }

  public static Runnable create(MainActivity activity, MiniPlayerEvent event) {
    return new MainMiniPlayerTask(activity, event);
  }
}
