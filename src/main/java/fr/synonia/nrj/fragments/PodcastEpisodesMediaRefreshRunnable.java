/*
 * Wraps PodcastEpisodesListFragment.refreshForMedia as a Runnable for deferred execution; the
 * fragment stays referenced until it runs or is dropped.
 */
package fr.synonia.nrj.fragments;

final class PodcastEpisodesMediaRefreshRunnable implements Runnable{
    private final PodcastEpisodesListFragment fragment;

    private PodcastEpisodesMediaRefreshRunnable(PodcastEpisodesListFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PodcastEpisodesListFragment fragment) {
        return new PodcastEpisodesMediaRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshForMedia();
    }
}
