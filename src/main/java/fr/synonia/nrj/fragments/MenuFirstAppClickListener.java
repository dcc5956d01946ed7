/*
 * Captures one AppInfos value so that a click on the first app entry calls
 * MenuFragment.onFirstAppClick with it and the clicked view.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.models.AppInfos;

final class MenuFirstAppClickListener implements View.OnClickListener{
    private final MenuFragment fragment;
    private final AppInfos infos;

    private MenuFirstAppClickListener(MenuFragment fragment, AppInfos infos) {
        this.fragment = fragment;
        this.infos = infos;
    }

    public static View.OnClickListener create(MenuFragment fragment, AppInfos infos) {
        return new MenuFirstAppClickListener(fragment, infos);
    }

    @Override
    public void onClick(View view) {
        // The infos stored at creation are passed, not looked up again, so the value bound when
        // the listener was made is what the fragment receives.
        fragment.onFirstAppClick(infos, view);
    }
}
