package fr.synonia.nrj.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;

public class ViewAnimations {

	/**
	 * Expands a view with animation, clearing its EditText children first.
	 */
	public static void expand(final ViewGroup view) {

		// Only direct EditText children are cleared. Nested ones are left as they are.
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setText("");
			}
		}

		view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = view.getMeasuredHeight();

		// The height is set to 0 before the view becomes VISIBLE, so it grows from nothing and
		// does not show at full size first.
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {

				// On the last frame the height goes back to WRAP_CONTENT, so later content changes
				// still resize the view.
				view.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {

				return true;
			}
		};

		// Expansion speed of animation is determined, depending on height of the view.
		a.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);

	}

	/**
	 * Collapses a view with animation, clearing its EditText children first.
	 */
	public static void collapse(final ViewGroup view) {

		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setText("");
			}
		}

		// Uses the last measured height. A view never measured gives 0, and it collapses at once.
		final int initialHeight = view.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {

				// On the last frame the view becomes GONE, and its height param keeps the last
				// shrunk value until expand resets it to 0.
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {

				return true;
			}
		};

		// Collapse speed of animation is determined, depending on height of the view.
		a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);

	}
}
