/*
 * A Runnable that calls onLikesRefreshed on the HomeFragment given to create, with no other state.
 */
package fr.synonia.nrj.fragments;

final class HomeNotifyRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeNotifyRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeNotifyRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.onLikesRefreshed();
    }
}
