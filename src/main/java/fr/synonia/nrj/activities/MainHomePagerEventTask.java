/*
 * Defers handling of a HomePagerEvent: the event is captured at creation and handed to
 * MainActivity.onHomePagerChanged when the Runnable runs, on whatever thread or queue executes it.
 */
package fr.synonia.nrj.activities;

import fr.synonia.nrj.models.events.HomePagerEvent;

final class MainHomePagerEventTask implements Runnable {
  private final MainActivity activity;

  private final HomePagerEvent event;

  private MainHomePagerEventTask(MainActivity activity, HomePagerEvent event) {
    this.activity = activity;
    this.event = event;
  }

  @java.lang.Override public void run() {
    activity.onHomePagerChanged(event);
  }

  public static Runnable create(MainActivity activity, HomePagerEvent event) {
    return new MainHomePagerEventTask(activity, event);
  }
}
