/*
 * Binds the required web view and the optional activity indicator. findOptionalView yields null
 * when the layout lacks the indicator, so that field may be null. reset nulls both fields.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class EditorialFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.EditorialFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.marketingWebView, "field 'webView'");
    target.webView = finder.castView(view, R.id.marketingWebView, "field 'webView'");
    view = finder.findOptionalView(source, R.id.activityIndicator, null);
    target.activityIndicator = view;
  }

  @Override public void reset(T target) {
    target.webView = null;
    target.activityIndicator = null;
  }
}
