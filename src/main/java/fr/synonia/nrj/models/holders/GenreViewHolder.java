/*
 * RecyclerView holder for one genre tile made of a card, an image and a label; ButterKnife injects
 * all three, so the fields are set once the constructor returns.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.redshift.nrjmaurice.R;

public class GenreViewHolder extends RecyclerView.ViewHolder {

	@InjectView(R.id.genreButton) public CardView genreCardView;

	@InjectView(R.id.genreImageView) public ImageView genreImageView;

	@InjectView(R.id.genreTextView) public TextView genreTextView;

	public GenreViewHolder(View itemView) {

		super(itemView);

		ButterKnife.inject(this, itemView);

	}

}
