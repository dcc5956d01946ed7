/*
 * A Runnable that calls revealDefaultCover on the HomeFragment given to create, with no other
 * state.
 */
package fr.synonia.nrj.fragments;

final class HomeUpdateRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeUpdateRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeUpdateRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.revealDefaultCover();
    }
}
