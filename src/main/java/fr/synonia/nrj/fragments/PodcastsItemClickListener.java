/*
 * Forwards each podcast list item click unchanged to PodcastsFragment.onPodcastClick, giving the
 * fragment the adapter view, item view, position and id.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.AdapterView;

final class PodcastsItemClickListener implements AdapterView.OnItemClickListener{
    private final PodcastsFragment fragment;

    private PodcastsItemClickListener(PodcastsFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(PodcastsFragment fragment) {
        return new PodcastsItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Arguments pass through as received, so the fragment resolves the position against the
        // adapter that raised the click.
        fragment.onPodcastClick(parent, view, position, id);
    }
}
