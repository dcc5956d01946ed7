package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.synonia.nrj.models.MediaItem;
import fr.synonia.nrj.models.holders.ListeningViewHolder;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * Listening page grid (tablets), one cell per entry; the player itself is on the home screen.
 */
public class GridMediaAdapter extends ItemsAdapter<MediaItem> {

    /**
     * Keeps the list itself, so later changes to it show after notifyDataSetChanged.
     */
    public GridMediaAdapter(ArrayList<MediaItem> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listening, parent, false);
            view.setTag(new ListeningViewHolder(view));
        }
        Rows.bindItem((ListeningViewHolder) view.getTag(), getItem(position));
        return view;
    }
}
