/*
 * Forwards clicks to SettingsFragment.openListeningQuality with the clicked view, holding the
 * fragment while attached.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener{
    private final SettingsFragment fragment;

    private SettingsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SettingsFragment fragment) {
        return new SettingsClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.openListeningQuality(view);
    }
}
