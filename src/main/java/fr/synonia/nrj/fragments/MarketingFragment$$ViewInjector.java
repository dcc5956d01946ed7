/*
 * Binds MarketingFragment's web view, which must be present in the source, and its activity
 * indicator, which may be missing and is then left null. reset clears both fields.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class MarketingFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.MarketingFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.marketingWebView, "field 'webView'");
        target.webView = finder.castView(view, R.id.marketingWebView, "field 'webView'");
        view = finder.findOptionalView(source, R.id.activityIndicator, null);
        target.activityIndicator = view;
    }

    @Override
    public void reset(T target) {
        target.webView = null;
        target.activityIndicator = null;
    }
}
