/*
 * A Runnable that calls slideBannerIn on the HomeFragment given to create, with no other state or
 * arguments.
 */
package fr.synonia.nrj.fragments;

final class HomeLoadRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeLoadRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeLoadRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.slideBannerIn();
    }
}
