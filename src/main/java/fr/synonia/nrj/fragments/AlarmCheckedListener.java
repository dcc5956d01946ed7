/*
 * Connects one Alarm to a toggle widget so that each checked-state change reaches
 * AlarmPageFragment.onNextAlarmToggled together with that alarm, the button and the new state.
 */
package fr.synonia.nrj.fragments;

import android.widget.CompoundButton;

import fr.synonia.nrj.models.Alarm;

final class AlarmCheckedListener implements CompoundButton.OnCheckedChangeListener{
    private final AlarmPageFragment fragment;
    private final Alarm alarm;

    private AlarmCheckedListener(AlarmPageFragment fragment, Alarm alarm) {
        this.fragment = fragment;
        this.alarm = alarm;
    }

    public static CompoundButton.OnCheckedChangeListener create(AlarmPageFragment fragment, Alarm alarm) {
        return new AlarmCheckedListener(fragment, alarm);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The alarm captured at creation tells the fragment which row was toggled, since the
        // button alone does not carry it.
        fragment.onNextAlarmToggled(alarm, button, isChecked);
    }
}
