/*
 * Displays a web page in a WebView, using the ARG_URL argument when it is present and the app
 * infos' marketing redirect URL otherwise. On view creation it shows the mini player and sends
 * screen and audience tracking. It also clears the WebView's cache and history and enables
 * JavaScript and storage before loading. The inner WebViewClient cross-fades the page and the
 * activity indicator during loads. It also intercepts two special URLs: a logged-in user gets an
 * error dialog, and anyone else is sent to LoginActivity.
 */
package fr.synonia.nrj.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;
import butterknife.Optional;

import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

public class MarketingFragment extends AbstractFragment {

    @InjectView(R.id.activityIndicator)
    @Optional
    View activityIndicator;

    @InjectView(R.id.marketingWebView)
    WebView webView;

    /**
     * Argument key read in onViewCreated; a caller puts a URL under this key in the fragment's
     * arguments Bundle to override the default page.
     */
    static public String URL_ARG_KEY = "ARG_URL";

    public static MarketingFragment newInstance() {
        return new MarketingFragment();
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        @SuppressWarnings("ConstantConditions")
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // set action bar color
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
            // A null or empty label leaves the action bar title unchanged.
            if (!TextUtils.isEmpty(BaseApplication.getAppInfos().getMarketingLabel()))
                actionBar.setTitle(BaseApplication.getAppInfos().getMarketingLabel());
        }


        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Show MiniPlayer
        BaseApplication.getBus().post(new MiniPlayerEvent(true, false));

        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelHome)
                .setScreenNameResource(R.string.NRJPageMarketing)
                .sendScreen();

        AudienceTracker.getInstance().setMusicCategory(BaseApplication.getAppInfos().getMarketingLabel());

        // clearCache(true) also removes disk-cached files, so each view creation starts the page
        // without earlier cached content or back history.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // The client is set before loadUrl, so the first load already goes through the fade
        // animations and the URL interception.
        webView.setWebViewClient(new MarketingWebViewClient());
        // an URL passed in the arguments takes precedence over the default marketing URL
        String marketingUrl = BaseApplication.getAppInfos().getMarketingRedirectUrl();
        if (getArguments() != null && getArguments().containsKey(URL_ARG_KEY))
            marketingUrl = getArguments().getString(URL_ARG_KEY);

        webView.loadUrl(marketingUrl);
    }


    /**
     * The dialog text depends on Settings2.isGame(). Any exception from show() is swallowed, so a
     * failure simply shows nothing.
     */
    private void showContentError() {
        MaterialDialog.Builder builder = new MaterialDialog
                .Builder(getContext())
                .title(R.string.error_marketing_title)
                .content(((Settings2.getInstance(getActivity()).isGame()) ? R.string.error_marketing_content_game : R.string.error_marketing_content))
                .positiveText(android.R.string.ok);
        try {
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Animates the fragment's webView and activityIndicator fields rather than the view parameter,
     * so it belongs to this fragment's WebView only.
     */
    private class MarketingWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.logWarning("MarketingWebViewClient", "onPageStarted " + url);
            // Both animations last 500 ms: the page fades out while the indicator fades in, and
            // onPageFinished reverses them.
            webView.animate().alpha(0).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
            activityIndicator.animate().alpha(1).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.logWarning("MarketingWebViewClient", "onPageFinished " + url);
            webView.animate().alpha(1).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
            activityIndicator.animate().alpha(0).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean res;
            // Only an exact match on one of the two scheme strings triggers the special handling;
            // a URL with any extra path or query falls through to normal loading.
            if (url.equals(getString(R.string.marketing_url_scheme)) || url.equals(getString(R.string.marketing_nrj_url_scheme))) {
                if (Settings2.getInstance(getContext()).isLoggedIn())
                    showContentError();
                else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                // Returning true tells the WebView the URL has been handled, so it does not load
                // it.
                res = true;
            } else {
                // The base WebViewClient returns false here, which lets the WebView load the URL
                // itself.
                res = super.shouldOverrideUrlLoading(view, url);
            }
            return res;
        }
    }
}
