/*
 * Binds SuggestionNewRadiosViewHolder's required divider with no cast, since the field is a plain
 * View, and nulls it on reset.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class SuggestionNewRadiosViewHolder$$ViewInjector<T extends SuggestionNewRadiosViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.divider = (View) finder.findRequiredView(source, R.id.suggestionNewRadiosDivider, "field 'divider'");
    }

    @Override public void reset(T target) {
        target.divider = null;
    }
}
