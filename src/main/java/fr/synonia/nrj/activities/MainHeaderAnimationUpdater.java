/*
 * Relays every frame of a ValueAnimator to MainActivity.onExpandAnimationUpdate, which reads the
 * animator's current value itself; this listener holds nothing but the activity reference.
 */
package fr.synonia.nrj.activities;

import android.animation.ValueAnimator;

final class MainHeaderAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
  private final MainActivity activity;

  private MainHeaderAnimationUpdater(MainActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void onAnimationUpdate(ValueAnimator va) {
    activity.onExpandAnimationUpdate(va);
  }

  public static ValueAnimator.AnimatorUpdateListener create(MainActivity activity) {
    return new MainHeaderAnimationUpdater(activity);
  }
}
