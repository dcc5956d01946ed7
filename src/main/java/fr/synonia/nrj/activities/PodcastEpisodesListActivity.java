/*
 * Shows one podcast's episode list below a collapsing toolbar header, with a mini player bar kept
 * in step with the shared PlaybackController. onCreate needs a Podcast in the "PODCAST_EXTRA"
 * intent extra and finishes at once without it. Otherwise it injects the views, builds the
 * MiniPlayerController, adds the episode list fragment and registers for progress callbacks, which
 * onDestroy removes again. onResume, the Otto @Subscribe handlers and onProgress each re-read the
 * current media from PlaybackController and branch on its type (web radio, podcast episode or
 * mixtape) to fill the cover, title, subtitle and button visibility, mostly through showMediaInfo.
 */
package fr.synonia.nrj.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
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
import fr.synonia.nrj.fragments.PodcastEpisodesListFragment;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.Podcast;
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

/**
 * Implements ProgressListener so that PlaybackController can push elapsed playback time into
 * onProgress while this activity is registered, from onCreate until onDestroy.
 */
public class PodcastEpisodesListActivity extends AbstractActivity implements PlaybackController.ProgressListener {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.podcastEpisodeListContainer)
    LinearLayout podcastEpisodeListContainer;
    @InjectView(R.id.podcastEpisodeListImageView)
    ImageView podcastEpisodeListImageView;
    @InjectView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @InjectView(R.id.miniPlayer)
    @Optional
    ViewGroup miniPlayer;
    @InjectView(R.id.playPauseControlLayout)
    @Optional
    FrameLayout miniPlayerControlLayout;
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
    @Optional
    @InjectView(R.id.miniPlayerControls)
    LinearLayout miniPlayerControls;
    @Optional
    @InjectView(R.id.miniPlayerInfos)
    RelativeLayout miniPlayerInfos;
    @InjectView(R.id.previous)
    @Optional
    ImageButton previous;
    @InjectView(R.id.next)
    @Optional
    ImageButton next;

    @InjectView(R.id.chromecastMediaRouteButton)
    @Optional
    MediaRouteButton chromecastMediaRouteButton;

    /**
     * Created only on the onCreate path that has a podcast extra. onResume,
     * refreshMiniPlayerControls and the event handlers all use it after that.
     */
    private MiniPlayerController miniPlayerController;
    /**
     * The mixtape song whose cover and text were last drawn by onProgress. Setting it to null
     * makes the next progress tick for a mixtape redraw the song info.
     */
    private MixtapeSong currentMixtapeSong;

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public boolean shouldLogAppEvents() {
        return true;
    }

    /**
     * Playback may have changed while the activity was in the background, so the controls, media
     * info, background color and controller are all refreshed here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshMiniPlayerControls();

        // For a web radio the info is repainted only when a current metadata entry exists and the
        // station's playlist holds at least one entry. Episodes and mixtapes are repainted
        // unconditionally.
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            WebRadios webRadio = (WebRadios) PlaybackController.getInstance().getMedia();
            if (PlaybackController.getInstance().getCurrentMetadata() != null) {
                Playlist playlist = MetadatasService.getPlaylist(webRadio.getRadioId());
                // The size check guards the following getCurrentMetadata calls on an empty
                // playlist.
                if (playlist.getMetadatas().size() > 0) {
                    showMediaInfo(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            }
        } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {
            PodcastEpisode podcastEpisode = (PodcastEpisode) PlaybackController.getInstance().getMedia();
            showMediaInfo(podcastEpisode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcastEpisode.getTitle(), podcastEpisode.getPodcast().getTitle());
        } else if (PlaybackController.getInstance().getMedia() instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) PlaybackController.getInstance().getMedia();
            // A mixtape has no separate subtitle, so its title fills both lines.
            showMediaInfo(mixtape.getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, mixtape.getTitle(), mixtape.getTitle());
        }

        // The primary color can change at runtime (see onMainColorChangeEvent), so it is reapplied
        // on every resume.
        miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());

        if (PlaybackController.getInstance().getMedia() != null) {
            miniPlayerController.setMedia(PlaybackController.getInstance().getMedia());
            miniPlayerController.refresh();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Phones are locked to portrait. Devices whose is_tablet resource is true keep free
        // rotation.
        if (!this.getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Without the podcast extra nothing is inflated or registered and the activity just
        // finishes.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("PODCAST_EXTRA")) {

            Podcast podcast = getIntent().getParcelableExtra("PODCAST_EXTRA");
            setContentView(R.layout.activity_podcast_episodes_list);

            // Injection must follow setContentView, because the views are looked up in the
            // inflated layout.
            ButterKnife.inject(this);

            // Any Throwable from setSupportActionBar is swallowed, so the screen still opens. The
            // null check on the action bar below covers the case where none was set.
            try {
                setSupportActionBar(toolbar);
            } catch (Throwable t) {

            }

            ActionBar ab = getSupportActionBar();

            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
                if (upArrow != null) {
                    // SRC_ATOP tints the back arrow's opaque pixels white and keeps its shape.
                    upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                ab.setHomeAsUpIndicator(upArrow);
            }

            collapsingToolbarLayout.setTitle(podcast.getTitle());
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
            // The expanded title is transparent, so the podcast title shows only once the toolbar
            // has collapsed.
            collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));

            collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.podcast_color));
            collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(this, R.color.podcast_color));

            miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
            // Tapping the mini player bar closes this screen with RESULT_OK, so the calling
            // activity can tell that apart from a plain back navigation.
            miniPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(v);
                }
            });

            // Built with whatever media is current, which may be null when nothing is playing.
            // refreshMiniPlayerControls later sets the media again.
            miniPlayerController = new MiniPlayerController(this, miniPlayerControlLayout, PlaybackController.getInstance().getMedia());

            updateMiniPlayerState();

            PicassoProvider.getPicasso(this).load(podcast.getPicture()).into(podcastEpisodeListImageView);

            PodcastEpisodesListFragment fragment = PodcastEpisodesListFragment.newInstance(podcast);
            // replace swaps out any fragment already in the container, so a recreated activity
            // shows exactly one list fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.podcastEpisodeListContainer, fragment).commit();
            // This registration is paired with removeProgressListener in onDestroy. Without that
            // removal, the controller would keep calling a destroyed activity.
            PlaybackController.getInstance().addProgressListener(this);

        } else {
            finish();
        }

    }
    /**
     * Shared exit path for the mini player tap: the result is set before finish so that the caller
     * receives it.
     */
    void finishWithResult(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        PlaybackController.getInstance().removeProgressListener(this);
        super.onDestroy();
    }

    /**
     * The up arrow only finishes and sets no result, unlike a tap on the mini player, which
     * returns RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        if (item.getItemId() == android.R.id.home) {
            finish();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * One-time setup from onCreate. It hides the extra controls, wires previous and next to the
     * PlaybackController, resets the cover to the radio placeholder and then fills the info for
     * the current media type.
     */
    private void updateMiniPlayerState() {

        miniPlayerControls.setVisibility(View.GONE);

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
        // With no controller or no media, the placeholder cover stays and the text views keep
        // their layout defaults.
        if (playbackController != null && playbackController.getMedia() != null) {
            if (playbackController.getMedia() instanceof WebRadios) {
                WebRadios webRadio = (WebRadios) playbackController.getMedia();
                Playlist playlist = MetadatasService.getPlaylist(webRadio.getRadioId());
                if (playlist.getMetadatas().size() > 0) {
                    showMediaInfo(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            } else if (playbackController.getMedia() instanceof PodcastEpisode) {
                PodcastEpisode podcastEpisode = (PodcastEpisode) playbackController.getMedia();
                showMediaInfo(podcastEpisode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcastEpisode.getTitle(), podcastEpisode.getPodcast().getTitle());
            } else if (playbackController.getMedia() instanceof Mixtape) {
                Mixtape mixtape = (Mixtape) playbackController.getMedia();
                showMediaInfo(mixtape.getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, mixtape.getTitle(), mixtape.getTitle());
            }
        }

    }

    /**
     * Central painter for the mini player's text and cover. It also decides which buttons show:
     * cast stays visible for radio and episodes but becomes INVISIBLE (keeping its space) for
     * mixtapes, and previous and next are GONE for mixtapes and episodes.
     */
    private void showMediaInfo(String picsUrl, int placeHolderId, String title, String subTitle) {
        // Cleared so that, for a mixtape, the next onProgress tick overwrites the mixtape title
        // just set here with the current song's cover, title and artist.
        currentMixtapeSong = null;
        // A null or empty URL skips the image load, so the cover keeps whatever image it already
        // showed.
        if (picsUrl != null && picsUrl.length() > 0) {
            PicassoProvider.getPicasso(getApplicationContext()).load(picsUrl).fit().centerCrop().placeholder(placeHolderId).into(miniPlayerJacketImageView);
        }
        miniPlayerTitleTextView.setText(title);
        miniPlayerSubTitleTextView.setText(subTitle);

        final Media media = PlaybackController.getInstance().getMedia();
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

        miniPlayerShareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the media captured when the listener was set.
                if (media instanceof Mixtape) {
                    ShareHelper.shareMixtape((Mixtape) media);
                } else if (media instanceof PodcastEpisode) {
                    ShareHelper.sharePodcast((PodcastEpisode) media);
                } else if (media instanceof WebRadios) {
                    // The radio's playlist is read when the button is clicked, so the share uses
                    // the track playing at that moment.
                    Playlist playlist = MetadatasService.getPlaylist(((WebRadios) media).getRadioId());
                    ShareHelper.shareRadio(playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName(), (WebRadios) media, playlist.getCurrentMetadata().getSg());
                }
            }
        });
    }

    /**
     * Called from onResume and on MediaChangeEvent. It resets the cover and the cached song and
     * sets the controller's media, but it does not touch the title or subtitle text.
     */
    final void refreshMiniPlayerControls() {
        Media media = PlaybackController.getInstance().getMedia();

        miniPlayerJacketImageView.setImageResource(R.drawable.placeholder_radio);
        currentMixtapeSong = null;

        miniPlayerController.setMedia(media);

        // The progress bar appears only for episodes and mixtapes. With null media neither
        // instanceof test matches, so the bar is hidden and previous and next are shown.
        if (media instanceof PodcastEpisode || media instanceof Mixtape) {
            miniPlayerProgressBar.setVisibility(View.VISIBLE);
        } else {
            miniPlayerProgressBar.setVisibility(View.GONE);
        }
        if (media instanceof Mixtape || media instanceof PodcastEpisode) {
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each handler posts its work through runOnUiThread so that view updates run on the UI thread,
     * whatever thread delivers the event.
     */
    @Subscribe
    public void onMediaChangedEvent(MediaChangeEvent e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMiniPlayerControls();
            }
        });
    }

    @Subscribe
    public void onPlaylistChangedEvent(final PlaylistChangedEvent e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshOnPlaylistChanged(e);
            }
        });

    }

    /**
     * For a web radio, only events whose playlist id matches the playing station trigger a
     * repaint, and events for other stations are ignored. Episodes and mixtapes repaint on any
     * playlist event.
     */
    void refreshOnPlaylistChanged(PlaylistChangedEvent e) {
        Logger.logInfo("METADATA", " onPlaylistChangedEvent MainActivity");
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            WebRadios webRadio = (WebRadios) PlaybackController.getInstance().getMedia();

            if (e.getPlaylist() != null && e.getPlaylist().getId() == webRadio.getRadioId()) {
                Playlist playlist = MetadatasService.getPlaylist(webRadio.getRadioId());
                if (playlist.getMetadatas().size() > 0) {
                    showMediaInfo(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            }
        } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {
            PodcastEpisode podcastEpisode = (PodcastEpisode) PlaybackController.getInstance().getMedia();
            showMediaInfo(podcastEpisode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcastEpisode.getTitle(), podcastEpisode.getPodcast().getTitle());
        } else if (PlaybackController.getInstance().getMedia() instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) PlaybackController.getInstance().getMedia();
            showMediaInfo(mixtape.getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, mixtape.getTitle(), mixtape.getTitle());
        }
    }

    /**
     * On Lollipop and later, a circular reveal grows from the bar's bottom-left corner (x 0, y
     * height) from radius 0 to the bar's width. The new color is applied when the animation
     * starts, after a 200 ms delay, and the reveal runs for 500 ms. Older versions just set the
     * color at once. The SDK check makes the NewApi suppression hold.
     */
    @SuppressLint("NewApi")
    @Subscribe
    public void onMainColorChangeEvent(MainColorChangeEvent e) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(miniPlayer, 0, miniPlayer.getHeight(), 0, miniPlayer.getWidth());

                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
                        }
                    });

                    anim.setStartDelay(200);
                    anim.setDuration(500);
                    anim.start();
                } else {
                    miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
                }

            }
        });
    }



    /**
     * The bar's maximum is set to the controller's duration on every tick, so it follows media
     * changes without a separate reset. elapsed is divided by 1000 before the song lookup, so for
     * example 95000 asks the mixtape for the song at second 95.
     */
    @Override
    public void onProgress(int elapsed) {

        Media playerMedia = PlaybackController.getInstance().getMedia();

        int duration = PlaybackController.getInstance().getDuration();
        miniPlayerProgressBar.setMax(duration);
        miniPlayerProgressBar.setProgress(elapsed);

        if (playerMedia instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) playerMedia;

            MixtapeSong song = mixtape.getCurrentSong(elapsed / 1000);
            // The cover and text are reloaded only when the song differs by equals from the one
            // last drawn, which avoids a new image request on every tick within the same song.
            if (currentMixtapeSong == null || !currentMixtapeSong.equals(song)) {
                currentMixtapeSong = song;
                // A mixtape song's cover is used as a local file path and turned into a file Uri
                // for Picasso.
                Uri uri = Uri.fromFile(new File(currentMixtapeSong.getCover()));
                PicassoProvider.getPicasso(getApplicationContext()).load(uri).fit().centerCrop().placeholder(R.drawable.placeholder_radio).into(miniPlayerJacketImageView);
                miniPlayerTitleTextView.setText(currentMixtapeSong.getTitle());
                miniPlayerSubTitleTextView.setText(currentMixtapeSong.getArtist());
            }
        }
    }
}
