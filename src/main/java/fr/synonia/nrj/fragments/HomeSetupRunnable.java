/*
 * A Runnable that calls updateTabletView on the HomeFragment given to create, with no other state.
 */
package fr.synonia.nrj.fragments;

final class HomeSetupRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeSetupRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeSetupRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.updateTabletView();
    }
}
