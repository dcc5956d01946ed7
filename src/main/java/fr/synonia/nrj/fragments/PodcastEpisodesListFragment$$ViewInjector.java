/*
 * Binds the fragment's RecyclerView field by id from the inflated view hierarchy, failing with the
 * field's name when the view is missing, and sets the field back to null in reset so the fragment
 * stops holding the view.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class PodcastEpisodesListFragment$$ViewInjector<T extends PodcastEpisodesListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.podcastsRecyclerView, "field 'podcastsRecyclerView'");
    target.podcastsRecyclerView = finder.castView(view, R.id.podcastsRecyclerView, "field 'podcastsRecyclerView'");
  }

  @Override public void reset(T target) {
    target.podcastsRecyclerView = null;
  }
}
