/*
 * Pairs one LiveVideo with a click listener. Each click passes that video and the clicked view to
 * HomeFragment.onLiveCardClick, so listeners built with different videos each report their own
 * video.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.models.LiveVideo;

final class HomeLiveVideoClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private final LiveVideo video;

    private HomeLiveVideoClickListener(HomeFragment fragment, LiveVideo video) {
        this.fragment = fragment;
        this.video = video;
    }

    public static View.OnClickListener create(HomeFragment fragment, LiveVideo video) {
        return new HomeLiveVideoClickListener(fragment, video);
    }

    @Override
    public void onClick(View view) {
        fragment.onLiveCardClick(video, view);
    }
}
