/*
 * Wraps a suggestions header row. The constructor binds its optional title through ButterKnife, so
 * the title field may be null when the inflated layout lacks that id.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import fr.redshift.nrjmaurice.R;

public class SuggestionHeaderViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.suggestionsHeaderTitle) @Optional
    public TextView suggestionsHeaderTitleTextView;

    public SuggestionHeaderViewHolder(View rowView) {
        super(rowView);
        ButterKnife.inject(this, rowView);
    }
}
