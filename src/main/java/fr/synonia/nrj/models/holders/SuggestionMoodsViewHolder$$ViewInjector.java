/*
 * Binds and unbinds SuggestionMoodsViewHolder's mood row container. The view is required, so
 * ButterKnife throws when the layout lacks it rather than leaving the field null.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class SuggestionMoodsViewHolder$$ViewInjector<T extends SuggestionMoodsViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.moodRowContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.moodRowContainer, "field 'moodRowContainer'"), R.id.moodRowContainer, "field 'moodRowContainer'");
    }

    @Override public void reset(T target) {
        target.moodRowContainer = null;
    }
}
