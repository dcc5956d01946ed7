/*
 * Fills and clears SuggestionHeaderViewHolder's title field for ButterKnife. The view is looked up
 * as optional, so a layout without that id does not fail.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class SuggestionHeaderViewHolder$$ViewInjector<T extends SuggestionHeaderViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.suggestionsHeaderTitleTextView = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.suggestionsHeaderTitle, null), R.id.suggestionsHeaderTitle, "field 'suggestionsHeaderTitleTextView'");
    }

    /**
     * Nulls the field so the holder no longer references the row's views.
     */
    @Override public void reset(T target) {
        target.suggestionsHeaderTitleTextView = null;
    }
}
