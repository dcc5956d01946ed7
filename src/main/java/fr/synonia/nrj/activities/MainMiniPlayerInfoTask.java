/*
 * Runnable that calls MainActivity.refreshMiniPlayerInfo when run, so the mini player info refresh
 * can be posted to a queue.
 */
package fr.synonia.nrj.activities;

final class MainMiniPlayerInfoTask implements Runnable {
  private final MainActivity activity;

  private MainMiniPlayerInfoTask(MainActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void run() {
    activity.refreshMiniPlayerInfo();
  }

  public static Runnable create(MainActivity activity) {
    return new MainMiniPlayerInfoTask(activity);
  }
}
