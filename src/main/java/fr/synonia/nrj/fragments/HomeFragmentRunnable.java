/*
 * Wraps a HomeFragment in a Runnable whose run calls its slideBannerOut, so that slide-out can be
 * posted as a task.
 */
package fr.synonia.nrj.fragments;

final class HomeFragmentRunnable implements Runnable {
	private final HomeFragment homeFragment;

	private HomeFragmentRunnable(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	public static Runnable create(HomeFragment homeFragment) {
		return new HomeFragmentRunnable(homeFragment);
	}

	@Override public void run() {
		homeFragment.slideBannerOut();
	}
}
