/*
 * Runnable that calls MainActivity.refreshLiveIfAvailable when run, so the refresh can be posted
 * to a handler or view queue.
 */
package fr.synonia.nrj.activities;

final class MainLiveRefreshTask implements Runnable {
  private final MainActivity activity;

  private MainLiveRefreshTask(MainActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void run() {
    activity.refreshLiveIfAvailable();
  }

  public static Runnable create(MainActivity activity) {
    return new MainLiveRefreshTask(activity);
  }
}
