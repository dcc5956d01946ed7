/*
 * A Runnable that calls refreshLiveCard on the HomeFragment given to create, carrying no other
 * state.
 */
package fr.synonia.nrj.fragments;

final class HomePlayStateRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomePlayStateRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomePlayStateRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshLiveCard();
    }
}
