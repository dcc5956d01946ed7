/*
 * Shows the listening-quality settings screen with a toolbar and a mini player that mirrors
 * whatever PlaybackController is playing. onCreate binds the views, styles the action bar, builds
 * a MiniPlayerController and registers the activity as a progress listener; onDestroy removes that
 * listener. Cover, title and subtitle come from a web radio's playlist metadata, from a podcast
 * episode and its podcast, or from a mixtape. onResume, setupControls and the playlist-change
 * handler all draw through updateMiniPlayer. onProgress moves the progress bar and, for a mixtape,
 * shows the song at the current position, using lastSong so it redraws only when the song changes.
 */
package fr.synonia.nrj.activities;

import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.MainColorChangeEvent;
import fr.synonia.nrj.models.events.MediaChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.ShareHelper;
import fr.redshift.nrjmaurice.R;

import java.io.File;

public class SettingsListeningQualityActivity extends AbstractActivity implements PlaybackController.ProgressListener {

    /**
     * Created in onCreate. onResume and refreshPlayerControls later hand it the current media, so
     * it must exist before either of them runs.
     */
    private MiniPlayerController miniPlayerController;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @Optional
    @InjectView(R.id.miniPlayer)
    ViewGroup miniPlayer;
    @Optional
    @InjectView(R.id.playPauseControlLayout)
    FrameLayout miniPlayerControlLayout;
    @Optional
    @InjectView(R.id.miniPlayerProgressBar)
    ProgressBar miniPlayerProgressBar;
    @Optional
    @InjectView(R.id.miniPlayerJacketImageView)
    ImageView miniPlayerJacketImageView;
    @Optional
    @InjectView(R.id.miniPlayerTitleTextView)
    TextView miniPlayerTitleTextView;
    @Optional
    @InjectView(R.id.miniPlayerSubTitleTextView)
    TextView miniPlayerSubTitleTextView;
    @Optional
    @InjectView(R.id.miniPlayerShareImageButton)
    ImageButton miniPlayerShareImageButton;
    @Optional
    @InjectView(R.id.miniPlayerControls)
    LinearLayout miniPlayerControls;
    @Optional
    @InjectView(R.id.miniPlayerInfos)
    RelativeLayout miniPlayerInfos;
    @Optional
    @InjectView(R.id.previous)
    ImageButton previous;
    @Optional
    @InjectView(R.id.next)
    ImageButton next;
    @Optional
    @InjectView(R.id.chromecastMediaRouteButton)
    MediaRouteButton chromecastMediaRouteButton;

    /**
     * The mixtape song currently drawn, where null means none yet. onResume clears it so that the
     * next onProgress replaces the mixtape title with the current song.
     */
    private MixtapeSong lastSong;

    @Override
    public boolean shouldLogAppEvents() {
        return true;
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the media branches. It resets the jacket to the radio placeholder and passes
        // the current media to the controller; the branches below may then load a real cover.
        refreshPlayerControls();
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            WebRadios currentRadio = (WebRadios) PlaybackController.getInstance().getMedia();
            // A radio with no current item, or with an empty metadata list, skips the update and
            // keeps the text shown earlier.
            if (PlaybackController.getInstance().getCurrentItem() != null) {
                Playlist playlist = MetadatasService.getPlaylist(currentRadio.getRadioId());
                if (playlist.getMetadatas().size() > 0) {
                    updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            }
        } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {
            PodcastEpisode episode = (PodcastEpisode) PlaybackController.getInstance().getMedia();
            updateMiniPlayer(episode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, episode.getTitle(), episode.getPodcast().getTitle());
        } else if (PlaybackController.getInstance().getMedia() instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) PlaybackController.getInstance().getMedia();
            // The mixtape title fills both text views here; onProgress later overwrites them with
            // the song's title and artist.
            updateMiniPlayer(mixtape.getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, mixtape.getTitle(), mixtape.getTitle());
            // Clearing lastSong makes the next onProgress count as a song change and redraw over
            // the title just set.
            lastSong = null;
        }

