/*
 * Serves Adtech SDK ads. Interstitials come from an inflated layout that is laid over the window's
 * decor view and then loaded; banners are new views appended to a caller's container. Both kinds
 * build their configuration from app resources (name, network and subnetwork ids, domain) and
 * differ only in the alias string. init must succeed with a non-null Activity before any other
 * call, because both show paths read activity and inflater. Every interstitial or banner method
 * creates and loads a fresh view each time it is called.
 */
package fr.synonia.nrj.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialView;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialViewCallback;
import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.Logger;
import fr.redshift.nrjmaurice.R;

public class AdtechAdProvider extends AdProvider {
	private final static String TAG = AdtechAdProvider.class.getSimpleName();

	/**
	 * Assigned only by init; until then both are null and any show path fails.
	 */
	private Activity activity;
	private LayoutInflater inflater;

	@Override
	public void init(Activity activity) {
		// On a null Activity the call is logged and returns without touching the fields, so values
		// from an earlier init remain.
		if (activity == null) {
			Crashlytics.logException(new Exception("SmartAd cannot init without activity"));
			return;
		}
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public void show() {
		showInterstitial();
	}

	@Override
	public void preload() {
		// preload behaves exactly like show: it attaches the overlay and loads at once, so calling
		// both stacks two interstitials.
		showInterstitial();
	}

  void showInterstitial() {
    // The view is inflated with no parent and only attached to the decor view further down.
    final View root = inflater.inflate(R.layout.adtech_interstitial, null);

    AdtechAdConfiguration mAdConfiguration = new AdtechAdConfiguration(activity.getString(R.string.app_name));
    mAdConfiguration.setNetworkId(activity.getResources().getInteger(R.integer.adtech_network_id));
    mAdConfiguration.setSubnetworkId(activity.getResources().getInteger(R.integer.adtech_subnetwork_id));
    mAdConfiguration.setAlias(activity.getString(R.string.adtech_interstitial_name));
    mAdConfiguration.setDomain(activity.getString(R.string.adtech_domain));

    AdtechInterstitialView interstitial = (AdtechInterstitialView) root.findViewById(R.id.interstitial);

    interstitial.setAdConfiguration(mAdConfiguration);
    interstitial.setViewCallback(new AdtechInterstitialViewCallback() {
      @Override
      public void onAdDismiss() {
        super.onAdDismiss();
        Logger.logWarning(TAG, "onAdDismiss");
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(root);
      }

      @Override
      public void onAdLeave() {
        super.onAdLeave();
        Logger.logWarning(TAG, "onAdLeave");
      }

      @Override
      public void onAdSuccess() {
        super.onAdSuccess();
        Logger.logWarning(TAG, "onAdSuccess");
      }

      @Override
      public void onAdFailure(ErrorCause pErrorCause) {
        super.onAdFailure(pErrorCause);
        Logger.logWarning(TAG, "onAdFailure");
      }
    });

    // The cast needs the interstitial's parent in adtech_interstitial to produce FrameLayout
    // params; otherwise it throws ClassCastException.
    FrameLayout.LayoutParams adLP = (FrameLayout.LayoutParams) interstitial.getLayoutParams();
    // The top and bottom margins come from DeviceUtils insets, which keep the ad within those
    // bounds of the window.
    adLP.setMargins(0, DeviceUtils.getTopInset(activity), 0, DeviceUtils.getBottomInset(activity));
    interstitial.setLayoutParams(adLP);
    ((ViewGroup) activity.getWindow().getDecorView()).addView(root);
    // The load starts only after the root has been added to the decor view.
    interstitial.load();
  }

	@Override
	public void display(final ViewGroup container) {
		showBanner(container);
	}

	@Override
	public void refresh(final ViewGroup container) {
		showBanner(container);
	}

	@Override
	public void resume(final ViewGroup container) {
		showBanner(container);
	}

	/**
	 * Each call appends a new banner to container; this method removes no earlier banner, so
	 * repeated display, refresh or resume calls add one view each.
	 */
	void showBanner(final ViewGroup container) {
		AdtechAdConfiguration mAdConfiguration = new AdtechAdConfiguration(activity.getString(R.string.app_name));
		mAdConfiguration.setNetworkId(activity.getResources().getInteger(R.integer.adtech_network_id));
		mAdConfiguration.setSubnetworkId(activity.getResources().getInteger(R.integer.adtech_subnetwork_id));
		mAdConfiguration.setAlias(activity.getString(R.string.adtech_banner_name));
		mAdConfiguration.setDomain(activity.getString(R.string.adtech_domain));

		AdtechBannerView banner = new AdtechBannerView(activity);
		// The banner fills the container's width and takes its height from content.
		ViewGroup.LayoutParams adLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		banner.setLayoutParams(adLP);
		banner.setAdConfiguration(mAdConfiguration);
		banner.setViewCallback(new AdtechBannerViewCallback() {
			@Override
			public void onAdSuspend() {
				super.onAdSuspend();
				Logger.logWarning(TAG, "onAdSuspend");
			}

			@Override
			public void onAdResume() {
				super.onAdResume();
				Logger.logWarning(TAG, "onAdResume");
			}

			@Override
			public void onAdLeave() {
				super.onAdLeave();
				Logger.logWarning(TAG, "onAdLeave");
			}

			@Override
			public void onAdSuccess() {
				super.onAdSuccess();
				Logger.logWarning(TAG, "onAdSuccess");
			}

			@Override
			public void onAdFailure(ErrorCause pErrorCause) {
				super.onAdFailure(pErrorCause);
				Logger.logWarning(TAG, "onAdFailure");
			}
		});
		container.addView(banner);
		// As with the interstitial, the view is attached to the container before loading.
		banner.load();
	}

	@Override
	public int getDelay() {
		// Overrides the base delay of 0.
		return 60;
	}

	@Override
	public int getPriority() {
		// Overrides the base priority of 0.
		return 5;
	}
}
