/*
 * Binds one Date to a toggle so that each checked-state change reaches
 * LiveFragment.onReminderToggled with that date, the button and the new state.
 */
package fr.synonia.nrj.fragments;

import android.widget.CompoundButton;

import java.util.Date;

final class LiveDateCheckedListener implements CompoundButton.OnCheckedChangeListener{
    private final LiveFragment fragment;
    private final Date date;

    private LiveDateCheckedListener(LiveFragment fragment, Date date) {
        this.fragment = fragment;
        this.date = date;
    }

    public static CompoundButton.OnCheckedChangeListener create(LiveFragment fragment, Date date) {
        return new LiveDateCheckedListener(fragment, date);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The captured date identifies which scheduled entry the toggle belongs to, since the
        // button itself does not carry it.
        fragment.onReminderToggled(date, button, isChecked);
    }
}
