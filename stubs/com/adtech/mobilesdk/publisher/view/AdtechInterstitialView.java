/*
 * Stand-in for the ADTECH mobile SDK's AdtechInterstitialView, inflated from a layout: load()
 * shows a plain placeholder, a dark full view reading "Publicité", then tells the callback
 * onAdSuccess on the main looper. A tap closes it: the callback is told onAdDismiss.
 */
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

public class AdtechInterstitialView extends TextView {

    private AdtechAdConfiguration adConfiguration;
    private AdtechInterstitialViewCallback viewCallback;

    public AdtechInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(view -> {
            setVisibility(GONE);
            if (viewCallback != null) {
                viewCallback.onAdDismiss();
            }
        });
    }

    public void setAdConfiguration(AdtechAdConfiguration adConfiguration) {
        this.adConfiguration = adConfiguration;
    }

    public void setViewCallback(AdtechInterstitialViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void load() {
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setText("Publicité");
        setContentDescription(String.valueOf(adConfiguration));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (viewCallback != null) {
                viewCallback.onAdSuccess();
            }
        });
    }
}
