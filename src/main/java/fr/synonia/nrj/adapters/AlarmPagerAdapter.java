package fr.synonia.nrj.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import fr.synonia.nrj.fragments.AlarmPageFragment;
import fr.synonia.nrj.fragments.SleepPageFragment;
import fr.redshift.nrjmaurice.R;

/**
 * The two pages of the alarm screen: the alarms (0) and the sleep timer (1). getItem returns the
 * page the pager shows, so callers can reach the live fragments.
 */
public class AlarmPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final Fragment[] pages = new Fragment[2];

    public AlarmPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (pages[position] == null) {
            pages[position] = position == 0 ? AlarmPageFragment.newInstance() : SleepPageFragment.newInstance();
        }
        return pages[position];
    }

    /**
     * Keeps the fragment the pager really uses, which after a recreation is the one the fragment
     * manager restored rather than a new one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pages[position] = (Fragment) super.instantiateItem(container, position);
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.drawer_item_alarm : R.string.sleep_tab_title);
    }
}
