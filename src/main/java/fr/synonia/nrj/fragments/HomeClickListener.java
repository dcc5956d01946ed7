/*
 * A click listener tied to one HomeFragment that forwards every click, with its view, to the
 * fragment's onNextButton. It can only be built through create because the constructor is private.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

final class HomeClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private HomeClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HomeFragment fragment) {
        return new HomeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onNextButton(view);
    }
}
