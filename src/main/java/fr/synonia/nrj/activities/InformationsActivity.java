/*
 * Shows the legal information page, loaded from the URL in AppInfos, under a toolbar, above a mini
 * player strip that reflects the media held by the shared PlaybackController. onCreate inflates
 * and binds the views, builds the MiniPlayerController, wires the skip buttons and registers the
 * activity as a progress listener until onDestroy. onResume and the bus handlers then redraw the
 * strip through updateControlVisibility and updateMiniPlayer, choosing cover, titles and visible
 * buttons by media type (web radio, podcast episode or mixtape). onProgress moves the progress bar
 * and, for mixtapes, swaps the cover and titles as the playing song changes.
 */
package fr.synonia.nrj.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import fr.synonia.nrj.models.AppInfos;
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

public class InformationsActivity extends AbstractActivity implements PlaybackController.ProgressListener {

    /**
     * Last mixtape song drawn by onProgress. The cover and titles are reloaded only when the song
     * changes or the screen resumes.
     */
    private MixtapeSong lastMixtapeSong;

    /**
     * Required view; onCreate installs it as the support action bar.
     */
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Required view that shows the legal page.
     */
    @InjectView(R.id.informationsWebview)
    WebView informationsWebview;
    /**
     * Built in onCreate after binding; onResume and updateControlVisibility call setMedia on it,
     * so they depend on onCreate having run first.
     */
    private MiniPlayerController miniPlayerController;

    /**
     * Root of the strip: its background follows BaseApplication's primary color, and a click on it
     * closes the screen with RESULT_OK.
     */
    @InjectView(R.id.miniPlayer)
    @Optional
    ViewGroup miniPlayer;
    @InjectView(R.id.playPauseControlLayout)
    @Optional
    FrameLayout miniPlayerControlLayout;
    /**
     * Shown only for podcast episodes and mixtapes; onProgress sets its max to the track duration
     * and its progress to the position.
     */
    @InjectView(R.id.miniPlayerProgressBar)
    @Optional
    ProgressBar miniPlayerProgressBar;
    @InjectView(R.id.miniPlayerJacketImageView)
    @Optional
    ImageView miniPlayerJacketImageView;
    @InjectView(R.id.miniPlayerTitleTextView)
    @Optional
    TextView miniPlayerTitleTextView;
    @InjectView(R.id.miniPlayerSubTitleTextView)
    @Optional
    TextView miniPlayerSubTitleTextView;
    @InjectView(R.id.miniPlayerShareImageButton)
    @Optional
    ImageButton miniPlayerShareImageButton;

    /**
     * Hidden on phones in initControls, so the skip buttons inside it only show on tablets.
     */
    @InjectView(R.id.miniPlayerControls)
    @Optional
    LinearLayout miniPlayerControls;

    @InjectView(R.id.miniPlayerInfos)
    @Optional
    RelativeLayout miniPlayerInfos;

    /**
     * previous and next are shown only when the media is neither a Mixtape nor a PodcastEpisode;
     * their clicks skip through PlaybackController.
     */
    @InjectView(R.id.previous)
    @Optional
    ImageButton previous;
    @InjectView(R.id.next)
    @Optional
    ImageButton next;

    /**
     * Invisible (space kept) for mixtapes, visible for any other media; set on each
     * updateMiniPlayer call.
     */
    @InjectView(R.id.chromecastMediaRouteButton)
    @Optional
    MediaRouteButton chromecastMediaRouteButton;

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public boolean shouldLogAppEvents() {
        return true;
    }


