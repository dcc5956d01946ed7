package fr.synonia.nrj.fragments;

import android.view.View;

final class ListeningSecondViewClickListener implements View.OnClickListener{
    private static final ListeningSecondViewClickListener INSTANCE = new ListeningSecondViewClickListener();

    private ListeningSecondViewClickListener() {
        // nothing
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        ListeningFragment.access$5800(view);
    }
}
