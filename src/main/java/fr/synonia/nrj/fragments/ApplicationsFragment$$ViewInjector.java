/*
 * Binds the applications screen's one required RecyclerView into the fragment's field, casting it
 * to that field's type, and nulls the field on reset.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class ApplicationsFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.ApplicationsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.applicationsRecyclerView, "field 'applicationsRecyclerView'");
    target.applicationsRecyclerView = finder.castView(view, R.id.applicationsRecyclerView, "field 'applicationsRecyclerView'");
  }

  @Override public void reset(T target) {
    target.applicationsRecyclerView = null;
  }
}
