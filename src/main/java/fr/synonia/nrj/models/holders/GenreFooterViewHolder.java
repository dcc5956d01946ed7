/*
 * RecyclerView holder for the footer of the genre list, which holds the all-radios button and the
 * mixtape block; ButterKnife fills the annotated fields.
 */
package fr.synonia.nrj.models.holders;

import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.redshift.nrjmaurice.R;

public class GenreFooterViewHolder extends RecyclerView.ViewHolder {

	@InjectView(R.id.wallGenreAllRadiosButton) public AppCompatButton wallGenreAllRadiosButton;

	@InjectView(R.id.genreMixtapeLayout) public View genreMixtapeLayout;

	@InjectView(R.id.genreMixtapeTitle) public TextView genreMixtapeTitle;

	@InjectView(R.id.genreMixtapeButton) public ImageView genreMixtapeButton;

	public GenreFooterViewHolder(View itemView) {

		super(itemView);

		// This must run before the tint below, because it is the step that assigns
		// wallGenreAllRadiosButton.
		ButterKnife.inject(this, itemView);

		// Only API 21 exactly gets an explicit tint; every other version keeps the button's
		// default background.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {

			// A single empty state set matches every state, so the primary color applies whether
			// the button is pressed, focused or disabled.
			ColorStateList tintList = new ColorStateList(
					new int[][]{
							new int[]{}
					},
					new int[]{
							ContextCompat.getColor(itemView.getContext(), R.color.primary)
					}
			);

			wallGenreAllRadiosButton.setSupportBackgroundTintList(tintList);

		}

	}

}
