/*
 * Binds the saved-mixtapes placeholder and recycler view onto a MixtapesSavedFragment and clears
 * both on reset. The placeholder is assigned without castView because its field is a plain View,
 * while the recycler view is cast to its field type.
 */
package fr.synonia.nrj.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class MixtapesSavedFragment$$ViewInjector<T extends MixtapesSavedFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mixtapeSavedPlaceholder, "field 'mixtapeSavedPlaceholder'");
    target.mixtapeSavedPlaceholder = view;
    view = finder.findRequiredView(source, R.id.mixtapesSavedRecyclerView, "field 'mixtapesSavedRecyclerView'");
    target.mixtapesSavedRecyclerView = finder.castView(view, R.id.mixtapesSavedRecyclerView, "field 'mixtapesSavedRecyclerView'");
  }

  /**
   * Drops both view references once the views are no longer in use.
   */
  @Override public void reset(T target) {
    target.mixtapeSavedPlaceholder = null;
    target.mixtapesSavedRecyclerView = null;
  }
}
