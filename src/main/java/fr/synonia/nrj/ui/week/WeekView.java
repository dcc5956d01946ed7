package fr.synonia.nrj.ui.week;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import fr.synonia.nrj.models.Alarm;
import fr.redshift.nrjmaurice.R;

import java.util.List;
import java.util.Locale;

/**
 * Drives the seven day toggles of view_week (day1 = Sunday ... day7 = Saturday, the Calendar
 * numbering). Each day shows its name, followed by the time of that day's alarm when there is one.
 * <ul>
 * <li>FULL (alarm editor): a tap checks or unchecks the day and reports it with onDayChecked.</li>
 * <li>ACTIVATE_DEACTIVACTE (alarm list): a day is checked when its alarm is activated. A tap on a
 * day that has an alarm switches it on or off (onDayChecked); a tap on a day without one, or a
 * long press on any day, asks to edit that day (onDayClicked).</li>
 * </ul>
 */
public class WeekView {

    public enum WeekMode {
        FULL, ACTIVATE_DEACTIVACTE
    }

    public interface WeekListener {
        void onDayChecked(int day, boolean activated);

        void onDayClicked(int day);
    }

    private static final int[] DAY_IDS = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};

    private final CheckBox[] days = new CheckBox[7];
    private final CharSequence[] dayNames = new CharSequence[7];
    private final Alarm[] alarms = new Alarm[7];

    private WeekMode mode = WeekMode.FULL;
    private WeekListener listener;

    public WeekView(Context context, View root) {
        for (int i = 0; i < 7; i++) {
            final int day = i + 1;
            days[i] = (CheckBox) root.findViewById(DAY_IDS[i]);
            dayNames[i] = days[i].getText();
            days[i].setOnClickListener(v -> onDayTapped(day));
            days[i].setOnLongClickListener(v -> onDayLongPressed(day));
        }
    }

    public void setMode(WeekMode mode) {
        this.mode = mode;
        refresh();
    }

    public void setListener(WeekListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the stored alarms, one per day; days missing from the list have none.
     */
    public void setAlarms(List<Alarm> alarmList) {
        for (int i = 0; i < 7; i++) {
            alarms[i] = null;
        }
        if (alarmList != null) {
            for (Alarm alarm : alarmList) {
                alarms[alarm.getDayOfWeek() - 1] = alarm;
            }
        }
        refresh();
    }

    /**
     * Checks the days of these alarms according to their activation (editor only).
     */
    public void setSelectedAlarms(List<Alarm> selectedAlarms) {
        for (Alarm alarm : selectedAlarms) {
            days[alarm.getDayOfWeek() - 1].setChecked(alarm.isActivated());
        }
    }

    private void refresh() {
        for (int i = 0; i < 7; i++) {
            Alarm alarm = alarms[i];
            days[i].setText(alarm == null ? dayNames[i]
                    : String.format(Locale.getDefault(), "%s  %02d:%02d", dayNames[i], alarm.getHour(), alarm.getMinute()));
            if (mode == WeekMode.ACTIVATE_DEACTIVACTE) {
                days[i].setChecked(alarm != null && alarm.isActivated());
            }
        }
    }

    /**
     * Runs after the CheckBox has toggled itself.
     */
    private void onDayTapped(int day) {
        CheckBox box = days[day - 1];
        if (mode == WeekMode.ACTIVATE_DEACTIVACTE && alarms[day - 1] == null) {
            box.setChecked(false);
            if (listener != null) {
                listener.onDayClicked(day);
            }
        } else if (listener != null) {
            listener.onDayChecked(day, box.isChecked());
        }
    }

    private boolean onDayLongPressed(int day) {
        if (mode == WeekMode.ACTIVATE_DEACTIVACTE && listener != null) {
            listener.onDayClicked(day);
            return true;
        }
        return false;
    }
}
