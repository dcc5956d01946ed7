/*
 * A popup-menu listener bound to one WebRadios. Each menu-item click goes to
 * HomeFragment.onPopupMenuItemClick together with that radio.
 */
package fr.synonia.nrj.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import fr.synonia.nrj.models.WebRadios;

final class HomeWebRadioMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final HomeFragment fragment;

    private final WebRadios radios;

    private HomeWebRadioMenuListener(HomeFragment fragment, WebRadios radios) {
        this.fragment = fragment;
        this.radios = radios;
    }

    public static PopupMenu.OnMenuItemClickListener create(HomeFragment fragment, WebRadios radios) {
        return new HomeWebRadioMenuListener(fragment, radios);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The fragment's boolean is returned as is; PopupMenu treats true as meaning the click was
        // handled.
        return fragment.onPopupMenuItemClick(radios, item);
    }
}
