/*
 * Plain holder for the full player's controls that keeps the share, like, dislike, cast and seek
 * views and builds a MiniPlayerController around the play/pause layout.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.redshift.nrjmaurice.R;

public class ListeningPlayerViewHolder {

	public ImageButton shareImageButton;

	public Button likeImageButton;

	public FrameLayout playPauseControlLayout;

	public Button dislikeImageButton;

	public MediaRouteButton chromecastMediaRouteButton;

	public View seekToolbarLayout;

	public SeekBar seekBar;

	public TextView remainingTimeTextView;

	public TextView elapsedTimeTextView;

	/**
	 * Created once per holder, in the constructor, around playPauseControlLayout.
	 */
	private MiniPlayerController playPauseButtonController;

	public ListeningPlayerViewHolder(View v) {

		shareImageButton = (ImageButton) v.findViewById(R.id.share);

		likeImageButton = (Button)v.findViewById(R.id.like);

		playPauseControlLayout = (FrameLayout) v.findViewById(R.id.playPauseControlLayout);

		dislikeImageButton = (Button)v.findViewById(R.id.dislike);

		chromecastMediaRouteButton = (MediaRouteButton) v.findViewById(R.id.chromecast);

		seekToolbarLayout = v.findViewById(R.id.seekToolbar);

		seekBar = (SeekBar) v.findViewById(R.id.seekBar);

		remainingTimeTextView = (TextView) v.findViewById(R.id.remainingTimeTextView);

		elapsedTimeTextView = (TextView) v.findViewById(R.id.elapsedTimeTextView);

		// A fresh instance has no controller yet, so one is always built here;
		// playPauseControlLayout must be found first, because it is passed in.
		if (this.playPauseButtonController == null) {

			// Passes whatever media the PlaybackController singleton holds at the moment the
			// holder is built.
			this.playPauseButtonController = new MiniPlayerController(
					v.getContext(),
					playPauseControlLayout,
					PlaybackController.getInstance().getMedia()
			);

		}

	}

}
