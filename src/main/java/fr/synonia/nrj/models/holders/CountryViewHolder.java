/*
 * RecyclerView holder for a country row that looks up the row root, the country name label and the
 * group label once from the inflated view, so that binding can reuse them.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import fr.redshift.nrjmaurice.R;

public class CountryViewHolder extends RecyclerView.ViewHolder {

	public View itemViewRoot;

	public TextView countryNameTextView;

	public TextView groupLabelTextView;

	public CountryViewHolder(View v) {

		super(v);

		this.itemViewRoot = v.findViewById(R.id.item_view_root);

		this.countryNameTextView = (TextView) v.findViewById(R.id.countryNameTextView);

		this.groupLabelTextView = (TextView) v.findViewById(R.id.groupLabelTextView);

	}

}
