/*
 * Supplies the home screen's three pages to a view pager. It builds a new fragment for a position
 * when the pager asks, and gives the tab titles in the same order.
 */
package fr.synonia.nrj.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fr.synonia.nrj.fragments.FavoritesFragment;
import fr.synonia.nrj.fragments.HomeFragment;
import fr.synonia.nrj.fragments.ListeningFragment;
import fr.synonia.nrj.fragments.SuggestionsFragment;

/**
 * The three home pages: suggestions (0), now playing (1) and favourites (2).
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm, HomeFragment homeFragment) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls through to favourites; getCount keeps positions
        // between 0 and 2.
        if (position == 0) {
            return SuggestionsFragment.newInstance();
        } else if (position == 1) {
            return ListeningFragment.newInstance();
        }
        return FavoritesFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem.
        if (position == 0) {
            return SuggestionsFragment.getTabTitle();
        } else if (position == 1) {
            return ListeningFragment.getTitle();
        }
        return FavoritesFragment.getTitle();
    }
}
