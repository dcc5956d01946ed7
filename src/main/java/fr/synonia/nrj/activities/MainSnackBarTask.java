/*
 * Defers showing a snack bar: the SnackBarEvent is captured at creation and passed to
 * MainActivity.showSnackBar when the Runnable runs, on the thread that executes it.
 */
package fr.synonia.nrj.activities;

import fr.synonia.nrj.models.events.SnackBarEvent;

final class MainSnackBarTask implements Runnable {
  private final MainActivity activity;

  private final SnackBarEvent event;

  private MainSnackBarTask(MainActivity activity, SnackBarEvent event) {
    this.activity = activity;
    this.event = event;
  }

  @java.lang.Override public void run() {
    activity.showSnackBar(event);
  }

  public static Runnable create(MainActivity activity, SnackBarEvent event) {
    return new MainSnackBarTask(activity, event);
  }
}
