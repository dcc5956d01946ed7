/*
 * Runnable that calls MainActivity.refreshMenu when run, so the menu refresh can be posted for
 * later execution.
 */
package fr.synonia.nrj.activities;

final class MainMenuRefreshTask implements Runnable {
  private final MainActivity activity;

  private MainMenuRefreshTask(MainActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void run() {
    activity.refreshMenu();
  }

  public static Runnable create(MainActivity activity) {
    return new MainMenuRefreshTask(activity);
  }
}
