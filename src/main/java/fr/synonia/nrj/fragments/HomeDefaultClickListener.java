/*
 * A click listener tied to one HomeFragment that forwards every click, with the clicked view, to
 * the fragment's onMarketingAdClose. It is built only through create.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

final class HomeDefaultClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private HomeDefaultClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HomeFragment fragment) {
        return new HomeDefaultClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onMarketingAdClose(view);
    }
}
