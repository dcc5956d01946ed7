package fr.synonia.nrj.fragments;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Despite the name, clicks go to onPreviousButton, with the clicked view passed through.
 */
final class HomeFavoriteClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private HomeFavoriteClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HomeFragment fragment) {
        return new HomeFavoriteClickListener(fragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        fragment.onPreviousButton(view);
    }
}
