/*
 * Plain holder, not tied to RecyclerView, that looks up once the views of the highlighted
 * listening item, including its buttons and a seek bar with elapsed and remaining time labels.
 */
package fr.synonia.nrj.models.holders;

import android.support.design.R;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ListeningHighlightViewHolder {

	public TextView titleTextView;

	public TextView artistTextView;

	public ImageView radioImageView;

	public ImageButton menuButton;

	public ImageButton favoriteButton;

	public View seekToolbarLayout;

	public TextView elapsedTimeTextView;

	public TextView remainingTimeTextView;

	public SeekBar seekBar;

	public ListeningHighlightViewHolder(View v) {

		// R here is the design support library's, imported above, so the title id comes from
		// there; every other lookup names the app's R in full.
		titleTextView = (TextView) v.findViewById(R.id.title);

		artistTextView = (TextView) v.findViewById(fr.redshift.nrjmaurice.R.id.artist);

		menuButton = (ImageButton) v.findViewById(fr.redshift.nrjmaurice.R.id.menuButton);

		favoriteButton = (ImageButton) v.findViewById(fr.redshift.nrjmaurice.R.id.listeningFavoriteButton);

		radioImageView = (ImageView) v.findViewById(fr.redshift.nrjmaurice.R.id.listeningHighlightRadioImageView);

		seekToolbarLayout = v.findViewById(fr.redshift.nrjmaurice.R.id.seekToolbar);

		remainingTimeTextView = (TextView) v.findViewById(fr.redshift.nrjmaurice.R.id.remainingTimeTextView);

		elapsedTimeTextView = (TextView) v.findViewById(fr.redshift.nrjmaurice.R.id.elapsedTimeTextView);

		seekBar = (SeekBar) v.findViewById(fr.redshift.nrjmaurice.R.id.seekBar);

	}

}
