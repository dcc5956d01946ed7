/*
 * RecyclerView holder for the genre list header; ButterKnife injects its title label from the item
 * view at construction.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.redshift.nrjmaurice.R;

public class GenreHeaderViewHolder extends RecyclerView.ViewHolder {

    @InjectView(R.id.wallGenreTitle) public TextView wallGenreTitle;

    public GenreHeaderViewHolder(View itemView) {

        super(itemView);

        ButterKnife.inject(this, itemView);

    }
}
