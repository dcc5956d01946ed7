/*
 * Binds the podcasts fragment's four view fields by id. Each lookup is optional, so a layout that
 * lacks a view leaves that field null instead of failing. Found views are cast to the field's
 * type, and reset sets all four fields back to null.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class PodcastsFragment$$ViewInjector<T extends PodcastsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // activityIndicator is declared as a plain View, so it is assigned without a cast.
    view = finder.findOptionalView(source, R.id.activityIndicator, null);
    target.activityIndicator = view;
    view = finder.findOptionalView(source, R.id.podcastsGridView, null);
    target.podcastsGridView = finder.castView(view, R.id.podcastsGridView, "field 'podcastsGridView'");
    view = finder.findOptionalView(source, R.id.podcastsViewPager, null);
    target.podcastViewPager = finder.castView(view, R.id.podcastsViewPager, "field 'podcastViewPager'");
    view = finder.findOptionalView(source, R.id.materialviewpager_pagerTitleStrip, null);
    target.tabs = finder.castView(view, R.id.materialviewpager_pagerTitleStrip, "field 'tabs'");
  }

  @Override public void reset(T target) {
    target.activityIndicator = null;
    target.podcastsGridView = null;
    target.podcastViewPager = null;
    target.tabs = null;
  }
}
