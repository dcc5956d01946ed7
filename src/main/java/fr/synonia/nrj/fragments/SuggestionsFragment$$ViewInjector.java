/*
 * Binds SuggestionsFragment's two optional views from a layout source. inject looks up each id,
 * tolerates a missing view, and writes the result into the fragment's field; reset sets both
 * fields back to null.
 */
package fr.synonia.nrj.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

// Generated code from Butter Knife. Do not modify!
public class SuggestionsFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.SuggestionsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.suggestionRecyclerView, null);
    // castView checks the found view against the RecyclerView field type; the description string
    // names the field in the error it raises on a mismatch.
    target.suggestionRecyclerView = (RecyclerView) finder.castView(view, R.id.suggestionRecyclerView, "field 'suggestionRecyclerView'");
    view = finder.findOptionalView(source, R.id.topOverlay, null);
    // topOverlay is declared as a plain View, so it is assigned without a cast and may be null.
    target.topOverlay = view;
  }

  @Override public void reset(T target) {
    target.suggestionRecyclerView = null;
    target.topOverlay = null;
  }
}
