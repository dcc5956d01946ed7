package fr.synonia.nrj.fragments;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Deferred call to refreshPlayerState. It holds the fragment until it runs.
 */
final class HomeSyncRunnable implements Runnable {
    private final HomeFragment fragment;

    private HomeSyncRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeFragment fragment) {
        return new HomeSyncRunnable(fragment);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        fragment.refreshPlayerState();
    }
}
