/*
 * Stand-in for the ADTECH mobile SDK's AdtechBannerView: load() shows a plain placeholder, a grey
 * strip reading "Publicité", then tells the callback onAdSuccess on the main looper.
 */
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

public class AdtechBannerView extends TextView {

    private AdtechAdConfiguration adConfiguration;
    private AdtechBannerViewCallback viewCallback;

    public AdtechBannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdConfiguration(AdtechAdConfiguration adConfiguration) {
        this.adConfiguration = adConfiguration;
    }

    public void setViewCallback(AdtechBannerViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void load() {
        setBackgroundColor(Color.LTGRAY);
        setText("Publicité");
        setContentDescription(String.valueOf(adConfiguration));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (viewCallback != null) {
                viewCallback.onAdSuccess();
            }
        });
    }
}
