/*
 * Activity that shows a web page from the webURL config entry in a JavaScript-enabled WebView. A
 * ChromeClient subclass swaps the activity's content to an ad view and back. onCreate marks the
 * config with activityOwner, installs the client and loads the URL; a missing URL or any other
 * setup error goes to onFatalError. The client also serves as the ActivityStub returned to the
 * base class.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valbedex.arnage.common.ActivityStub;

public class WebActivity extends AbstractActivity {


    public class MyChromeClient extends ChromeClient {

        /**
         * Set by onShowAdView and notified by onHideAdView after the WebView is put back as
         * content.
         */
        AdViewCallback mCallback;

        public MyChromeClient(Activity activity, Bundle parameters) {
            super(activity, parameters);
        }

        @Override
        public void onHideAdView() {
            WebActivity.this.setContentView(mWebView);
            mCallback.onAdViewHidden();
        }


        @Override
        public void onShowAdView(View view, final AdViewCallback callback) {
            mCallback =  callback;
            WebActivity.this.setContentView(view);
        }

    }


    protected WebView mWebView;
    protected ChromeClient mChromeClient;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle config = getConfig();
            mWebView = new WebView(this);

            WebSettings ws = mWebView.getSettings();


            ws.setJavaScriptEnabled(true);

            config.putBoolean("activityOwner", true);
            // The config is updated before the client is built, so the client receives
            // activityOwner.
            mChromeClient = new MyChromeClient(this, config);

            mWebView.setWebChromeClient(mChromeClient);

            String s = config.getString("webURL");

            if (s == null || s.length() == 0) {
                throw new Exception("'webURL' property missing.");
            }

            mWebView.loadUrl(s);
            setContentView(mWebView);
        } catch (Throwable error) {
            error.printStackTrace();
            onFatalError(error.getMessage());
        }
    }


    @Override
    protected ActivityStub getActivityStub() {
        // Stays null if setup fails before the client is created.
        return mChromeClient;
    }




}
