/*
 * Keeps the full list in countries and the visible one in shown; setCountries makes both the same
 * list, and each filter pass builds a new list from countries that replaces shown, so filters
 * never narrow one another. Matching runs in the background and the result is published on the UI
 * thread. Rows, labels and taps all index shown.
 */
package fr.synonia.nrj.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import fr.synonia.nrj.models.holders.CountryViewHolder;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Country names grouped by initial (the first row of each initial shows it). The filter keeps the
 * names containing the typed text, ignoring case; a tap hands the name to the listener.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> implements Filterable {

    public interface CountrySelectionListener {
        void onCountrySelected(String countryName);
    }

    private final CountrySelectionListener listener;
    private ArrayList<String> countries = new ArrayList<>();
    private ArrayList<String> shown = new ArrayList<>();

    public CountryAdapter(CountrySelectionListener listener) {
        this.listener = listener;
    }

    public void setCountries(ArrayList<String> countries) {
        this.countries = countries;
        // Until the first filter, shown is the very list passed in.
        this.shown = countries;
        notifyDataSetChanged();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final CountryViewHolder holder = new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
        // The name is read at tap time from shown, so after filtering it is the name in the
        // filtered list.
        holder.itemViewRoot.setOnClickListener(v -> listener.onCountrySelected(shown.get(holder.getAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        String name = shown.get(position);
        String initial = initial(name);
        holder.countryNameTextView.setText(name);
        holder.groupLabelTextView.setText(initial);
        // A label shows on row 0 and where the initial differs from the row above, so grouping is
        // right only when shown is ordered by initial; for Chad, Chile, Cuba, Denmark, labels show
        // on rows 0 (C) and 3 (D).
        holder.groupLabelTextView.setVisibility(position == 0 || !initial.equals(initial(shown.get(position - 1))) ? View.VISIBLE : View.GONE);
    }

    private static String initial(String name) {
        // An empty name gives an empty initial instead of failing in substring.
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes empty text, which every name contains, so clearing the
                // search restores the full list; "an" matches both France and Andorra.
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<String> matches = new ArrayList<>();
                for (String name : countries) {
                    if (name.toLowerCase(Locale.getDefault()).contains(text)) {
                        matches.add(name);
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
                shown = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
