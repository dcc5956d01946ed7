package fr.synonia.nrj.models.holders;

import android.support.design.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ListeningViewHolder {

	public TextView titleTextView;

	public TextView artistTextView;

	public TextView nextTextView;

	public ImageView radioImageView;
	
	public View overlay;

	/**
	 * R is the design library's here; only title uses it, and the other ids name the app's R in
	 * full.
	 */
	public ListeningViewHolder(View v) {

		titleTextView = (TextView) v.findViewById(R.id.title);

		artistTextView = (TextView) v.findViewById(fr.redshift.nrjmaurice.R.id.artist);

		nextTextView = (TextView) v.findViewById(fr.redshift.nrjmaurice.R.id.next);

		radioImageView = (ImageView) v.findViewById(fr.redshift.nrjmaurice.R.id.listeningMusicImageView);
		
		overlay = v.findViewById(fr.redshift.nrjmaurice.R.id.listeningMusicImageViewOverlay);

	}

}
