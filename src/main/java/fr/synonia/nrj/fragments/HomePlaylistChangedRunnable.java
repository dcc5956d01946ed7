/*
 * Captures one PlaylistChangedEvent and, when run, passes it to HomeFragment.updatePlaylistUi.
 * This lets an event received on any thread be applied later from wherever the Runnable is posted.
 */
package fr.synonia.nrj.fragments;

import fr.synonia.nrj.models.events.PlaylistChangedEvent;

final class HomePlaylistChangedRunnable implements Runnable {
    private final HomeFragment fragment;

    private final PlaylistChangedEvent event;

    private HomePlaylistChangedRunnable(HomeFragment fragment, PlaylistChangedEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    public static Runnable create(HomeFragment fragment, PlaylistChangedEvent event) {
        return new HomePlaylistChangedRunnable(fragment, event);
    }

    @Override
    public void run() {
        fragment.updatePlaylistUi(event);
    }
}
