/*
 * Shows what is playing now and, for web radios, upcoming playlist entries. Phones get a ListView
 * with a like/dislike header and tablets a GridView, chosen by R.bool.is_tablet. onViewCreated
 * seeds mediaItems from the current web radio's playlist and builds one adapter over it. Later,
 * updateMediaItems clears and refills that same list and notifies whichever adapter exists. Otto
 * @Subscribe handlers each move to the UI thread with runOnUiThread before touching views or
 * adapters, and like/dislike state is derived from the current metadata and the song table of
 * AlarmDatabase.
 */
package fr.synonia.nrj.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.Optional;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.GridMediaAdapter;
import fr.synonia.nrj.adapters.MediaListAdapter;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.MediaItem;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.Song;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;
import fr.synonia.nrj.models.events.LikedEvent;
import fr.synonia.nrj.models.events.MainColorChangeEvent;
import fr.synonia.nrj.models.events.MediaDurationAvailable;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

public class ListeningFragment extends AbstractFragment implements MediaListAdapter.MediaListAdapterListener {

    @InjectView(R.id.listeningListView)
    @Optional
    ListView listeningListView;

    @InjectView(R.id.listeningGridView)
    @Optional
    GridView listeningGridView;

    /**
     * The single list instance handed to whichever adapter is built; it is cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();

    private MediaListAdapter mediaAdapter;
    private GridMediaAdapter gridAdapter;

    /**
     * Both come from the list header, so they stay null on tablets and until initListView runs;
     * updateLikeButtons returns early while either is null.
     */
    private ImageButton likeButton;
    private ImageButton dislikeButton;

