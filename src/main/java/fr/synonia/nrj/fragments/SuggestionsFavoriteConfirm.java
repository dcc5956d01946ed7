/*
 * Dialog button callback that carries the radio given to create. On click, it hands that radio,
 * the dialog and the pressed action to SuggestionsFragment.onFavoriteDialogConfirmed. It decides
 * nothing itself, and any check on which button was pressed is left to the fragment.
 */
package fr.synonia.nrj.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.models.WebRadios;

/**
 * Positive button of the "remove from favourites" dialog, bound to the radio it asks about.
 */
final class SuggestionsFavoriteConfirm implements MaterialDialog.SingleButtonCallback {
    private final SuggestionsFragment fragment;

    private final WebRadios radio;

    private SuggestionsFavoriteConfirm(SuggestionsFragment fragment, WebRadios radio) {
        this.fragment = fragment;
        this.radio = radio;
    }

    public static MaterialDialog.SingleButtonCallback create(SuggestionsFragment fragment, WebRadios radio) {
        return new SuggestionsFavoriteConfirm(fragment, radio);
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        fragment.onFavoriteDialogConfirmed(radio, dialog, which);
    }
}
