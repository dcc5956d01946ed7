/*
 * Holds one Playlist and, when run, calls HomeFragment.revealPlaylistCover with it. The playlist
 * is fixed when create is called, not looked up when the Runnable runs.
 */
package fr.synonia.nrj.fragments;

import fr.synonia.nrj.models.Playlist;

final class HomePlaylistRunnable implements Runnable {
    private final HomeFragment fragment;

    private final Playlist playlist;

    private HomePlaylistRunnable(HomeFragment fragment, Playlist playlist) {
        this.fragment = fragment;
        this.playlist = playlist;
    }

    public static Runnable create(HomeFragment fragment, Playlist playlist) {
        return new HomePlaylistRunnable(fragment, playlist);
    }

    @Override
    public void run() {
        fragment.revealPlaylistCover(playlist);
    }
}
