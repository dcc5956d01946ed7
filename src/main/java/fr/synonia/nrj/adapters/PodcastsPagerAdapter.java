/*
 * Feeds a view pager one page per podcast in the list. setPodcasts replaces the list and notifies,
 * and the pager calls getItem to build the episode-list fragment for any position it has no
 * fragment for.
 */
package fr.synonia.nrj.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fr.synonia.nrj.fragments.PodcastEpisodesListFragment;
import fr.synonia.nrj.models.Podcast;

import java.util.ArrayList;

/**
 * One tab per podcast (tablets), each showing that podcast's episodes under its title.
 */
public class PodcastsPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Podcast> podcasts = new ArrayList<>();

    public PodcastsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the list itself; the page count and titles follow its size and order.
     */
    public void setPodcasts(ArrayList<Podcast> podcasts) {
        this.podcasts = podcasts;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return PodcastEpisodesListFragment.newInstance(podcasts.get(position));
    }

    @Override
    public int getCount() {
        return podcasts.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return podcasts.get(position).getTitle();
    }
}
