/*
 * RecyclerView holder for a genre mixtape row; ButterKnife binds its title and button from the
 * item view, using the same ids the genre footer uses.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.redshift.nrjmaurice.R;

public class GenreMixtapeViewHolder extends RecyclerView.ViewHolder {

	@InjectView(R.id.genreMixtapeTitle) public TextView genreMixtapeTitle;

	@InjectView(R.id.genreMixtapeButton) public ImageView genreMixtapeButton;

	public GenreMixtapeViewHolder(View itemView) {

		super(itemView);

		ButterKnife.inject(this, itemView);

	}

}
