/*
 * Binds the sleep page's clickable area and seek arc, both required, to the fragment's fields, and
 * reset nulls them again.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class SleepPageFragment$$ViewInjector<T extends SleepPageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clickableView, "field 'clickableView'");
    // Assigned without a cast because the field is a plain View.
    target.clickableView = view;
    view = finder.findRequiredView(source, R.id.seekArc, "field 'seekArc'");
    target.seekArc = finder.castView(view, R.id.seekArc, "field 'seekArc'");
  }

  @Override public void reset(T target) {
    target.clickableView = null;
    target.seekArc = null;
  }
}
