/*
 * Binds CountrySelectorActivity's toolbar and countriesListView to the views with ids toolbar and
 * recyclerView in the given source, using ButterKnife's Finder. Each lookup is required, so a
 * missing view or one of the wrong type fails with the quoted field name in the message. reset
 * clears both references.
 */
package fr.synonia.nrj.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class CountrySelectorActivity$$ViewInjector<T extends CountrySelectorActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'countriesListView'");
    target.countriesListView = finder.castView(view, R.id.recyclerView, "field 'countriesListView'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.countriesListView = null;
  }
}
