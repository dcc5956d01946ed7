/*
 * Wraps ListeningFragment.onPlaylistChanged as a Runnable for deferred execution; the fragment is
 * held by this object until it runs or is dropped.
 */
package fr.synonia.nrj.fragments;

final class ListeningPlaylistChangedRunnable implements Runnable{
    private final ListeningFragment fragment;

    private ListeningPlaylistChangedRunnable(ListeningFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ListeningFragment fragment) {
        return new ListeningPlaylistChangedRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.onPlaylistChanged();
    }
}
