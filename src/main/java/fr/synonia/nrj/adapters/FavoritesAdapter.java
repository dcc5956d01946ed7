package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.synonia.nrj.models.Favorite;
import fr.synonia.nrj.models.holders.FavoriteViewHolder;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * Favourite radios for the list (phones) or the grid (tablets).
 */
public class FavoritesAdapter extends BaseAdapter {

    private ArrayList<Favorite> items = new ArrayList<>();

    /**
     * Keeps the list itself, so later changes to it show after notifyDataSetChanged.
     */
    public void setItems(ArrayList<Favorite> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Favorite getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
            view.setTag(new FavoriteViewHolder(view));
        }
        Rows.bindRadio((FavoriteViewHolder) view.getTag(), getItem(position).getWebradio());
        return view;
    }
}
