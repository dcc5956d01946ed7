/*
 * Lets the user pick one time and a set of weekdays, then returns the resulting alarms to the
 * calling activity as a result instead of storing them. The week view reports day toggles into
 * selectedDays, and the time picker sets hour and minute. The validate menu item turns each
 * toggled day into an Alarm, reusing the stored alarm for that day when there is one. showAlarm
 * preloads the screen from an existing alarm and from every stored alarm at the same time. It
 * relies on weekAdapter and the injected label, so it only works after onCreateView has run.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.alarm.AlarmAddActivity;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.ui.week.WeekView;
import fr.redshift.nrjmaurice.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddAlarmFragment extends AbstractFragment implements TimePickerDialog.OnTimeSetListener,
		WeekView.WeekListener {

	private AlarmDatabase database;

	// Activated state per day of week
	private HashMap<Integer, Boolean> selectedDays = new HashMap<>();
	/**
	 * The chosen time starts at 00:00 and stays there until onTimeSet or showAlarm changes it.
	 * saveAlarms uses these values even if the picker was never opened.
	 */
	private int hour = 0;
	private int minute = 0;

	@InjectView(R.id.alarmWeekView)
	View weekView;

	@InjectView(R.id.addAlarmTextView)
	TextView addAlarmTextView;

	/**
	 * Wraps the injected weekView container. It is built in onCreateView, so it is null before
	 * then.
	 */
	private WeekView	weekAdapter;

	public AddAlarmFragment() {
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Created here so it exists before onCreateView reads every stored alarm from it.
		database = new AlarmDatabase(getActivity());
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_add_alarm;
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		StatsTracker.create().setLevel2((R.integer.NRJLevelAlarm))
				.setScreenNameResource(R.string.NRJPageAlarmNew)
				.sendScreen();
		weekAdapter = new WeekView(getActivity(), weekView);
		// FULL mode, fed with all stored alarms, so the user sees the existing week while choosing
		// days.
		weekAdapter.setMode(WeekView.WeekMode.FULL);
		weekAdapter.setAlarms(database.alarmDao.getAll());
		weekAdapter.setListener(this);

		addAlarmTextView.setOnClickListener(v -> showTimePicker(v));
		return rootView;
	}


	void showTimePicker(View addAlarmTextView) {
		// The dialog is built at 0:00 in 24-hour format, then moved to the current time, so a tap
		// at 14:07 opens on 14:07.
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_DARK,
				this, 0, 0, true);
		Calendar calendar = Calendar.getInstance();
		timePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		try {
			timePickerDialog.show();
		} catch (Exception ignored) {
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Home returns RESULT_CANCELED with an empty intent, so the caller writes nothing.
		if(item.getItemId() == android.R.id.home) {
			Intent intent = new Intent();
			getActivity().setResult(Activity.RESULT_CANCELED, intent);
			getActivity().finish();
		} else if(item.getItemId() == R.id.action_validate) {
			saveAlarms();
		} else  {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void saveAlarms() {
		// The map is empty only if no day was ever toggled. A day toggled off still has an entry
		// holding false, so it passes this check.
		if(selectedDays.size() == 0) {
			MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity())
					.title(R.string.app_name)
					.content(R.string.alarm_add_validate_alert_content)
					.negativeText(android.R.string.ok);
			try {
				dialog.show();
			} catch (Exception e) {
			}
		} else {
			HashMap<Integer, Alarm> alarms = new HashMap<>();
			for(Map.Entry<Integer, Boolean> entry : selectedDays.entrySet()) {
				int key = entry.getKey();
				boolean activated = entry.getValue();
				// Reusing the stored alarm for the day keeps its identity when it is overwritten.
				// Nothing is saved here: every alarm goes back in the result map. For example, day
				// 2 on and day 4 off at 07:30 yields two 07:30 alarms, only one of them activated.
				Alarm alarm = database.alarmDao.getByDayOfWeek(key);
				if(alarm != null) {
					alarm.setHour(hour);
					alarm.setMinute(minute);
					alarm.setActivated(activated);
				} else {
					alarm = Alarm.newInstance(key, hour, minute, activated);
				}
				alarms.put(key, alarm);
			}

			Intent intent = new Intent();
			// The HashMap is Serializable, so it travels as a single extra under ALARM_DATA_KEY.
			intent.putExtra(AlarmAddActivity.ALARM_DATA_KEY, alarms);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	@Override public void onTimeSet(TimePicker view, int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		// Zero-padded 24-hour text, so hour 7 and minute 5 display as 07:05.
		addAlarmTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
	}

	@Override public void onDayChecked(int day, boolean activated) {
		// A later toggle of the same day overwrites the earlier flag, so only the last state per
		// day is saved.
		selectedDays.put(day, activated);
	}

	@Override public void onDayClicked(int day) {

	}

	public void showAlarm(Alarm alarm) {
		this.hour = alarm.getHour();
		this.minute = alarm.getMinute();
		// Every stored alarm at the same hour and minute becomes a selected day with its own flag,
		// so validating rewrites that whole group together. The given alarm is appended to the
		// list in case it is not stored.
		List<Alarm> sameTimeAlarms = database.alarmDao.getByHourAndMinutes(hour, minute);
		sameTimeAlarms.add(alarm);
		for (Alarm other : sameTimeAlarms) {
			selectedDays.put(other.getDayOfWeek(), other.isActivated());
		}
		selectedDays.put(alarm.getDayOfWeek(), alarm.isActivated());
		weekAdapter.setSelectedAlarms(sameTimeAlarms);
		addAlarmTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", this.hour, this.minute));
	}
}
