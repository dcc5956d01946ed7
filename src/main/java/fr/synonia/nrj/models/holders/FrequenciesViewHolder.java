/*
 * Plain holder, not tied to RecyclerView, that keeps a frequency row's name, frequency and group
 * label views, each found once from the given view.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.TextView;

import fr.redshift.nrjmaurice.R;

public class FrequenciesViewHolder {

	public TextView frequencyNameTextView;

	public TextView frequencyTextView;

	public TextView groupLabelTextView;

	public FrequenciesViewHolder(View v) {

		this.frequencyNameTextView = (TextView) v.findViewById(R.id.frequencyNameTextView);

		this.frequencyTextView = (TextView) v.findViewById(R.id.frequencyTextView);

		this.groupLabelTextView = (TextView) v.findViewById(R.id.groupLabelTextView);

	}

}
