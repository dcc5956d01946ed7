/*
 * Runnable that calls MainActivity.updateMiniPlayerForMedia when run, so the mini player media
 * update can be posted to a queue.
 */
package fr.synonia.nrj.activities;

final class MainMiniPlayerMediaTask implements Runnable {
  private final MainActivity activity;

  private MainMiniPlayerMediaTask(MainActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void run() {
    activity.updateMiniPlayerForMedia();
  }

  public static Runnable create(MainActivity activity) {
    return new MainMiniPlayerMediaTask(activity);
  }
}
