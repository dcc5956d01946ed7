package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.synonia.nrj.models.Favorite;
import fr.synonia.nrj.models.holders.FavoriteViewHolder;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * Favourite radios for the list (phones) or the grid (tablets).
 */
public class FavoritesAdapter extends ItemsAdapter<Favorite> {

    /**
     * Keeps the list itself, so later changes to it show after notifyDataSetChanged.
     */
    public void setItems(ArrayList<Favorite> items) {
        this.items = items;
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