        // Reapplied on every resume, so a primary color changed while the screen was paused is
        // shown.
        miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
        // When nothing plays, refresh is skipped; refreshPlayerControls has already passed the
        // controller the null media.
        if (PlaybackController.getInstance().getMedia() != null) {
            miniPlayerController.setMedia(PlaybackController.getInstance().getMedia());
            miniPlayerController.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; the is_tablet boolean resource leaves tablets free to
        // rotate.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_listening_quality_settings);
        // Must follow setContentView, since the bindings search the inflated layout.
        ButterKnife.inject(this);
        // Any error from setSupportActionBar is swallowed. getSupportActionBar may then return
        // null, and the styling below is skipped.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable ignored) {
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_actionbar)));
            actionbar.setTitle(R.string.settings_listening_quality_title);
            actionbar.setDisplayHomeAsUpEnabled(true);
            // Tinted white with SRC_ATOP, which keeps the icon's shape but replaces its color. A
            // missing drawable is still passed on as a null indicator.
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
            if (upArrow != null) {
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            actionbar.setHomeAsUpIndicator(upArrow);
        }
        miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
        // A tap anywhere on the mini player closes the screen with RESULT_OK.
        miniPlayer.setOnClickListener(this::onCloseClick);
        // Needs miniPlayerControlLayout to be bound first. The media may be null here when nothing
        // plays.
        miniPlayerController = new MiniPlayerController(this, miniPlayerControlLayout, PlaybackController.getInstance().getMedia());
        setupControls();
        // Registered last, once the views used by onProgress are ready, and paired with the
        // removal in onDestroy so the singleton stops calling this activity.
        PlaybackController.getInstance().addProgressListener(this);
    }

    void onCloseClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        PlaybackController.getInstance().removeProgressListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setResult, unlike a tap on the mini player. Any other item
        // goes to the superclass.
        boolean consume;
        switch (item.getItemId()) {
            case android.R.id.home:
                consume = true;
                finish();
                break;
            default:
                consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    private void setupControls() {
        // On phones the previous/next row is removed from the layout; tablets keep its layout
        // visibility.
        if (!getResources().getBoolean(R.bool.is_tablet))
            miniPlayerControls.setVisibility(View.GONE);
        next.setOnClickListener(view -> PlaybackController.getInstance().skipToNext());
        previous.setOnClickListener(view -> PlaybackController.getInstance().skipToPrevious());
        // The radio placeholder stays until updateMiniPlayer loads a cover. A mixtape gets no
        // update here and keeps the placeholder until onProgress draws a song.
        miniPlayerJacketImageView.setImageResource(R.drawable.placeholder_radio);
        PlaybackController playbackController = PlaybackController.getInstance();
        if (playbackController != null && playbackController.getMedia() != null) {
            if (playbackController.getMedia() instanceof WebRadios) {
                Playlist playlist = MetadatasService.getPlaylist(((WebRadios) playbackController.getMedia()).getRadioId());
                if (playlist.getMetadatas().size() > 0) {
                    updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            } else if (playbackController.getMedia() instanceof PodcastEpisode) {
                PodcastEpisode podcastEpisode = (PodcastEpisode) PlaybackController.getInstance().getMedia();
                updateMiniPlayer(podcastEpisode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcastEpisode.getTitle(), podcastEpisode.getPodcast().getTitle());
            }
        }
    }

    /**
     * A null or empty cover leaves the jacket as it is; for example, a radio without a cover keeps
     * the placeholder. A mixtape makes the cast button INVISIBLE, so it keeps its space, and
     * removes both skip buttons. A podcast episode removes only the skip buttons. Any other media,
     * or none, shows all three.
     */
    private void updateMiniPlayer(String cover, int placeHolderRessource, String title, String subTitle) {
        if (cover != null && cover.length() > 0) {
            PicassoProvider.getPicasso(getApplicationContext())
                    .load(cover)
                    .fit().centerCrop()
                    .placeholder(placeHolderRessource)
                    .into(miniPlayerJacketImageView);
        }

        miniPlayerTitleTextView.setText(title);
        miniPlayerSubTitleTextView.setText(subTitle);
        Media media = PlaybackController.getInstance().getMedia();
        chromecastMediaRouteButton.setVisibility(View.VISIBLE);
        if (media instanceof Mixtape || media instanceof PodcastEpisode) {
            if (media instanceof Mixtape) {
                chromecastMediaRouteButton.setVisibility(View.INVISIBLE);
            }
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }
        // The listener captures the media of this call, so a later share uses it until
        // updateMiniPlayer runs again. A radio share reads the playlist metadata at tap time.
        miniPlayerShareImageButton.setOnClickListener(view -> {
            if (media instanceof Mixtape) {
                ShareHelper.shareMixtape((Mixtape) media);
            } else if (media instanceof PodcastEpisode) {
                ShareHelper.sharePodcast((PodcastEpisode) media);
            } else if (media instanceof WebRadios) {
                Playlist playlist = MetadatasService.getPlaylist(((WebRadios) media).getRadioId());
                ShareHelper.shareRadio(playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName(), (WebRadios) media, playlist.getCurrentMetadata().getSg());
            }
        });
    }

    /**
     * The progress bar is shown for podcast episodes and mixtapes only; radios, and the case where
     * nothing plays, hide it.
     */
    final void refreshPlayerControls() {
        Media media = PlaybackController.getInstance().getMedia();
        miniPlayerJacketImageView.setImageResource(R.drawable.placeholder_radio);
        miniPlayerController.setMedia(media);
        if (media instanceof PodcastEpisode || media instanceof Mixtape) {
            miniPlayerProgressBar.setVisibility(View.VISIBLE);
        } else {
            miniPlayerProgressBar.setVisibility(View.GONE);
        }

        // Reattaches the skip listeners. Each lambda fetches the singleton at click time, so a
        // click goes to the current player.
        next.setOnClickListener(view -> PlaybackController.getInstance().skipToNext());
        previous.setOnClickListener(view -> PlaybackController.getInstance().skipToPrevious());
    }

    @Subscribe
    public void onMediaChangedEvent(MediaChangeEvent object) {
        // The refresh is posted through runOnUiThread because refreshPlayerControls changes views.
        runOnUiThread(this::refreshPlayerControls);
    }

    @Subscribe
    public void onPlaylistChangedEvent(PlaylistChangedEvent playlistEvent) {
        runOnUiThread(() -> refreshPlaylistInfo(playlistEvent));
    }

    void refreshPlaylistInfo(PlaylistChangedEvent playlistEvent) {
        Logger.logInfo("METADATA", " onPlaylistChangedEvent MainActivity");
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            WebRadios currentRadio = (WebRadios) PlaybackController.getInstance().getMedia();
            // Only an event whose playlist id equals the current radio's id redraws; a null
            // playlist or another radio's event is ignored. The metadata is then read from
            // MetadatasService, not from the event.
            if (playlistEvent.getPlaylist() != null && playlistEvent.getPlaylist().getId() == currentRadio.getRadioId()) {
                Playlist playlist = MetadatasService.getPlaylist(currentRadio.getRadioId());
                if (playlist.getMetadatas().size() > 0) {
                    updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            }
        } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {
            PodcastEpisode episode = (PodcastEpisode) PlaybackController.getInstance().getMedia();
            updateMiniPlayer(episode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, episode.getTitle(), episode.getPodcast().getTitle());
        } else if (PlaybackController.getInstance().getMedia() instanceof Mixtape) {
            // Unlike onResume, this does not clear lastSong, so the mixtape title stays until
            // onProgress sees a different song.
            Mixtape mixtape = (Mixtape) PlaybackController.getInstance().getMedia();
            updateMiniPlayer(mixtape.getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, mixtape.getTitle(), mixtape.getTitle());
        }
    }

    @Subscribe
    @SuppressLint("NewApi")
    public void onMainColorChangeEvent(MainColorChangeEvent mainColorChangeEvent) {
        runOnUiThread(this::animateMiniPlayerReveal);
    }

    void animateMiniPlayerReveal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal circle is centered on the bottom-left corner (x 0, y height) and grows
            // from radius 0 to the view's width.
            android.animation.Animator reveal = ViewAnimationUtils.createCircularReveal(miniPlayer, 0, miniPlayer.getHeight(), 0, miniPlayer.getWidth());
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                    // The new color is set when the reveal starts, after its delay, so the growing
                    // circle exposes the view already recolored. Before Lollipop the color changes
                    // at once.
                    miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
                }
            });
            // A 200 ms delay plus a 500 ms run ends the reveal 700 ms after start is called.
            reveal.setStartDelay(200);
            reveal.setDuration(500);
            reveal.start();
        } else {
            miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
        }
    }

    @Override
    public void onProgress(int progressInMs) {
        // Max is reset from getDuration on every tick, so a change of media rescales the bar; for
        // example, 90000 ms of 180000 ms fills half.
        Media m = PlaybackController.getInstance().getMedia();
        int duration = PlaybackController.getInstance().getDuration();
        miniPlayerProgressBar.setMax(duration);
        miniPlayerProgressBar.setProgress(progressInMs);
        // A mixtape shows the song playing at the current position
        if (m instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) m;
            // Songs are looked up by whole seconds, so 61999 ms becomes 61.
            MixtapeSong currentSong = mixtape.getCurrentSong(progressInMs / 1000);
            boolean changed = false;
            // The first tick after lastSong was cleared redraws, and so does any tick where equals
            // finds a different song; the other ticks within one song change nothing.
            if (lastSong == null) {
                changed = true;
            } else {
                if (!lastSong.equals(currentSong))
                    changed = true;
            }
            if (changed) {
                lastSong = currentSong;
                // The song's cover is a file path, turned into a file Uri for Picasso.
                Uri url = Uri.fromFile(new File(lastSong.getCover()));

                PicassoProvider.getPicasso(getApplicationContext()).load(url)
                        .fit().centerCrop()
                        .placeholder(R.drawable.placeholder_radio)
                        .into(miniPlayerJacketImageView);
                miniPlayerTitleTextView.setText(lastSong.getTitle());
                miniPlayerSubTitleTextView.setText(lastSong.getArtist());
            }
        }
    }
}
