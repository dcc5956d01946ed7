/*
 * Gives a view pager its two mixtape pages and titles. Position 0 is the saved mixtapes and any
 * other position the available ones; getCount limits the pager to positions 0 and 1.
 */
package fr.synonia.nrj.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fr.synonia.nrj.fragments.MixtapesAvailableFragment;
import fr.synonia.nrj.fragments.MixtapesSavedFragment;

/**
 * The two mixtape tabs: the saved ones (0) and the available ones (1).
 */
public class MixtapesPagerAdapter extends FragmentPagerAdapter {

    public MixtapesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? MixtapesSavedFragment.newInstance() : MixtapesAvailableFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? MixtapesSavedFragment.getTabTitle() : MixtapesAvailableFragment.getTitle();
    }
}
