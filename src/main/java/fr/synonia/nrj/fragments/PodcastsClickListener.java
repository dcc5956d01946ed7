package fr.synonia.nrj.fragments;

import android.view.View;

/**
 * Bound to the fragment, so a click (the Retry action) reloads the podcasts.
 */
final class PodcastsClickListener implements View.OnClickListener{
    private final PodcastsFragment task;

    private PodcastsClickListener(PodcastsFragment task) {
        this.task = task;
    }

    public static View.OnClickListener create(PodcastsFragment task) {
        return new PodcastsClickListener(task);
    }

    @Override
    public void onClick(View view) {
        task.loadPodcasts();
    }
}
