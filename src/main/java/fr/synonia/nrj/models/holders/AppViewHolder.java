/*
 * RecyclerView holder for an app row that looks up its open-or-download label and its icon once,
 * at creation, so that binding can reuse them.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.redshift.nrjmaurice.R;

public class AppViewHolder extends RecyclerView.ViewHolder {

	public TextView openOrDownloadTextView;

	public ImageView appIconImageView;

	public AppViewHolder(View v) {

		super(v);

		openOrDownloadTextView = (TextView)v.findViewById(R.id.openOrDownloadTextView);

		appIconImageView = (ImageView) v.findViewById(R.id.appIconImageView);

	}

}
