/*
 * Lists the radio's podcasts, as a tabbed pager on tablets or as a grid on phones, chosen by the
 * is_tablet boolean resource. onCreateView restores the selected tab, sets up the matching layout,
 * fades in the spinner and calls loadPodcasts. The Retrofit callback then fills the shared
 * podcasts list and the active adapter and hides the spinner. On failure it posts a snackbar whose
 * retry action calls loadPodcasts again. The podcasts list is also read by the tab and grid
 * handlers and by onResume, which recounts read episodes from stored settings.
 */
package fr.synonia.nrj.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import butterknife.InjectView;
import butterknife.Optional;

import com.astuetz.PagerSlidingTabStrip;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.PodcastsGridAdapter;
import fr.synonia.nrj.adapters.PodcastsPagerAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.PodcastEpisodesListActivity;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.Podcasts;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PodcastsFragment extends AbstractFragment {

    /**
     * Only the adapter for the current device type is created, and the other one stays null.
     */
    private PodcastsGridAdapter gridAdapter;
    private PodcastsPagerAdapter pagerAdapter;

    /**
     * All four bindings are optional. The pager and tabs are used only in the tablet branch, the
     * grid only in the phone branch, and the indicator in both.
     */
    @InjectView(R.id.activityIndicator) @Optional
    View activityIndicator;
    @InjectView(R.id.materialviewpager_pagerTitleStrip) @Optional
    PagerSlidingTabStrip tabs;
    @InjectView(R.id.podcastsViewPager) @Optional
    ViewPager podcastViewPager;
    @InjectView(R.id.podcastsGridView) @Optional
    GridView podcastsGridView;

    /**
     * Index of the current tablet tab. It is saved across recreation and applied to the pager
     * after setup and again after the podcasts load.
     */
    private int selectedTab = 0;
    /**
     * Starts empty so onResume and the handlers can iterate before the first load finishes. The
     * loaded list replaces it rather than being added to it.
     */
    private ArrayList<Podcast> podcasts = new ArrayList<>();


    public static PodcastsFragment newInstance() {

        PodcastsFragment fragment = new PodcastsFragment();

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView, where it takes precedence over the tab kept in
        // BaseApplication.
        outState.putInt("podcastPagerPosition", selectedTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Phones only: each podcast's read count is reset, then recounted against the stored URLs
        // of read episodes. For example, a podcast with 3 episodes, 2 of whose URLs are stored,
        // ends with a count of 2. Resetting first keeps the count from adding onto the previous
        // one.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            ArrayList<String> list = Settings2.getInstance(getActivity()).getReadedPodcasts();
            for(Podcast podcast : podcasts) {
                podcast.resetReadedEpisodes();
                for(PodcastEpisode episode : podcast.getEpisodes()) {
                    if(list.contains(episode.getUrl())) {
                        podcast.addReadEpisode();
                    }

                }
            }
            gridAdapter.notifyDataSetChanged();
        }
        AudienceTracker.getInstance().setMusicCategory("Podcasts");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items contributed by the host or other fragments, so this screen starts from an
        // empty menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcasts;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Starts from the tab kept in BaseApplication, which outlives this fragment, and uses the
        // saved-instance value instead when one exists.
        selectedTab = BaseApplication.getSelectedPodcastsTab();
        if (savedInstanceState != null && savedInstanceState.containsKey("podcastPagerPosition")) {
            selectedTab = savedInstanceState.getInt("podcastPagerPosition");
        }

        // Casts the host to MainActivity to reach its action bar, then colours the bar and sets
        // the title each time the view is created.
        ActionBar bar = ((MainActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
            bar.setTitle(getString(R.string.podcasts));
        }
        // Flavor check: only non-matching flavors use the material progress drawable
        if(!"radiostation".contains("radio")) {
            IndeterminateProgressDrawable drawable = new IndeterminateProgressDrawable(getActivity());
            ((ProgressBar) activityIndicator).setIndeterminateDrawable(drawable);
        }
        // Fades the spinner in over 250 ms. Both the success and the failure callbacks fade it
        // back out.
        activityIndicator.animate()
                .alpha(1.0f)
                .setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        if (getResources().getBoolean(R.bool.is_tablet)) {

            pagerAdapter = new PodcastsPagerAdapter(getChildFragmentManager());
            podcastViewPager.setAdapter(pagerAdapter);
            tabs.setViewPager(podcastViewPager);
            // The listener is set on the tab strip, which passes on the pager's page changes. It
            // records the chosen tab in BaseApplication and in selectedTab, then tracks a screen
            // view for that podcast.
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    BaseApplication.setSelectedPodcastsTab(position);
                    selectedTab = position;
                    // Pager positions are used as indexes into podcasts, because both the pager
                    // adapter and this list are filled from the same response.
                    Podcast podcast = podcasts.get(position);
                    StatsTracker.create()
                            .setLevel2(R.integer.NRJLevelPodcasts)
                            .setSection(R.string.NRJChapterPodcasts)
                            .setSubsection(String.format(Locale.getDefault(),"podcasts_%s", podcast.getTitle()))
                            .setScreenName(podcast.getTitle())
                            .sendScreen();

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Applied now and again after loading, once the pager adapter has been given the
            // podcasts.
            podcastViewPager.setCurrentItem(selectedTab);


        } else {
            // Phones track the overall podcasts page once here. Tablets instead track a single
            // podcast on each tab change and after loading.
            StatsTracker.create()

                    .setLevel2(R.integer.NRJLevelPodcasts)
                    .setSection(R.string.NRJChapterPodcasts)
                    .setScreenNameResource(R.string.NRJPagePodcasts)
                    .sendScreen();

            gridAdapter = new PodcastsGridAdapter();
            podcastsGridView.setAdapter(gridAdapter);
            podcastsGridView.setOnItemClickListener(this::onPodcastClick);


        }
        loadPodcasts();
        return v;
    }

    /**
     * Opens the episode list for the tapped podcast, using the grid position as an index into
     * podcasts. It is started through the activity with request code 23245, so the result goes to
     * the activity's onActivityResult, not this fragment's.
     */
    void onPodcastClick(AdapterView<?> parent, final View view, int position, long id) {

        Podcast podcast = podcasts.get(position);
        Intent intent = new Intent(getActivity(), PodcastEpisodesListActivity.class);
        intent.putExtra("PODCAST_EXTRA", podcast);
        getActivity().startActivityForResult(intent, 23245);

    }

    /**
     * Checks that the fragment still has an activity and is not detached, both before sending the
     * request and in each callback, since the reply arrives later.
     */
    void loadPodcasts() {
        if (getActivity() != null && !isDetached()) {
            MTSAPI api = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
            // Sends the web service version only when it is 2 or more. A value of 1, for example,
            // passes null.
            Integer version = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;
            api.getPodcasts(getString(R.string.url_path_lang), version, getString(R.string.mts_radio_id), new Callback<Podcasts>() {
                @Override
                public void success(Podcasts podcasts, Response response) {
                    onPodcastsLoaded(podcasts, response);
                }


                public void onPodcastsLoaded(final Podcasts podcasts, Response response) {
                    if (getActivity() != null && !isDetached()) {
                        activityIndicator.animate()
                                .alpha(0.0f)
                                .setDuration(250)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                        // A null body or null list keeps the previous podcasts, so a reply without
                        // data leaves the current list in place.
                        if (podcasts != null && podcasts.getPodcasts() != null) {
                            PodcastsFragment.this.podcasts = podcasts.getPodcasts();
                        }
                        // Counts read episodes by URL on the podcasts, so the grid shows the
                        // counts from its first draw.
                        ArrayList<String> list = Settings2.getInstance(getActivity()).getReadedPodcasts();
                        for(Podcast v : PodcastsFragment.this.podcasts) {
                            for(PodcastEpisode episode : v.getEpisodes()) {
                                if(list.contains(episode.getUrl())) {
                                    v.addReadEpisode();
                                }

                            }
                        }
                        // Tablet: gives the list to the pager, restores the saved tab, and tracks
                        // a screen view for the first podcast in the reply when the reply has at
                        // least one.
                        if (getResources().getBoolean(R.bool.is_tablet)) {
                            if (podcasts != null && podcasts.getPodcasts() != null) {
                                pagerAdapter.setPodcasts(podcasts.getPodcasts());
                            }

                            podcastViewPager.setCurrentItem(selectedTab);
                            if(podcasts != null && podcasts.getPodcasts() != null && podcasts.getPodcasts().size() > 0) {
                                StatsTracker.create()
                                        .setLevel2(R.integer.NRJLevelPodcasts)
                                        .setSection(R.string.NRJChapterPodcasts)
                                        .setSubsection(String.format(Locale.getDefault(),"podcasts_%s", podcasts.getPodcasts().get(0).getTitle()))
                                        .setScreenName(podcasts.getPodcasts().get(0).getTitle())
                                        .sendScreen();

                            }

                        } else {
                            if (podcasts != null && podcasts.getPodcasts() != null) {
                                gridAdapter.setPodcasts(podcasts.getPodcasts());
                            }
                            // The grid is redrawn even when the reply had no list.
                            gridAdapter.notifyDataSetChanged();

                        }
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() != null && !isDetached()) {
                        // String.valueOf turns a missing response into the text "null", so
                        // failures with no HTTP response still log.
                        Logger.logTrace("RetrofitError", String.valueOf(error.getResponse()));
                        activityIndicator.animate()
                                .alpha(0.0f)
                                .setDuration(250)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                        // The snackbar's retry action calls retryLoad, which reloads only while
                        // the fragment still has its activity and is not detached.
                        BaseApplication.getBus().post(new SnackBarEvent(R.string.error_network, R.string.action_retry, this::retryLoad));

                    }
                }

                void retryLoad(View view) {
                    if (getActivity() != null && !isDetached()) {
                        loadPodcasts();
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Posts a MiniPlayerEvent with flags true and false on the bus each time the view is
        // created.
        BaseApplication.getBus().post(new MiniPlayerEvent(true, false));
    }



}
