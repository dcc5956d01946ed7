package fr.synonia.nrj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.synonia.nrj.models.MenuItem;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * Drawer menu rows. The id of a row is its index in the item list, which the drawer uses to
 * select it (its own positions count the header row).
 */
public class MenuAdapter extends ItemsAdapter<MenuItem> {

    private final LayoutInflater inflater;

    public MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list itself, so later changes to it show after notifyDataSetChanged.
     */
    public void setItems(ArrayList<MenuItem> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_menu, parent, false));
        view.setText(getItem(position).getLabel());
        return view;
    }
}
