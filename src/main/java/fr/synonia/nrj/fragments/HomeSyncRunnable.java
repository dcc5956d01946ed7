/*
 * A Runnable that calls refreshPlayerState on the HomeFragment given to create, with no other
 * state.
 */
package fr.synonia.nrj.fragments;

final class HomeSyncRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeSyncRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeSyncRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshPlayerState();
    }
}
