/*
 * A MaterialDialog button callback that holds one WebRadios. On a button press it passes that
 * radio, the dialog and the pressed action to HomeFragment.onRemoveFavoriteConfirmed.
 */
package fr.synonia.nrj.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.models.WebRadios;

final class HomeWebRadioDialogCallback implements MaterialDialog.SingleButtonCallback {
    private final HomeFragment fragment;

    private final WebRadios radios;

    private HomeWebRadioDialogCallback(HomeFragment fragment, WebRadios radios) {
        this.fragment = fragment;
        this.radios = radios;
    }

    public static MaterialDialog.SingleButtonCallback create(HomeFragment fragment, WebRadios radios) {
        return new HomeWebRadioDialogCallback(fragment, radios);
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // The radio was captured when the dialog was built, so the fragment acts on that radio
        // even if its own state has moved on since.
        fragment.onRemoveFavoriteConfirmed(radios, dialog, which);
    }
}
