/*
 * Runnable that calls AlarmActivity.saveCenterY when run; AlarmActivity posts it to the center
 * layout so the resting Y is read after layout.
 */
package fr.synonia.nrj.activities.alarm;

final class SaveCenterYRunnable implements Runnable {
  private final AlarmActivity activity;

  private SaveCenterYRunnable(AlarmActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void run() {
    activity.saveCenterY();
  }

  public static Runnable create(AlarmActivity activity) {
    return new SaveCenterYRunnable(activity);
  }
}
