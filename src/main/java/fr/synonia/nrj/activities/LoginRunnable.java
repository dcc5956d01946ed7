package fr.synonia.nrj.activities;

/**
 * Runnable that calls LoginActivity.enableHomeAsUp on whichever thread or handler runs it.
 */
final class LoginRunnable implements Runnable {
  private final LoginActivity activity;

  private LoginRunnable(LoginActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void run() {
    activity.enableHomeAsUp();
  }

  public static Runnable create(LoginActivity activity) {
    return new LoginRunnable(activity);
  }
}
