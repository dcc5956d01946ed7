/*
 * Runnable that calls MainActivity.refreshMiniPlayerColor when run, so recolouring the mini player
 * can be posted for later.
 */
package fr.synonia.nrj.activities;

final class MainRefreshTask implements Runnable {
  private final MainActivity activity;

  private MainRefreshTask(MainActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void run() {
    activity.refreshMiniPlayerColor();
  }

  public static Runnable create(MainActivity activity) {
    return new MainRefreshTask(activity);
  }
}
