/*
 * Dialog button callback that ties one Mixtape to a MaterialDialog, so pressing the button calls
 * MixtapesSavedFragment.removeMixtape with that mixtape, the dialog and the pressed action.
 */
package fr.synonia.nrj.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.models.Mixtape;

final class MixtapeSavedButtonCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback{
    private final MixtapesSavedFragment fragment;
    private final Mixtape mixtape;

    private MixtapeSavedButtonCallback(MixtapesSavedFragment fragment, Mixtape mixtape) {
        this.fragment = fragment;
        this.mixtape = mixtape;
    }

    public static com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback create(MixtapesSavedFragment fragment, Mixtape mixtape) {
        return new MixtapeSavedButtonCallback(fragment, mixtape);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The dialog and action are forwarded as received, so the fragment itself decides what
        // each action means; the mixtape comes from creation time, not from the dialog.
        fragment.removeMixtape(mixtape, materialDialog, dialogAction);
    }
}
