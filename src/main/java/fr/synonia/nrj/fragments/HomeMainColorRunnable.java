/*
 * Captures one MainColorChangeEvent and, when run, hands it to HomeFragment.onMainColorChanged.
 * Wrapping the call in a Runnable lets the caller post it to another thread or queue.
 */
package fr.synonia.nrj.fragments;

import fr.synonia.nrj.models.events.MainColorChangeEvent;

final class HomeMainColorRunnable implements Runnable {
    private final HomeFragment fragment;

    private final MainColorChangeEvent event;

    private HomeMainColorRunnable(HomeFragment fragment, MainColorChangeEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    public static Runnable create(HomeFragment fragment, MainColorChangeEvent event) {
        return new HomeMainColorRunnable(fragment, event);
    }

    @Override
    public void run() {
        fragment.onMainColorChanged(event);
    }
}
