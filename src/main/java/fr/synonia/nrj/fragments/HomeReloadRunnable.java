/*
 * A Runnable that calls restorePagerPosition on the HomeFragment given to create, with no other
 * state.
 */
package fr.synonia.nrj.fragments;

final class HomeReloadRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeReloadRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeReloadRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.restorePagerPosition();
    }
}
