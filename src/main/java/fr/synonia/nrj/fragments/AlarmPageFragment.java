/*
 * Shows a live clock, a week view of stored alarms where each day can be switched on or off, and a
 * check box for the next alarm due. Toggling a day cancels every scheduled alarm through
 * AlarmReceiver, saves the change, reschedules, posts AlarmChangedEvent and recomputes the next
 * alarm. The add/modify screen returns a map of alarms through onActivityResult, which saves
 * activated ones and deletes the rest within the same cancel and reschedule sequence.
 * updateNextAlarm finds the soonest alarm within a week and posts showNextAlarm to render it. The
 * clock is a self-reposting handler task, started in onCreateView and removed in onDestroyView.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.alarm.AlarmAddActivity;
import fr.synonia.nrj.activities.alarm.AlarmSettingsActivity;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.events.AlarmChangedEvent;
import fr.synonia.nrj.services.alarm.AlarmReceiver;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.ui.week.WeekView;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmPageFragment extends AbstractFragment implements
		View.OnClickListener,
		WeekView.WeekListener {

	@InjectView(R.id.alarmWeekView)
	View weekView;

	@InjectView(R.id.alarmNowTextView)
	TextView alarmNowTextView;

	@InjectView(R.id.alarmNextTextView)
	AppCompatCheckBox alarmNextTextView;

	/**
	 * Handler() binds to the looper of the thread that builds the fragment, and clockTask runs on
	 * that thread.
	 */
	private Handler handler = new Handler();

	private WeekView weekAdapter;
	private AlarmDatabase database;

	public AlarmPageFragment() {

	}

	public static AlarmPageFragment newInstance() {
		AlarmPageFragment fragment = new AlarmPageFragment();

		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Built in onCreate so that onResume and the week callbacks can query it later.
		database = new AlarmDatabase(getActivity());
	}

	@Override public void onResume() {
		super.onResume();
		// The screen is reported as "on" if at least one stored alarm is activated, and "off"
		// otherwise, including when there are no alarms. weekAdapter is set up in onCreateView,
		// which runs before onResume.
		List<Alarm> alarms = database.alarmDao.getAll();
		boolean alarmActivated = false;
		for(Alarm alarm: alarms){
			if(alarm.isActivated()){
				alarmActivated = true;
				break;
			}
		}
		StatsTracker.create().setLevel2((R.integer.NRJLevelAlarm))
				.setScreenNameResource(alarmActivated ? R.string.NRJPageAlarmOn : R.string.NRJPageAlarmOff)
				.sendScreen();
		weekAdapter.setAlarms(alarms);
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first leaves only this fragment's alarm menu, whatever the menu held before.
		menu.clear();
		inflater.inflate(R.menu.alarm, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.action_add) {
			Intent intent = new Intent(getActivity(), AlarmAddActivity.class);
			// The chosen alarms come back through onActivityResult under this request code.
			startActivityForResult(intent, AlarmAddActivity.REQUEST_ADD_ALARM);
		} else if(id == R.id.action_settings) {
			Intent intent = new Intent(getActivity(), AlarmSettingsActivity.class);
			startActivity(intent);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}


	/**
	 * Refreshes every 800 ms, under one second, so a minute change shows within 0.8 s. The task
	 * reposts itself, so only removeCallbacks stops it.
	 */
	private Runnable clockTask = new Runnable() {
		@Override public void run() {
			Calendar calendar = Calendar.getInstance();
			alarmNowTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", calendar
					.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
			handler.postDelayed(this, 800);
		}
	};

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		weekAdapter = new WeekView(getActivity(), weekView);
		weekAdapter.setMode(WeekView.WeekMode.ACTIVATE_DEACTIVACTE);

		weekAdapter.setListener(this);

		// The first tick runs as soon as the queue allows, so the clock is filled without waiting
		// 800 ms.
		handler.post(clockTask);
		alarmNowTextView.setOnClickListener(this);
		return rootView;
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateNextAlarm();
	}

	@Override public void onDestroyView() {
		handler.removeCallbacks(clockTask);
		super.onDestroyView();
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_alarm_page;
	}

	private void updateNextAlarm() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		Alarm nearestAlarm = null;

		// Only alarms within the coming week are considered
		Calendar nextAlarmCalendar = Calendar.getInstance();
		// One week from now is the exclusive upper bound. An alarm falling exactly on it is never
		// chosen, and the bound shrinks each time a sooner alarm is found.
		nextAlarmCalendar.add(Calendar.WEEK_OF_YEAR, 1);

		// Walks eight days, from today through the same weekday next week, so today is looked up
		// twice. i wraps j into Calendar's 1..7; starting on day 5 gives 5,6,7,1,2,3,4,5.
		for(int j = currentDayOfWeek, len = currentDayOfWeek + 7; j <= len; j++) {
			int i = (j - 1) % 7 + 1; //get Dow for matching purpose
			Alarm alarm = database.alarmDao.getByDayOfWeek(i);
			if(alarm != null) {
				// The clone keeps now's seconds and milliseconds; only day of week, hour and
				// minute are replaced.
				Calendar alarmCalendar = (Calendar) calendar.clone();
				alarmCalendar.set(Calendar.DAY_OF_WEEK, alarm.getDayOfWeek());
				alarmCalendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
				alarmCalendar.set(Calendar.MINUTE, alarm.getMinute());

				//next week for alarm that are placed before current hour.
				// for example 15:30 when its saturday 17h , next alarm will on following saturday
				// instead of later that day
				if(alarmCalendar.before(calendar)) {
					alarmCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				}

				// Both tests are strict, so a later candidate must be strictly sooner to replace
				// the current pick. Today's second lookup yields the same time and changes
				// nothing.
				if(alarmCalendar.after(calendar) && alarmCalendar.before(nextAlarmCalendar)) {
					nextAlarmCalendar = alarmCalendar;
					nearestAlarm = alarm;
				}
			}
		}

		if(nearestAlarm == null) {
			// No alarm falls within the coming week, so the check box is hidden.
			alarmNextTextView.setVisibility(View.GONE);
		} else {
			final Alarm finalNearest = nearestAlarm;
			final Calendar finalNow = calendar;
			final Calendar finalNearestCalendar = nextAlarmCalendar;
			// The copies are final for the lambda. The post runs later on the view's queue, which
			// is why showNextAlarm checks attachment again.
			alarmNextTextView.post(() -> showNextAlarm(finalNow, finalNearestCalendar, finalNearest));
		}
	}

	void showNextAlarm(Calendar finalNow, Calendar finalNearestCalendar, Alarm finalNearest) {
		// By the time the post runs, the fragment may have lost its activity or been detached;
		// then nothing is drawn.
		if(getActivity() != null && !isDetached()){
			alarmNextTextView.setVisibility(View.VISIBLE);
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
			String nextAlarmString;

			// the day after now, to label an alarm set for tomorrow
			Calendar tomorrow  = (Calendar) finalNow.clone();
			tomorrow.add(Calendar.DAY_OF_YEAR, 1);

			String day;
			// An alarm pushed to next week on today's weekday has a different DAY_OF_YEAR, so it
			// is labelled by weekday name. For example, on Saturday at 17:00 an alarm at Saturday
			// 15:30 reads as Saturday. A match on tomorrow's weekday within the one-week window is
			// always tomorrow.
			if (finalNearestCalendar.get(Calendar.DAY_OF_YEAR) == finalNow.get(Calendar.DAY_OF_YEAR)) {
				day = getString(R.string.today);
			} else if(finalNearestCalendar.get(Calendar.DAY_OF_WEEK) == tomorrow.get(Calendar.DAY_OF_WEEK)) {
				day = getString(R.string.tomorrow);
			} else {
				// Calendar.DAY_OF_WEEK runs 1..7 (Sunday to Saturday), which matches the indices
				// of DateFormatSymbols.getWeekdays().
				day = symbols.getWeekdays()[finalNearestCalendar.get(Calendar.DAY_OF_WEEK)];
			}

			nextAlarmString = getString(R.string.next_alarm, day, finalNearestCalendar.get(Calendar.HOUR_OF_DAY), finalNearestCalendar.get(Calendar.MINUTE));
			Logger.logInfo("refreshNextAlarm", "nextAlarmString " + nextAlarmString);
			alarmNextTextView.setText(nextAlarmString);
			// An inactive next alarm is drawn at 30% opacity.
			alarmNextTextView.setAlpha(finalNearest.isActivated() ? 1 : 0.3f);
			// The listener is detached while the check state is set, so this programmatic change
			// does not fire onNextAlarmToggled. It is reattached afterwards.
			alarmNextTextView.setOnCheckedChangeListener(null);
			alarmNextTextView.setChecked(finalNearest.isActivated());
			alarmNextTextView.setOnCheckedChangeListener(
					(buttonView, isChecked) -> onNextAlarmToggled(finalNearest, buttonView, isChecked));
		}
	}

	void onNextAlarmToggled(Alarm finalNearest, CompoundButton buttonView, boolean isChecked) {
		// The new state is the inverse of the flag captured when the box was bound, not isChecked.
		// onDayChecked then calls updateNextAlarm, which rebinds the box with the fresh stored
		// alarm.
		onDayChecked(finalNearest.getDayOfWeek(), !finalNearest.isActivated());
		weekAdapter.setAlarms(database.alarmDao.getAll());
	}

	@Override public void onDayChecked(int day, boolean activated) {
		// Everything is cancelled before the write and rescheduled after it, so the scheduled set
		// is rebuilt from the updated database.
		AlarmReceiver.cancelAlarms(getActivity());

		Alarm alarm = database.alarmDao.getByDayOfWeek(day);
		if(alarm != null) {
			alarm.setActivated(activated);

			try {
				Logger.logDebug("", "onCheckChange isActivated "+alarm.isActivated());
				alarm.save(database);
			} catch (SQLException e) {
				// The database error is only reported to Crashlytics; rescheduling, the bus event
				// and the refresh still follow.
				Crashlytics.logException(e);
			}

			AlarmReceiver.scheduleAlarms(getActivity());
			BaseApplication.getBus().post(new AlarmChangedEvent());
			updateNextAlarm();
		}
	}

	@Override public void onDayClicked(int day) {
		Intent intent = new Intent(getActivity(), AlarmAddActivity.class);
		Alarm alarmToModify = database.alarmDao.getByDayOfWeek(day);

		if(alarmToModify == null) {
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			// A day with no stored alarm opens the edit screen on a new, activated alarm at the
			// current time.
			alarmToModify = Alarm.newInstance(day, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
		}

		intent.putExtra(AlarmAddActivity.EXTRA_ALARM_KEY, alarmToModify);
		startActivityForResult(intent, AlarmAddActivity.REQUEST_MODIFY_ALARM);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK &&
				(requestCode == AlarmAddActivity.REQUEST_ADD_ALARM || requestCode == AlarmAddActivity.REQUEST_MODIFY_ALARM)) {

			// With RESULT_OK for these requests, AddAlarmFragment always supplies this map, keyed
			// by day of week.
			HashMap<Integer, Alarm> alarms = (HashMap<Integer, Alarm>) data.getSerializableExtra(AlarmAddActivity.ALARM_DATA_KEY);
			AlarmReceiver.cancelAlarms(getActivity());
			for(Map.Entry<Integer, Alarm> entry: alarms.entrySet()) {
				Alarm alarm = entry.getValue();

				try {
					Logger.logDebug("", "onActivityResult isActivated "+alarm.isActivated());
					// Activated alarms are saved and the others deleted. For example, {2: on, 4:
					// off} stores day 2 and removes any row for day 4.
					if(alarm.isActivated()) {
						alarm.save(database);
					} else {
						alarm.delete(database);
					}
				} catch (SQLException e) {
					Crashlytics.logException(e);
				}
			}

			AlarmReceiver.scheduleAlarms(getActivity());
			BaseApplication.getBus().post(new AlarmChangedEvent());
			weekAdapter.setMode(WeekView.WeekMode.ACTIVATE_DEACTIVACTE);
			// The week view is reset to toggle mode and reloaded from the database after the
			// writes.
			weekAdapter.setAlarms(database.alarmDao.getAll());

			updateNextAlarm();


			// The settings screen opens after the first successful add or edit only, because the
			// flag is cleared before it starts.
			if(Settings2.getInstance(getActivity()).isFirstAlarm()){
				Settings2.getInstance(getActivity()).setFirstAlarm(false);
				Intent intent = new Intent(getActivity(), AlarmSettingsActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override public void onClick(View v) {
		// Tapping the clock opens the edit screen with no alarm extra, under the modify request
		// code.
		if(v.getId() == R.id.alarmNowTextView) {
			Intent intent = new Intent(getActivity(), AlarmAddActivity.class);
			startActivityForResult(intent, AlarmAddActivity.REQUEST_MODIFY_ALARM);
		}
	}
}
