/*
 * Hosts the alarm section as two tabbed child pages supplied by AlarmPagerAdapter. On resume it
 * restyles the action bar and tags audience tracking with the alarm category. The selected tab
 * index lives in selectedPage: the page listener updates it, onSaveInstanceState stores it, and
 * onViewCreated restores it before moving the pager there. Page changes also decide which child
 * page may show its options menu.
 */
package fr.synonia.nrj.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;

import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.AlarmPagerAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.ui.views.PageStripViewPager;
import fr.synonia.nrj.util.Logger;
import fr.redshift.nrjmaurice.R;

public class AlarmFragment extends AbstractFragment {

	@InjectView(R.id.pager)
	PageStripViewPager pager;

	@InjectView(R.id.tabs)
	PagerSlidingTabStrip tabs;

	AlarmPagerAdapter pagerAdapter;

	private int selectedPage = 0;

	public AlarmFragment() {

	}

	public static AlarmFragment newInstance() {
		AlarmFragment fragment = new AlarmFragment();
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The host must be a MainActivity or this cast throws. The title is blanked and the
		// background replaced on every resume.
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle("");
			actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.alarm_primary));


		}
		AudienceTracker.getInstance().setMusicCategory("R\u00e9veil");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedPage", selectedPage);
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_alarm;
	}


	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		BaseApplication.getBus().post(new MiniPlayerEvent(false, false));


		// The child fragment manager keeps both pages nested inside this fragment's lifecycle.
		pagerAdapter = new AlarmPagerAdapter(getActivity(), getChildFragmentManager());
		pager.setAdapter(pagerAdapter);

		tabs.setTextSize((int) getResources().getDimension(R.dimen.pager_strip_textsize));
		tabs.setViewPager(pager);

		// The listener is given to the strip, not the pager, because setViewPager has attached the
		// strip to the pager.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override public void onPageSelected(int position) {
				selectedPage = position;
				// Page 0 shows the first page's menu and hides the second's. Page 1 hides both
				// menus and reports the sleep screen. Any other position is only recorded.
				if(position == 0) {
					pagerAdapter.getItem(0).setMenuVisibility(true);
					pagerAdapter.getItem(1).setMenuVisibility(false);

				} else if(position == 1) {
					pagerAdapter.getItem(0).setMenuVisibility(false);
					pagerAdapter.getItem(1).setMenuVisibility(false);
					StatsTracker.create().setLevel2((R.integer.NRJLevelAlarm))
							.setScreenNameResource(R.string.NRJPageAlarmSleep)
							.sendScreen();
				}
			}

			@Override public void onPageScrollStateChanged(int state) {

			}
		});


		// Without saved state, selectedPage keeps its default of 0, so the pager opens on the
		// first tab.
		if (savedInstanceState != null && savedInstanceState.containsKey("selectedPage")) {
			selectedPage = savedInstanceState.getInt("selectedPage", 0);
		}
		Logger.logDebug("", "selectedPage "+selectedPage);
		pager.setCurrentItem(selectedPage);
	}
}
