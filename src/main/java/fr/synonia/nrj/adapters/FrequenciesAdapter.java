/*
 * Lists FM frequencies sorted by city and lets a search narrow them. setFrequencies copies and
 * sorts the full list into frequencies and shows all of it. The filter reads that full list, not
 * the rows on screen, and swaps items for the matches in sorted order. getView compares each row's
 * initial with the row above it in whatever items holds, so the group labels follow the filtered
 * rows too.
 */
package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Frequency;
import fr.synonia.nrj.models.events.FilterFinishedEvent;
import fr.synonia.nrj.models.holders.FrequenciesViewHolder;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * FM frequencies sorted by city and grouped by the city's initial (the first row of each initial
 * shows it). The filter keeps the cities or frequencies containing the typed text, ignoring case,
 * and posts FilterFinishedEvent once the rows are updated.
 */
public class FrequenciesAdapter extends ItemsAdapter<Frequency> implements Filterable {

    /**
     * The full sorted list; items is either this list or a filtered subset of it.
     */
    private List<Frequency> frequencies = new ArrayList<>();

    public void setFrequencies(List<Frequency> frequencies) {
        // Copies the list so that sorting doesn't reorder the caller's list; showing the copy
        // drops any earlier filter.
        this.frequencies = new ArrayList<>(frequencies);
        Collections.sort(this.frequencies, (a, b) -> a.getCity().compareToIgnoreCase(b.getCity()));
        this.items = this.frequencies;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frequencies, parent, false);
            view.setTag(new FrequenciesViewHolder(view));
        }
        FrequenciesViewHolder holder = (FrequenciesViewHolder) view.getTag();
        Frequency frequency = getItem(position);
        String initial = initial(frequency);
        holder.frequencyNameTextView.setText(frequency.getCity());
        holder.frequencyTextView.setText(frequency.getFrequency());
        holder.groupLabelTextView.setText(initial);
        // The label shows only where a new initial starts. For Abidjan, Accra and Bouaké it shows
        // on row 0, hides on row 1 (A equals A) and shows on row 2 (B differs from A).
        holder.groupLabelTextView.setVisibility(position == 0 || !initial.equals(initial(getItem(position - 1))) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * The upper-cased first letter of the city, or empty for an empty city, so empty cities group
     * together under a blank label.
     */
    private static String initial(Frequency frequency) {
        return frequency.getCity().isEmpty() ? "" : frequency.getCity().substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android runs this off the main thread. A null constraint becomes empty text,
                // which every city contains, so all rows match. The frequency is compared as it is
                // typed, so 89 matches 89.5.
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<Frequency> matches = new ArrayList<>();
                for (Frequency frequency : frequencies) {
                    if (frequency.getCity().toLowerCase(Locale.getDefault()).contains(text) || frequency.getFrequency().contains(text)) {
                        matches.add(frequency);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<Frequency>) results.values;
                notifyDataSetChanged();
                // Posted after notifyDataSetChanged, so listeners see the updated rows.
                BaseApplication.getBus().post(new FilterFinishedEvent());
            }
        };
    }
}
