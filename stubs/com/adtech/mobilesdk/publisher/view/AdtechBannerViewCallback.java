/*
 * Stand-in for the ADTECH mobile SDK's AdtechBannerViewCallback: what happens to a banner. Each
 * step does nothing unless overridden.
 */
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public class AdtechBannerViewCallback {

    public void onAdSuccess() {
    }

    public void onAdFailure(ErrorCause errorCause) {
    }

    public void onAdLeave() {
    }

    public void onAdSuspend() {
    }

    public void onAdResume() {
    }
}
