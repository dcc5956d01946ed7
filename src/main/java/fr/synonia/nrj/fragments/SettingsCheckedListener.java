/*
 * Forwards a toggle's checked-state changes to SettingsFragment.onFacebookToggled with the button
 * and the new state.
 */
package fr.synonia.nrj.fragments;

import android.widget.CompoundButton;

final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener{
    private final SettingsFragment fragment;

    private SettingsCheckedListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(SettingsFragment fragment) {
        return new SettingsCheckedListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The button is passed too, so the fragment can read or reset the widget that changed.
        fragment.onFacebookToggled(button, isChecked);
    }
}
