/*
 * Captures one LiveVideo so that a click calls LiveFragment.startVideo with that video and the
 * clicked view.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.models.LiveVideo;

final class LiveVideoClickListener implements View.OnClickListener{
    private final LiveFragment fragment;
    private final LiveVideo video;

    private LiveVideoClickListener(LiveFragment fragment, LiveVideo video) {
        this.fragment = fragment;
        this.video = video;
    }

    public static View.OnClickListener create(LiveFragment fragment, LiveVideo video) {
        return new LiveVideoClickListener(fragment, video);
    }

    @Override
    public void onClick(View view) {
        // The video fixed at creation decides what starts, so each item needs its own listener
        // instance.
        fragment.startVideo(video, view);
    }
}
