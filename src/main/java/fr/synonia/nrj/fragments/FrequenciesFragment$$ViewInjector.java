/*
 * Binds the views of a FrequenciesFragment layout to the fragment's fields and clears them again.
 * inject looks each id up in the source, casts it to the field's type and stores it, while reset
 * nulls the same four fields so no views from a torn-down layout are kept.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

// Generated code from Butter Knife. Do not modify!
public class FrequenciesFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.FrequenciesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookup: Butter Knife throws, naming the field in the given description, if the
    // layout lacks this id.
    view = finder.findRequiredView(source, R.id.frequenciesListView, "field 'frequenciesListView'");
    target.frequenciesListView = finder.castView(view, R.id.frequenciesListView, "field 'frequenciesListView'");
    // activityIndicator is optional, so a layout without this id leaves the field null instead of
    // failing; it is stored as a plain View with no cast.
    view = finder.findOptionalView(source, R.id.activityIndicator, null);
    target.activityIndicator = view;
    view = finder.findRequiredView(source, R.id.placeHolderTextView, "field 'placeHolderTextView'");
    target.placeHolderTextView = finder.castView(view, R.id.placeHolderTextView, "field 'placeHolderTextView'");
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
  }

  @Override public void reset(T target) {
    target.frequenciesListView = null;
    target.activityIndicator = null;
    target.placeHolderTextView = null;
    target.banner = null;
  }
}
