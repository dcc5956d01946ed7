/*
 * Hosts a tabbed pager of mixtape lists with a rotating ad banner underneath. onViewCreated wires
 * the pager and tabs, starts a fetch of mixtapes when the application has none cached, restores
 * the selected tab from arguments or saved state, reports the visible tab to the trackers, and
 * starts the banner once the application is initialized. The banner runs as a loop: showBanner's
 * animation end waits getPriority seconds and calls scheduleHideBanner, and hideBanner's waits
 * getDelay seconds and calls scheduleShowBanner; a zero value stops the loop at that step.
 * selectedPage is shared by the page listener, onViewCreated and onSaveInstanceState.
 */
package fr.synonia.nrj.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.adapters.MixtapesPagerAdapter;
import fr.synonia.nrj.ads.AdProvider;
import fr.synonia.nrj.ads.AdRepartition;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.Mixtapes;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.Logger;
import fr.redshift.nrjmaurice.R;

import java.text.ParseException;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MixtapesFragment extends AbstractFragment {

	/**
	 * Argument key under which newInstance stores the tab to open; onViewCreated reads it back.
	 */
	private static String selectedItemKey = "MIXTAPE_SELECTED_ITEM";
	public static int defaultPage = 0;
	/**
	 * Index of the visible tab, kept current by the page listener and saved across recreation
	 * under "selectedPage".
	 */
	private int selectedPage = 0;
	
	@InjectView(R.id.mixtapesViewPager) ViewPager pager;
	@InjectView(R.id.mixtapesTabs) PagerSlidingTabStrip tabs;
	@InjectView(R.id.banner) ViewGroup banner;

	private AdProvider bannerController;

	public static MixtapesFragment newInstance(int selectedItem) {
		MixtapesFragment fragment = new MixtapesFragment();
		Bundle args = new Bundle();
		args.putInt(selectedItemKey, selectedItem);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onViewCreated reopen the same tab after recreation, taking precedence over the
		// creation argument.
		outState.putInt("selectedPage", selectedPage);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the menu would not be cleared.
		setHasOptionsMenu(true);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mixtapes;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The cast requires the fragment to be hosted by MainActivity; any other host throws
		// ClassCastException here.
		MainActivity mainActivity = (MainActivity) getActivity();

		ActionBar toolbar = mainActivity.getSupportActionBar();
		if (toolbar != null) {
			toolbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
			toolbar.setTitle(R.string.mixtapes_title);
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		BaseApplication.getBus().post(new MiniPlayerEvent(true, false));

		MixtapesPagerAdapter adapter = new MixtapesPagerAdapter(getChildFragmentManager());
		// Fetches only when nothing is cached or the cached list is empty. The callback stores its
		// result in BaseApplication and does not hand it to this adapter.
		if (BaseApplication.getMixtapes() == null || BaseApplication.getMixtapes().getMixtapes().isEmpty()) {
			loadMixtapes();
		}

		pager.setAdapter(adapter);
		

		tabs.setTextSize((int) getResources().getDimension(R.dimen.pager_strip_textsize));
		tabs.setViewPager(pager);
		// Index 0 is the saved tab and index 1 the available tab; any other index sends nothing.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedPage = position;
				if (selectedPage == 0) {
					StatsTracker.create().setLevel2(R.integer.NRJLevelOffline).setScreenNameResource(R.string.NRJPageMixtapesSaved).sendScreen();
					AudienceTracker.getInstance().setMusicCategory("Hors connexion my emporté");
				} else if (selectedPage == 1) {
					StatsTracker.create().setLevel2(R.integer.NRJLevelOffline).setScreenNameResource(R.string.NRJPageMixtapesAvailable).sendScreen();
					AudienceTracker.getInstance().setMusicCategory("Hors connexion a emporter");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The argument is read first so that saved state, when present, overrides it: after
		// rotation the last tab the user viewed wins over the tab requested at creation.
		if (getArguments() != null) {
			selectedPage = getArguments().getInt(selectedItemKey);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey("selectedPage")) {
			selectedPage = savedInstanceState.getInt("selectedPage", 0);
		}

		Logger.logWarning("", "selectedPage " + selectedPage);
		pager.setCurrentItem(selectedPage);
		// Tab 0 sends a screen view and sets the category; any other index only sets the "a
		// emporter" category without a screen event.
		if (selectedPage == 0) {
			StatsTracker.create().setLevel2(R.integer.NRJLevelOffline).setScreenNameResource(R.string.NRJPageMixtapesSaved).sendScreen();
			AudienceTracker.getInstance().setMusicCategory("Hors connexion my emporté");
		} else { 
			AudienceTracker.getInstance().setMusicCategory("Hors connexion a emporter");
		}
		// The banner, and with it the show/hide loop, starts only after the application reports it
		// is initialized.
		if (BaseApplication.isInitialized())
			initBanner();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes any items already in the menu before the superclass adds its own, so this screen
		// shows none of them.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void initBanner() {
		// A null provider means no banner: the loop is never started, so the banner methods below
		// only run with a non-null controller.
		bannerController = AdRepartition.getInstance().getProvider(AdRepartition.TYPE_REWARDED);
		if (bannerController != null) {
			bannerController.init(getActivity());
			bannerController.resume(banner);
			scheduleShowBanner();
		}
	}

	void scheduleHideBanner() {
		// A zero delay ends the loop with the banner left visible.
		if (bannerController.getDelay() != 0) {
			banner.post(() -> hideBanner());
		}
	}

	// Slides the banner out, then schedules it to slide back in.
	void hideBanner() {
		// Translating by its own height moves the banner fully below its laid-out position over
		// 500 ms.
		banner.animate().translationY(banner.getHeight()).setDuration(500).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// getDelay is in seconds; for example 30 gives 30000 ms hidden before the next
				// show.
				banner.postDelayed(()-> onBannerHidden(), bannerController.getDelay() * 1000);

			}

			void onBannerHidden() {
				scheduleShowBanner();
			}
		}).start();
	}

	void scheduleShowBanner() {
		// A zero priority means the loop never shows the banner.
		if (bannerController.getPriority() != 0) {
			banner.post(()-> showBanner());
		}
	}

	// Slides the banner in, then schedules it to slide back out.
	void showBanner() {
		banner.animate().translationY(0).setDuration(500).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// getPriority is in seconds; for example 10 keeps the banner visible 10000 ms
				// before the hide is scheduled.
				banner.postDelayed(()->onBannerShown(), bannerController.getPriority() * 1000);
			}

			void onBannerShown() {
				scheduleHideBanner();
			}
		}).start();
	}

	private void loadMixtapes() {
		MTSAPI mtsws = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
		Integer mtsWsVersion = null;

		// The version is sent only when ws_version_number is 2 or more; for lower values null is
		// passed.
		if (getResources().getInteger(R.integer.ws_version_number) >= 2)
			mtsWsVersion = getResources().getInteger(R.integer.ws_version_number);

		mtsws.getMixtapes(getString(R.string.url_path_lang), mtsWsVersion, getString(R.string.mts_radio_id), new Callback<Mixtapes>() {

			@Override
			public void success(Mixtapes mixtapes, Response response) {
				Date mtsMixtapesDate = null;
				try {
					// A date that fails to parse is reported to Crashlytics, the mixtape dates are
					// left unchanged, and the list is still stored.
					mtsMixtapesDate = DateFormats.isoDateTimeFormat.parse(mixtapes.getDate());
				} catch (ParseException e) {
					Crashlytics.logException(e);
				}
				if (mtsMixtapesDate != null) {
					// Every mixtape receives the same list-level date.
					for (Mixtape mixtape : mixtapes.getMixtapes()) {
						mixtape.setDate(mtsMixtapesDate);
					}
				}

				BaseApplication.setMixtapes(mixtapes);
			}

			@Override
			public void failure(RetrofitError error) {
				// Failure is only logged; nothing is cached, so the next onViewCreated fetches
				// again.
				Logger.logError("RetrofitError", "" + error.getLocalizedMessage(), null);

			}
		});
	}
}
