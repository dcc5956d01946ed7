/*
 * Routes clicks on the first quality option to ListeningQualityFragment.selectRadio1 with the
 * clicked view, keeping the fragment referenced while the listener is attached.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

final class ListeningQualityRadio1ClickListener implements View.OnClickListener{
    private final ListeningQualityFragment fragment;

    private ListeningQualityRadio1ClickListener(ListeningQualityFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ListeningQualityFragment fragment) {
        return new ListeningQualityRadio1ClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed through unchanged, so the fragment can act on the exact
        // widget that was pressed.
        fragment.selectRadio1(view);
    }
}
