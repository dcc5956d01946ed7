/*
 * Plain holder, not a RecyclerView one, that looks up the views of a favourite row once and
 * attaches an equalizer animation of its own to the equalizer image.
 */
package fr.synonia.nrj.models.holders;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.synonia.nrj.util.DrawableUtils;
import fr.redshift.nrjmaurice.R;

public class FavoriteViewHolder {

	public ImageView radioImageView;

	public TextView artistTextView;

	public TextView titleTextView;

	public TextView claimTextView;

	public ImageView favoriteImageView;

	public AnimationDrawable equalizerAnimationDrawable;

	public ImageView playerAnimate;

	public FavoriteViewHolder(View itemViewRoot) {

		claimTextView = (TextView) itemViewRoot.findViewById(R.id.claim);

		// The title id comes from the design support library's R rather than the app's, so the row
		// layout must use that id.
		titleTextView = (TextView) itemViewRoot.findViewById(android.support.design.R.id.title);

		artistTextView = (TextView) itemViewRoot.findViewById(R.id.artist);

		radioImageView = (ImageView) itemViewRoot.findViewById(R.id.favoriteRadioImageView);

		favoriteImageView = (ImageView) itemViewRoot.findViewById(R.id.wallFavoriteImageView);

		playerAnimate = (ImageView) itemViewRoot.findViewById(R.id.favoriteEqualizer);

		// A fresh instance has no drawable yet, so this branch runs on every construction;
		// playerAnimate must already be found above, or setImageDrawable throws.
		if (this.equalizerAnimationDrawable == null) {

			this.equalizerAnimationDrawable = DrawableUtils.createEqualizerAnimation();

			this.playerAnimate.setImageDrawable(this.equalizerAnimationDrawable);

		}

	}

}
