/*
 * Click handler with no state that sends a like to the shared PlaybackController.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.timer.PlaybackController;

final class ListeningViewClickListener implements View.OnClickListener{
    /**
     * A single eagerly built instance is reused for every view, because nothing in it depends on
     * which view is clicked.
     */
    private static final ListeningViewClickListener INSTANCE = new ListeningViewClickListener();

    private ListeningViewClickListener() {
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
