/*
 * Click handler with no state that sends a like to the shared PlaybackController.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.timer.PlaybackController;

final class HomeViewClickListener2 implements View.OnClickListener{
    /**
     * A single eagerly built instance is reused for every view, since nothing differs between
     * them.
     */
    private static final HomeViewClickListener2 INSTANCE = new HomeViewClickListener2();

    private HomeViewClickListener2() {
        // nothing
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        PlaybackController.getInstance().like();
    }
}