    public static ListeningFragment newInstance() {
        ListeningFragment fragment = new ListeningFragment();
        return fragment;
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            updateLikeButtons();
        }
    }

    public ListeningFragment() {
    }

    /**
     * Uses the application context, so the title can be read without a fragment instance.
     */
    public static String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.listening_tab_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_listening_page;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Seeds at most six items from the current web radio's playlist; for other media the list
        // is left as it is. With ten metadata entries, entries 0 to 5 are added, and the loop
        // stops once the size check after each add reaches 6.
        Media media = PlaybackController.getInstance().getMedia();
        if (media != null && media instanceof WebRadios) {
            WebRadios webRadio = (WebRadios) media;
            Playlist playlist = MetadatasService.getPlaylist(webRadio.getRadioId());
            Logger.logWarning("TRITON", "playlist " + playlist.getMetadatas().size());
            for (Metadata metadata : playlist.getMetadatas()) {
                mediaItems.add(MediaItem.newInstance(metadata));
                if (mediaItems.size() == 6) {
                    break;
                }
            }
        }

        if (getResources().getBoolean(R.bool.is_tablet)) {
            initGridView();
        } else {
            initListView();

        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the addProgressListener from initListView so the controller stops reporting
        // progress to an adapter whose view is gone.
        PlaybackController.getInstance().removeProgressListener(mediaAdapter);
        super.onDestroyView();
    }

    private void initListView() {
        // Passing the list as parent with attachToRoot false gives the header layout params, which
        // the height assignment below relies on.
        View metadataHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_placeholder_header, listeningListView, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        likeButton = (ImageButton) metadataHeadView.findViewById(R.id.like);
        dislikeButton = (ImageButton) metadataHeadView.findViewById(R.id.dislike);


        likeButton.setOnClickListener(v -> PlaybackController.getInstance().like());
        dislikeButton.setOnClickListener(v -> PlaybackController.getInstance().dislike());

        // Header height is the screen width in pixels minus the tab offset: a 1080 px wide screen
        // with a 168 px dimension gives 912, with fractions truncated by the cast.
        metadataHeadView.getLayoutParams().height = (int) (size.x - getResources().getDimension(R.dimen.distance_to_top_with_tabs));
        // isSelectable false keeps taps on the header from acting as item clicks, and the header
        // is added before setAdapter as older ListView versions require.
        listeningListView.addHeaderView(metadataHeadView, null, false);


        mediaAdapter = new MediaListAdapter(mediaItems);
        // The fragment receives onRadioSelected from rows of this adapter.
        mediaAdapter.setListener(this);
        listeningListView.setAdapter(mediaAdapter);
        PlaybackController.getInstance().addProgressListener(mediaAdapter);

        if (!getResources().getBoolean(R.bool.is_tablet)) {
            updateLikeButtons();
        }
    }

    /**
     * Hides both buttons for Mixtape and PodcastEpisode and shows them for any other media. It
     * enables them only when current metadata exists and its getSg() id has no row in songDao, so
     * once the song is stored, like and dislike are both disabled. Returns early when detached or
     * when the header buttons were never created.
     */
    private void updateLikeButtons() {
        if (getActivity() == null) {
            return;
        }
        if (likeButton == null || dislikeButton == null) {
            return;
        }

        Media media = PlaybackController.getInstance().getMedia();

        if (media instanceof Mixtape || media instanceof PodcastEpisode) {
            likeButton.setVisibility(View.GONE);
            dislikeButton.setVisibility(View.GONE);
        } else {
            likeButton.setVisibility(View.VISIBLE);
            dislikeButton.setVisibility(View.VISIBLE);
        }

        if (PlaybackController.getInstance().getCurrentMetadata() == null) {
            likeButton.setEnabled(false);
            dislikeButton.setEnabled(false);
        } else {
            AlarmDatabase db = new AlarmDatabase(getActivity());
            Song likedSong = db.songDao.getById(PlaybackController.getInstance().getCurrentMetadata().getSg());
            Logger.logTrace("", "LIKE " + (likedSong == null ? "ENABLED" : "DISABLED"));
            likeButton.setEnabled(likedSong == null);
            dislikeButton.setEnabled(likedSong == null);
        }
    }

    private void initGridView() {

        // Unlike the list, the grid gets no header, no row listener and no progress listener.
        gridAdapter = new GridMediaAdapter(mediaItems);

        listeningGridView.setAdapter(gridAdapter);
    }


    /**
     * Rebuilds mediaItems for the current media. For a web radio, a null playlist or a premium
     * radio on a tablet leaves the list empty; otherwise i counts the entries seen. Phones add
     * from entry 0 and tablets skip entry 0, and without showUpcoming only i == 0 is examined.
     * With ten entries: a non-premium phone gets entries 0 to 5, a non-premium tablet gets 1 to 6,
     * a tablet without showUpcoming gets nothing, and a premium phone gets only entry 0.
     */
    public void updateMediaItems(Playlist playlist) {
        Media media = PlaybackController.getInstance().getMedia();
        mediaItems.clear();
        if (media instanceof WebRadios) {
            WebRadios webRadio = (WebRadios) media;

            if (playlist != null) {
                if (!webRadio.isPremium() || !getResources().getBoolean(R.bool.is_tablet)) {
                    int i = 0;
                    for (Metadata metadata : playlist.getMetadatas()) {
                        if (i == 1 && !webRadio.isShowUpcoming()) {
                            break;
                        }
                        if (!getResources().getBoolean(R.bool.is_tablet) || (getResources().getBoolean(R.bool.is_tablet) && i != 0)) {
                            mediaItems.add(MediaItem.newInstance(metadata));
                        }


                        if (webRadio.isPremium() || mediaItems.size() == 6) {// premium radios stop after the first entry
                            break;
                        }
                        i++;
                    }
                }
            }

        } else if (media instanceof PodcastEpisode) {
            // Podcasts and mixtapes always show one item, built with the episode's podcast or with
            // the radio found by the mixtape's radio id.
            PodcastEpisode podcastEpisode = (PodcastEpisode) media;

            mediaItems.add(MediaItem.newInstance(podcastEpisode, podcastEpisode.getPodcast()));

        } else if (media instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) media;
            WebRadios webRadio = BaseApplication.getWebRadio(mixtape.getRadioId());

            mediaItems.add(MediaItem.newInstance(mixtape, webRadio));
        }

        // Adapters are null until onViewCreated builds one, so updates arriving earlier only
        // change the list.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onPlaylistChangedEvent(PlaylistChangedEvent event) {
        // Otto delivers on the posting thread, so the work is moved to the UI thread; with no
        // activity the event is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::onPlaylistChanged);
        }
    }

    void onPlaylistChanged() {
        Logger.logInfo("METADATA", " onPlaylistChangedEvent ListeningFragment");

        Media media = PlaybackController.getInstance().getMedia();
        if (media instanceof WebRadios) {
            Playlist playlist = MetadatasService.getPlaylist(((WebRadios) media).getRadioId());
            updateMediaItems(playlist);
            // Like buttons are refreshed only when the playlist has at least one entry.
            if (playlist != null && playlist.getMetadatas() != null && playlist.getMetadatas().size() > 0) {
                if (!getResources().getBoolean(R.bool.is_tablet)) {
                    updateLikeButtons();
                }
            }
        } else {
            // The playlist is only read in the web radio branch, so null still rebuilds podcast
            // and mixtape items and empties the list for other media.
            updateMediaItems((Playlist) null);
        }
    }


    @Subscribe
    public void onMainColorChangeEvent(MainColorChangeEvent event) {
        getActivity().runOnUiThread(this::refreshOnMainColorChange);

    }

    /**
     * Re-binds the visible adapter's rows so they are drawn again after the main color changes.
     */
    void refreshOnMainColorChange() {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }


    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {
        getActivity().runOnUiThread(this::refreshOnPlayingStateChange);
    }


    void refreshOnPlayingStateChange() {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }


    @Subscribe
    public void onLikedEvent(LikedEvent event) {
        getActivity().runOnUiThread(this::refreshOnLikesChange);
    }


    /**
     * Like buttons are refreshed too, since a stored song disables them.
     */
    void refreshOnLikesChange() {
        Logger.logTrace("", "REFRESH LIKES");
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            }
        }

        if (!getResources().getBoolean(R.bool.is_tablet)) {
            updateLikeButtons();
        }
    }


    @Subscribe
    public void onMediaDurationAvailable(MediaDurationAvailable event) {
        getActivity().runOnUiThread(this::refreshOnDurationAvailable);
    }

    /**
     * Only podcast episodes and mixtapes redraw here; a duration event during web radio playback
     * changes nothing.
     */
    void refreshOnDurationAvailable() {
        if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode || PlaybackController.getInstance().getMedia() instanceof Mixtape) {
            if (getResources().getBoolean(R.bool.is_tablet)) {
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            } else {
                if (mediaAdapter != null) {
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Subscribe
    public void onFavoriteChangeEvent(FavoriteChangeEvent event) {
        getActivity().runOnUiThread(() -> onFavoriteChanged(event));
    }

    /**
     * Redraws only when the event's radio id equals the web radio now playing; any other media or
     * radio is ignored.
     */
    void onFavoriteChanged(FavoriteChangeEvent event) {
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            int currentRadioId = ((WebRadios) PlaybackController.getInstance().getMedia()).getRadioId();
            if (event.getRadioID() == currentRadioId) {
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mediaAdapter != null) {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }


    @Override
    public void onRadioSelected(WebRadios value) {
        // Called by the list adapter; the favorite toggle runs on the UI thread.
        getActivity().runOnUiThread(() -> startLoginIfNeeded(value));
    }

    /**
     * When toggleFavorite returns false, LoginActivity is opened with the radio under the LISTENER
     * extra. It is started from the hosting activity, so the result with request code 32545 goes
     * to the activity's onActivityResult, not to this fragment.
     */
    void startLoginIfNeeded(WebRadios value) {
        if (getActivity() != null) {
            Settings2 perf = Settings2.getInstance(getActivity());
            boolean favoriteUpdated = perf.toggleFavorite(value);

            if (!favoriteUpdated) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("LISTENER", value);
                getActivity().startActivityForResult(intent, 32545);
            }
        }
    }
}
