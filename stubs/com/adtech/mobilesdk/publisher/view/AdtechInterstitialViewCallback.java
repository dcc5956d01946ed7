/*
 * Stand-in for the ADTECH mobile SDK's AdtechInterstitialViewCallback: what happens to an
 * interstitial. Each step does nothing unless overridden.
 */
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public class AdtechInterstitialViewCallback {

    public void onAdSuccess() {
    }

    public void onAdFailure(ErrorCause errorCause) {
    }

    public void onAdLeave() {
    }

    public void onAdDismiss() {
    }
}
