package fr.synonia.nrj.fragments;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Deferred call to refreshLiveCard. It holds the fragment until it runs.
 */
final class HomePlayStateRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomePlayStateRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomePlayStateRunnable(fragment);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        fragment.refreshLiveCard();
    }
}
