/*
 * Binds two radio buttons and their two clickable row layouts of the quality screen by id, casting
 * each to the field's declared type, and nulls all four fields in reset. Every lookup is required,
 * so injection fails if the layout lacks any of these ids.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import fr.redshift.nrjmaurice.R;

public class ListeningQualityFragment$$ViewInjector<T extends ListeningQualityFragment> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radio1, "field 'radio1'");
    target.radio1 = finder.castView(view, R.id.radio1, "field 'radio1'");
    view = finder.findRequiredView(source, R.id.clickableLayout1, "field 'clickableLayout1'");
    target.clickableLayout1 = finder.castView(view, R.id.clickableLayout1, "field 'clickableLayout1'");
    view = finder.findRequiredView(source, R.id.radio2, "field 'radio2'");
    target.radio2 = finder.castView(view, R.id.radio2, "field 'radio2'");
    view = finder.findRequiredView(source, R.id.clickableLayout2, "field 'clickableLayout2'");
    target.clickableLayout2 = finder.castView(view, R.id.clickableLayout2, "field 'clickableLayout2'");
  }

  /**
   * Called once the view is gone, so the fragment keeps no stale views.
   */
  @Override public void reset(T target) {
    target.radio1 = null;
    target.clickableLayout1 = null;
    target.radio2 = null;
    target.clickableLayout2 = null;
  }
}
