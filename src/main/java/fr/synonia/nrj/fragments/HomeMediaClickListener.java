/*
 * Captures one Media item and, on click, passes it with the clicked view to the static
 * HomeFragment.shareMedia, so no fragment instance is held by the listener.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import fr.synonia.nrj.models.Media;

final class HomeMediaClickListener implements View.OnClickListener{
    private final Media media;

    private HomeMediaClickListener(Media media) {
        this.media = media;
    }

    public static View.OnClickListener create(Media media) {
        return new HomeMediaClickListener(media);
    }

    @Override
    public void onClick(View view) {
        HomeFragment.shareMedia(media, view);
    }
}
