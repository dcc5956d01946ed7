/*
 * A MaterialDialog button callback that holds one Media. When the button it is attached to is
 * pressed, it passes that media, the dialog and the pressed action to
 * HomeFragment.onRemoveListenerFavorite.
 */
package fr.synonia.nrj.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.models.Media;

final class HomeMediaDialogCallback implements MaterialDialog.SingleButtonCallback {
    private final HomeFragment fragment;

    private final Media media;

    private HomeMediaDialogCallback(HomeFragment fragment, Media media) {
        this.fragment = fragment;
        this.media = media;
    }

    public static MaterialDialog.SingleButtonCallback create(HomeFragment fragment, Media media) {
        return new HomeMediaDialogCallback(fragment, media);
    }

    /**
     * The DialogAction is forwarded unchanged, so the fragment can tell which button fired if this
     * callback is attached to more than one.
     */
    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        fragment.onRemoveListenerFavorite(media, dialog, which);
    }
}
