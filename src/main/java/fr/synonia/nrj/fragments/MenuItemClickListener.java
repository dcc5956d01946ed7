/*
 * Forwards every list item click unchanged to MenuFragment.onMenuItemClick, so the fragment gets
 * the adapter view, item view, position and id.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickListener implements AdapterView.OnItemClickListener{
    private final MenuFragment fragment;

    private MenuItemClickListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(MenuFragment fragment) {
        return new MenuItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // All four arguments are passed through as received, so position and id keep the adapter's
        // meaning.
        fragment.onMenuItemClick(parent, view, position, id);
    }
}