    /**
     * updateControlVisibility runs first because it resets the cover to the radio placeholder; the
     * branch below then loads the real cover and titles. A web radio with no current metadata or
     * an empty playlist keeps the placeholder.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateControlVisibility();

        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            WebRadios webRadios = (WebRadios) PlaybackController.getInstance().getMedia();
            if (PlaybackController.getInstance().getCurrentMetadata() != null) {
                Playlist playlist = MetadatasService.getPlaylist(webRadios.getRadioId());
                if (playlist.getMetadatas().size() > 0) {
                    updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            }
        } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {
            PodcastEpisode podcast = (PodcastEpisode) PlaybackController.getInstance().getMedia();
            updateMiniPlayer(podcast.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcast.getTitle(), podcast.getPodcast().getTitle());
        } else if (PlaybackController.getInstance().getMedia() instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) PlaybackController.getInstance().getMedia();
            updateMiniPlayer(mixtape.getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, mixtape.getTitle(), mixtape.getTitle());
            // updateMiniPlayer just drew the mixtape's own cover, so clearing the last song makes
            // the next onProgress redraw the current song even if it has not changed.
            lastMixtapeSong = null;
        }
        // Picks up the primary color as it is now, on every return to the screen.
        miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
        if (PlaybackController.getInstance().getMedia() != null) {
            miniPlayerController.setMedia(PlaybackController.getInstance().getMedia());
            miniPlayerController.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep any orientation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_informations);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.inject(this);

        // Any Throwable from setSupportActionBar is swallowed, which is why the action bar is
        // null-checked below.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) {
        }

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_actionbar)));
            ab.setTitle(R.string.informations_title);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }



        miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());

        miniPlayer.setOnClickListener(this::closeOnClick);

        // Starts with the media playing now; later changes reach it through setMedia.
        miniPlayerController = new MiniPlayerController(this, miniPlayerControlLayout, PlaybackController.getInstance().getMedia());

        // Needs the bound views, so it must run after ButterKnife.inject.
        initControls();
        AppInfos appInfos = BaseApplication.getAppInfos();


        WebSettings webSettings = informationsWebview.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With LOAD_NO_CACHE the page is fetched from the network on each load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Without AppInfos the web view stays empty.
        if (appInfos != null) {
            informationsWebview.loadUrl(appInfos.getLegals());
        }
        // The singleton keeps a reference to this activity until onDestroy removes it.
        PlaybackController.getInstance().addProgressListener(this);
    }



    /**
     * Reports RESULT_OK to the caller before closing.
     */
    void closeOnClick(final View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        PlaybackController.getInstance().removeProgressListener(this);
        super.onDestroy();
    }

