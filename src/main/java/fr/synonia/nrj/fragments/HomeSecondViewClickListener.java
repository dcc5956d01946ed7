/*
 * Click handler with no state that asks the shared PlaybackController to dislike the current item.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.timer.PlaybackController;

final class HomeSecondViewClickListener implements View.OnClickListener{
    /**
     * One eagerly created instance serves every view, because the handler stores nothing per view.
     */
    private static final HomeSecondViewClickListener INSTANCE = new HomeSecondViewClickListener();

    private HomeSecondViewClickListener() {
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
