/*
 * Adapts the PodcastEpisodesAdapter item click callback to
 * PodcastEpisodesListFragment.onEpisodeClick, passing the clicked view and its adapter position.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.adapters.PodcastEpisodesAdapter;

final class PodcastEpisodeClickAdapter implements PodcastEpisodesAdapter.PodcastEpisodeClickListener{
    private final PodcastEpisodesListFragment fragment;

    private PodcastEpisodeClickAdapter(PodcastEpisodesListFragment fragment) {
        this.fragment = fragment;
    }

    public static PodcastEpisodesAdapter.PodcastEpisodeClickListener create(PodcastEpisodesListFragment fragment) {
        return new PodcastEpisodeClickAdapter(fragment);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is the adapter's index as reported, so the fragment must resolve it against
        // the same data the adapter shows.
        fragment.onEpisodeClick(view,position);
    }
}