    /**
     * The up arrow finishes this screen; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * Hides the skip row on phones, wires the skip buttons and draws the first cover and titles.
     * Only web radios and podcast episodes are filled here; a mixtape keeps the radio placeholder
     * until onResume. Unlike onResume, the web radio branch does not require current metadata,
     * only a non-empty playlist.
     */
    private void initControls() {
        if (!getResources().getBoolean(R.bool.is_tablet)) { miniPlayerControls.setVisibility(View.GONE); }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().skipToNext();
            }

        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().skipToPrevious();
            }

        });

        miniPlayerJacketImageView.setImageResource(R.drawable.placeholder_radio);

        PlaybackController playbackController = PlaybackController.getInstance();

        // When nothing is playing, the strip keeps the placeholder and empty titles.
        if (playbackController != null && playbackController.getMedia() != null) {
            if (playbackController.getMedia() instanceof WebRadios) {
                WebRadios webRadios = (WebRadios) playbackController.getMedia();
                Playlist playlist = MetadatasService.getPlaylist(webRadios.getRadioId());
                if (playlist.getMetadatas().size() > 0) {
                    updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            } else {
                if (playbackController.getMedia() instanceof PodcastEpisode) {
                    PodcastEpisode podcast = (PodcastEpisode) playbackController.getMedia();
                    updateMiniPlayer(podcast.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcast.getTitle(), podcast.getPodcast().getTitle());
                }
            }
        }
    }

    /**
     * Loads the cover only for a non-empty picture URL; otherwise the image keeps whatever was
     * shown before, usually the placeholder. Visibility by current media: a mixtape hides the cast
     * button and both skip buttons, a podcast episode hides only the skip buttons, anything else
     * shows all three.
     */
    private void updateMiniPlayer(String picture, int placeholderId, String title, String subTitle) {
        if (picture != null && picture.length() > 0) {
            PicassoProvider.getPicasso(getApplicationContext()).load(picture).fit().centerCrop().placeholder(placeholderId).into(miniPlayerJacketImageView);
        }
        miniPlayerTitleTextView.setText(title);
        miniPlayerSubTitleTextView.setText(subTitle);

        Media media = PlaybackController.getInstance().getMedia();
        // Reset to visible on each call so that a switch away from a mixtape shows the button
        // again.
        chromecastMediaRouteButton.setVisibility(View.VISIBLE);
        if (media instanceof Mixtape) {
            chromecastMediaRouteButton.setVisibility(View.INVISIBLE);
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else if (media instanceof PodcastEpisode) {
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }

        // The listener captures the media current at this call, so sharing uses the media of the
        // last update, not of the click.
        miniPlayerShareImageButton.setOnClickListener(view -> shareMedia(media, view));
    }

    /**
     * Dispatches on the media type; for a web radio the shared title, artist and getSg value come
     * from the playlist's current metadata at click time. Null or any other type shares nothing.
     */
    static void shareMedia(Media media, View view) {
        if (media instanceof Mixtape) {
            ShareHelper.shareMixtape((Mixtape) media);
        } else if (media instanceof PodcastEpisode) {
            ShareHelper.sharePodcast((PodcastEpisode) media);
        } else if (media instanceof WebRadios) {
            Playlist playlist = MetadatasService.getPlaylist(((WebRadios) media).getRadioId());
            ShareHelper.shareRadio(playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName(),
                    (WebRadios) media, playlist.getCurrentMetadata().getSg());
        }
    }

    /**
     * Resets the cover to the radio placeholder and passes the current media to the controller
     * without reloading a cover. After a media change the placeholder stays until a playlist
     * event, onResume or a mixtape song change redraws it.
     */
    final void updateControlVisibility() {
        Media media = PlaybackController.getInstance().getMedia();

        miniPlayerJacketImageView.setImageResource(R.drawable.placeholder_radio);

        miniPlayerController.setMedia(media);

        // Only podcast episodes and mixtapes have a duration to show progress against.
        if ((media instanceof PodcastEpisode) || (media instanceof Mixtape)) {
            miniPlayerProgressBar.setVisibility(View.VISIBLE);
        } else {
            miniPlayerProgressBar.setVisibility(View.GONE);
        }


        if ((media instanceof Mixtape) || (media instanceof PodcastEpisode)) {
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe
    public void onMediaChangedEvent(final MediaChangeEvent event) {
        // The event may be posted from another thread, so view changes are moved to the UI thread.
        runOnUiThread(this::updateControlVisibility);
    }

    @Subscribe
    public void onPlaylistChangedEvent(final PlaylistChangedEvent event) {
        Logger.logInfo("METADATA", " onPlaylistChangedEvent MainActivity");
        runOnUiThread(this::refreshMiniPlayerInfo);
    }

    /**
     * Same per-type redraw as onResume, without the current-metadata check for web radios and
     * without clearing lastMixtapeSong.
     */
    void refreshMiniPlayerInfo() {
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            WebRadios webRadios = (WebRadios) PlaybackController.getInstance().getMedia();
            Playlist playlist = MetadatasService.getPlaylist(webRadios.getRadioId());
            if (playlist.getMetadatas().size() > 0) {

                updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());

            }
        } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {
            PodcastEpisode podcast = (PodcastEpisode) PlaybackController.getInstance().getMedia();
            updateMiniPlayer(podcast.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcast.getTitle(), podcast.getPodcast().getTitle());

        } else if (PlaybackController.getInstance().getMedia() instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) PlaybackController.getInstance().getMedia();
            updateMiniPlayer(mixtape.getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, mixtape.getTitle(), mixtape.getTitle());

        }

    }

    /**
     * NewApi is suppressed because revealMiniPlayer guards the Lollipop-only reveal with an SDK
     * check.
     */
    @Subscribe
    @SuppressLint("NewApi")
    public void onMainColorChangeEvent(final MainColorChangeEvent event) {
        runOnUiThread(this::revealMiniPlayer);
    }


    /**
     * Reveals the strip in a circle growing from its bottom-left corner (0, height), from radius 0
     * to its width, after 200 ms and over 500 ms. The new primary color is applied when the
     * animation starts. Before Lollipop the color is applied at once without animation.
     */
    void revealMiniPlayer() {
        Animator revealAnimator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealAnimator =
                    ViewAnimationUtils.createCircularReveal(miniPlayer, 0, miniPlayer.getHeight(), 0, miniPlayer.getWidth());
            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
                }
            });
            revealAnimator.setStartDelay(200);
            revealAnimator.setDuration(500);
            revealAnimator.start();
        } else {
            miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
        }
    }

    /**
     * Called by PlaybackController for this listener. For a mixtape at 95,400 ms the song is
     * looked up at second 95, and the cover and titles are redrawn only when that song differs
     * from lastMixtapeSong.
     */
    @Override
    public void onProgress(int currentPosition) {
        Media media = PlaybackController.getInstance().getMedia();

        int duration = PlaybackController.getInstance().getDuration();
        miniPlayerProgressBar.setMax(duration);
        miniPlayerProgressBar.setProgress(currentPosition);

        if (media instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) media;

            // positions are in milliseconds, songs are looked up by second
            MixtapeSong currentSong = mixtape.getCurrentSong(currentPosition / 1000);

            // equals decides whether the song changed, so an equal song object at a new position
            // causes no reload.
            if (lastMixtapeSong == null || (lastMixtapeSong != null && !lastMixtapeSong.equals(currentSong))) {

                lastMixtapeSong = currentSong;

                // The song cover is a file path, turned into a file Uri for Picasso.
                Uri uri = Uri.fromFile(new File(lastMixtapeSong.getCover()));

                PicassoProvider.getPicasso(getApplicationContext()).load(uri).fit().centerCrop().placeholder(R.drawable.placeholder_radio)
                        .into(miniPlayerJacketImageView);
                miniPlayerTitleTextView.setText(lastMixtapeSong.getTitle());
                miniPlayerSubTitleTextView.setText(lastMixtapeSong.getArtist());
            }
        }
    }
}
