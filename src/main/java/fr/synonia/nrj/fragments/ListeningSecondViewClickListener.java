/*
 * Click handler with no state that asks the shared PlaybackController to dislike the current item.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.timer.PlaybackController;

final class ListeningSecondViewClickListener implements View.OnClickListener{
    /**
     * One eagerly built instance is handed out to every caller, since the handler keeps no
     * per-view data.
     */
    private static final ListeningSecondViewClickListener INSTANCE = new ListeningSecondViewClickListener();

    private ListeningSecondViewClickListener() {
        // nothing
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        PlaybackController.getInstance().dislike();
    }
}
