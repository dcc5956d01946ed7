/*
 * Wraps a suggestions mood row and binds its required container layout when it is built. The field
 * is therefore set once the constructor returns.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.redshift.nrjmaurice.R;

public class SuggestionMoodsViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.moodRowContainer)
    public LinearLayout moodRowContainer;

    public SuggestionMoodsViewHolder(View rowView) {
        super(rowView);
        ButterKnife.inject(this, rowView);
    }
}
