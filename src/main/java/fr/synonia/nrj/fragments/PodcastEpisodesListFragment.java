/*
 * Shows one podcast's episodes in a vertical list and starts playback when an episode is tapped.
 * The podcast comes in as a parcelable argument set by newInstance and is read in onCreateView, so
 * onViewCreated and the click handlers all depend on that argument. A tap may pass through a login
 * step and then a form step. Each step is launched with startActivityForResult and picked up again
 * in onActivityResult before PlaybackController plays the episode. A long press toggles the
 * episode's read mark instead, and bus events about media or play state redraw the list on the UI
 * thread.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.PodcastEpisodesAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.FormActivity;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.events.MediaChangeEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.Date;
import java.util.Locale;

public class PodcastEpisodesListFragment extends AbstractFragment  {

    @InjectView(R.id.podcastsRecyclerView)
    RecyclerView podcastsRecyclerView;

    private PodcastEpisodesAdapter episodesAdapter;
    /**
     * Episode from the latest tap. It is kept in a field so that a successful login result in
     * onActivityResult can continue to the form check for it.
     */
    private PodcastEpisode selectedEpisode;
    private Podcast podcast;


    public static PodcastEpisodesListFragment newInstance(Podcast podcast) {
        PodcastEpisodesListFragment fragment = new PodcastEpisodesListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("PODCAST", podcast);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcasts_list;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =  super.onCreateView(inflater, container, savedInstanceState);
        // Reads the podcast given to newInstance, which the tracking call below and onViewCreated
        // both use.
        if(getArguments() != null && getArguments().containsKey("PODCAST")) {
            podcast = getArguments().getParcelable("PODCAST");
        }

        // Reports a screen view for this podcast. For example, a title "Morning" gives the
        // subsection "podcasts_Morning" and the screen name "Morning".
        StatsTracker.create()

                .setLevel2(R.integer.NRJLevelPodcasts)
                .setSection(R.string.NRJChapterPodcasts)
                .setSubsection(String.format(Locale.getDefault(),"podcasts_%s", podcast.getTitle()))
                .setScreenName(podcast.getTitle())
                .sendScreen();

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        podcastsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that item changes never alter its own size, so updates can skip
        // relayout of the list itself.
        podcastsRecyclerView.setHasFixedSize(true);
        episodesAdapter = new PodcastEpisodesAdapter(getActivity(), podcast);
        episodesAdapter.setItems(podcast.getEpisodes());
        podcastsRecyclerView.setAdapter(episodesAdapter);
        // A tap goes to onEpisodeClick, which leads to playback, and a long press goes to
        // onEpisodeSaved, which toggles the read mark.
        episodesAdapter.setClickListener(this::onEpisodeClick);
        episodesAdapter.setLongClickListener(this::onEpisodeSaved);

    }

    void onEpisodeClick(View view, int position) {
        // Stored in the field rather than in a local, because the logged-out branch finishes later
        // in onActivityResult.
        selectedEpisode = episodesAdapter.getItem(position);
        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelPodcasts)
                .setSection(R.string.NRJChapterPodcasts)
                .setSubsection(String.format(Locale.getDefault(),"podcasts_%s", podcast.getTitle()))
                .setScreenName(selectedEpisode.getTitle())
                .sendScreen();
        // Logged-in users go straight to the form check. Everyone else goes to LoginActivity with
        // the episode attached as an extra.
        if(Settings2.getInstance(getActivity()).isLoggedIn()) {
            // Links the episode back to its podcast before it is handed to the form or to the
            // player.
            selectedEpisode.setPodcast(podcast);
            // Plays the episode, or launches the form activity first when it is due.
            showFormIfNeeded(selectedEpisode);
        } else {
            // 32545: login request, handled in onActivityResult
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LISTENER", selectedEpisode);
            startActivityForResult(intent, 32545);
        }
    }


    void onEpisodeSaved(View view, int position) {
        PodcastEpisode episode = episodesAdapter.getItem(position);
        episode.setPodcast(podcast);
        // Flips the stored read state. notifyDataSetChanged then redraws every row, because the
        // adapter is not told which row changed.
        Settings2.getInstance(getActivity()).toggleEpisodeRead(episode);
        episodesAdapter.notifyDataSetChanged();

    }

    /**
     * The form opens only when all of these hold: a questionnaire and app infos are loaded, the
     * form is enabled, the last capping date is before now, and the form is not yet validated. If
     * any check fails, the episode plays at once.
     */
    private void showFormIfNeeded(PodcastEpisode episode) {
        if (BaseApplication.getQuestionnaire() != null
                && BaseApplication.getAppInfos() != null
                && BaseApplication.getAppInfos().isFormEnabled()
                && Settings2.getInstance(getActivity()).getLastCapping().before(new Date())
                && !Settings2.getInstance(getActivity()).isValidateForm())
        {
            // 2364: form request, handled in onActivityResult
            Intent intent = new Intent(getActivity(), FormActivity.class);
            intent.putExtra("PODCAST", episode);
            startActivityForResult(intent, 2364);
        } else {
            PlaybackController.getInstance().play(episode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Form result: RESULT_OK and result code 2342 are handled the same way. The returned
        // episode comes back as a new parcel, so it is linked to this podcast again before
        // playing. Any other result code does nothing.
        if(requestCode == 2364) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                case 2342:
                    if(data.hasExtra("PODCAST")) {
                        PodcastEpisode e = data.getParcelableExtra("PODCAST");
                        e.setPodcast(podcast);
                        PlaybackController.getInstance().play(e);
                    }
                    break;

            }

        } else if(requestCode == 32545) {
            // Login result: only RESULT_OK goes on to the same form check a logged-in tap runs.
            // Any other result leaves the episode unplayed.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if(selectedEpisode != null) {
                        selectedEpisode.setPodcast(podcast);
                        showFormIfNeeded(selectedEpisode);
                    }

                    break;

            }
        }
    }


    /**
     * Otto delivers events on the thread that posted them, so both handlers move their refresh to
     * the UI thread. They skip it once the fragment has no activity.
     */
    @Subscribe
    public void onMediaChangeEvent(MediaChangeEvent event) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(this::refreshForMedia);
        }
    }

    void refreshForMedia() {
        Media media = PlaybackController.getInstance().getMedia();
        // Any other media type, or no media at all, leaves the list as it is.
        if(media instanceof PodcastEpisode || media instanceof Mixtape) {
            podcastsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPlayingStateChangeEvent(final PlayingStateChangeEvent event) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(this::refreshAdapter);
        }
    }

    /**
     * Redraws every row on each play state change, so the rows follow the player's new state.
     */
    void refreshAdapter() {
        podcastsRecyclerView.getAdapter().notifyDataSetChanged();

    }
}
