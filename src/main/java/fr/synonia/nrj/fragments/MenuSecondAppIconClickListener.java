/*
 * Captures one App so that a click on the second app icon calls MenuFragment.onSecondAppIconClick
 * with it and the clicked view.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.models.App;

final class MenuSecondAppIconClickListener implements View.OnClickListener{
    private final MenuFragment fragment;
    private final App app;

    private MenuSecondAppIconClickListener(MenuFragment fragment, App app) {
        this.fragment = fragment;
        this.app = app;
    }

    public static View.OnClickListener create(MenuFragment fragment, App app) {
        return new MenuSecondAppIconClickListener(fragment, app);
    }

    @Override
    public void onClick(View view) {
        // The app fixed at creation is passed, so a listener always reports the entry it was built
        // for.
        fragment.onSecondAppIconClick(app, view);
    }
}
