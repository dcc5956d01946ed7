/*
 * Adapts the PodcastEpisodesAdapter long-click callback to
 * PodcastEpisodesListFragment.onEpisodeSaved, so a long press on an episode goes to the save
 * handler with its view and position.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.adapters.PodcastEpisodesAdapter;

final class PodcastEpisodeLongClickAdapter implements PodcastEpisodesAdapter.PodcastEpisodeLongClickListener{
    private final PodcastEpisodesListFragment fragment;

    private PodcastEpisodeLongClickAdapter(PodcastEpisodesListFragment fragment) {
        this.fragment = fragment;
    }

    public static PodcastEpisodesAdapter.PodcastEpisodeLongClickListener create(PodcastEpisodesListFragment fragment) {
        return new PodcastEpisodeLongClickAdapter(fragment);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The position is forwarded unchanged and refers to the adapter's current list.
        fragment.onEpisodeSaved(view, position);
    }
}
