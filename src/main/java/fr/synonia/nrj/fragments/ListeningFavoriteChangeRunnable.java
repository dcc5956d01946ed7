/*
 * Carries one FavoriteChangeEvent into ListeningFragment.onFavoriteChanged when run, so handling
 * of that event can be deferred to any Runnable executor.
 */
package fr.synonia.nrj.fragments;

import fr.synonia.nrj.models.events.FavoriteChangeEvent;

final class ListeningFavoriteChangeRunnable implements Runnable{
    private final ListeningFragment fragment;
    private final FavoriteChangeEvent event;

    private ListeningFavoriteChangeRunnable(ListeningFragment fragment, FavoriteChangeEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    public static Runnable create(ListeningFragment fragment, FavoriteChangeEvent event) {
        return new ListeningFavoriteChangeRunnable(fragment, event);
    }

    @Override
    public void run() {
        // The event captured at creation is used, not any newer one, so each runnable replays
        // exactly the change it was built for.
        fragment.onFavoriteChanged(event);
    }
}
