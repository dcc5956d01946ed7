/*
 * RecyclerView holder for a group header row in the frequencies list; it takes a ViewGroup and
 * keeps only the group label.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.redshift.nrjmaurice.R;

public class FrequenciesGroupViewHolder extends RecyclerView.ViewHolder {

	public TextView groupLabelTextView;

	public FrequenciesGroupViewHolder(ViewGroup v) {

		super(v);

		groupLabelTextView = (TextView) v.findViewById(R.id.groupLabelTextView);

	}

}
