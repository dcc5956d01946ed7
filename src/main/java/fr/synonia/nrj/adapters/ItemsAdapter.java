package fr.synonia.nrj.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its items, a row each; the id of a row is its position.
 */
abstract class ItemsAdapter<T> extends BaseAdapter {

    /**
     * The rows shown.
     */
    public List<T> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
