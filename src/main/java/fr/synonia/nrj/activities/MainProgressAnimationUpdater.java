/*
 * Relays every frame of a ValueAnimator to MainActivity.onCollapseAnimationUpdate, which reads the
 * animator's current value itself, so the activity handles the collapse animation frame by frame;
 * this listener holds only the activity.
 */
package fr.synonia.nrj.activities;

import android.animation.ValueAnimator;

final class MainProgressAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
  private final MainActivity activity;

  private MainProgressAnimationUpdater(MainActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void onAnimationUpdate(ValueAnimator animation) {
    activity.onCollapseAnimationUpdate(animation);
  }

  public static ValueAnimator.AnimatorUpdateListener create(MainActivity activity) {
    return new MainProgressAnimationUpdater(activity);
  }
}
