package fr.synonia.nrj.fragments;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Deferred call to postHomePagerEvent. It holds the fragment until it runs.
 */
final class HomeRadioListRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeRadioListRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeRadioListRunnable(fragment);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        fragment.postHomePagerEvent();
    }
}
