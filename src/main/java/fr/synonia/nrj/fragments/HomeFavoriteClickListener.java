/*
 * A click listener tied to one HomeFragment that forwards every click, with the clicked view, to
 * the fragment's onPreviousButton. It is built only through create.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

final class HomeFavoriteClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private HomeFavoriteClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HomeFragment fragment) {
        return new HomeFavoriteClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onPreviousButton(view);
    }
}
