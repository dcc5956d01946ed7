/*
 * A Runnable that calls refreshPagerAdapter on the HomeFragment given to create. It holds no other
 * state, so running it repeatedly repeats the same call.
 */
package fr.synonia.nrj.fragments;

final class HomeFavoriteRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeFavoriteRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeFavoriteRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshPagerAdapter();
    }
}
