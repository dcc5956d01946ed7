/*
 * Wraps PodcastEpisodesListFragment.refreshAdapter as a Runnable for deferred execution; the
 * fragment stays referenced until it runs or is dropped.
 */
package fr.synonia.nrj.fragments;

final class PodcastEpisodesAdapterRefreshRunnable implements Runnable{
    private final PodcastEpisodesListFragment fragment;

    private PodcastEpisodesAdapterRefreshRunnable(PodcastEpisodesListFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PodcastEpisodesListFragment fragment) {
        return new PodcastEpisodesAdapterRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshAdapter();
    }
}
