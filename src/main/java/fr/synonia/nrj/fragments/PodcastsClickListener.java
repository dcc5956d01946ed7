package fr.synonia.nrj.fragments;

import android.view.View;

/**
 * Bound to the PodcastsFragment$2 object, not the fragment, so clicks reach its onViewClick.
 */
final class PodcastsClickListener implements View.OnClickListener{
    private final PodcastsFragment$2 task;

    private PodcastsClickListener(PodcastsFragment$2 task) {
        this.task = task;
    }

    public static View.OnClickListener create(PodcastsFragment$2 task) {
        return new PodcastsClickListener(task);
    }

    @Override
    public void onClick(View view) {
        task.onViewClick(view);
    }
}
