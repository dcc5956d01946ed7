/*
 * Shows a web page in a WebView. The URL comes from the ARG_URL argument when one is given,
 * otherwise from the marketing redirect URL in AppInfos. The editorial label from AppInfos titles
 * the action bar and sets the audience category. MarketingWebViewClient fades the web view out and
 * the indicator in when a load starts, and reverses this when it finishes. Each fade lasts 500 ms.
 */
package fr.synonia.nrj.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;
import butterknife.Optional;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.util.Logger;
import fr.redshift.nrjmaurice.R;

public class EditorialFragment extends AbstractFragment {

    @InjectView(R.id.marketingWebView)
    WebView webView;

    @InjectView(R.id.activityIndicator)
    @Optional
    View activityIndicator;

    /**
     * Argument key that overrides the default URL. newInstance sets no arguments, so a caller that
     * wants another URL must supply this key itself.
     */
    public static String ARG_URL = "ARG_URL";

    public static EditorialFragment newInstance() {
        EditorialFragment fragment = new EditorialFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseApplication.getBus().post(new MiniPlayerEvent(true, false));
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // getAppInfos is dereferenced without a null check. The title and category are set only
        // for a non-empty label; otherwise the action bar keeps its current title.
        if (actionBar != null && !TextUtils.isEmpty(BaseApplication.getAppInfos().getEditorialLabel())) {
            AudienceTracker.getInstance().setMusicCategory(BaseApplication.getAppInfos().getEditorialLabel());
            actionBar.setTitle(BaseApplication.getAppInfos().getEditorialLabel());
        }

        // Clears the cache, including disk files, and the back/forward list before loading, so
        // content is fetched again and back navigation cannot reach pages from an earlier visit.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl so that the first page's start and finish already drive
        // the fades.
        webView.setWebViewClient(new MarketingWebViewClient());
        String url = BaseApplication.getAppInfos().getMarketingRedirectUrl();
        // An ARG_URL key is used even if its value is null; only an absent key falls back to the
        // AppInfos URL.
        if (getArguments() != null && getArguments().containsKey(ARG_URL)) {
            url = getArguments().getString(ARG_URL);
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_marketing;
    }

    private class MarketingWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.logDebug("MarketingWebViewClient", "onPageStarted " + url);
            // Animates the fragment's fields rather than the view parameter; both fades start
            // together, so the indicator takes the page's place.
            webView.animate().alpha(0f).setDuration(500l).setInterpolator(new AccelerateInterpolator()).start();
            activityIndicator.animate().alpha(1f).setDuration(500l).setInterpolator(new AccelerateInterpolator()).start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.logDebug("MarketingWebViewClient", "onPageFinished " + url);
            // Runs on every finished load, so the page is faded back in even when the load failed.
            webView.animate().alpha(1f).setDuration(500l).setInterpolator(new AccelerateInterpolator()).start();
            activityIndicator.animate().alpha(0f).setDuration(500l).setInterpolator(new AccelerateInterpolator()).start();
        }
    }
}
