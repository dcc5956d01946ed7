/*
 * A Runnable that calls postHomePagerEvent on the HomeFragment given to create, carrying no other
 * state.
 */
package fr.synonia.nrj.fragments;

final class HomeRadioListRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeRadioListRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeRadioListRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.postHomePagerEvent();
    }
}
