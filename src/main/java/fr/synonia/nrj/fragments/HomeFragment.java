package fr.synonia.nrj.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.valbedex.arnage.VideoActivity;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.HomePagerAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.WallActivity;
import fr.synonia.nrj.activities.WallGenreActivity;
import fr.synonia.nrj.ads.AdProvider;
import fr.synonia.nrj.ads.AdRepartition;
import fr.synonia.nrj.cast.CastManager;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.GenreRadio;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.LiveVideos;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.Song;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AppInfosEvent;
import fr.synonia.nrj.models.events.DrawerClosedEvent;
import fr.synonia.nrj.models.events.DrawerOpenedEvent;
import fr.synonia.nrj.models.events.HomePagerEvent;
import fr.synonia.nrj.models.events.LikedEvent;
import fr.synonia.nrj.models.events.LiveEnableEvent;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.models.events.MainColorChangeEvent;
import fr.synonia.nrj.models.events.MediaChangeEvent;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.models.events.MixtapesEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.models.events.SetupEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.synonia.nrj.ui.views.PageStripViewPager;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.ShareHelper;
import fr.redshift.nrjmaurice.R;
import redshift.cam.CamClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import redshift.service.CamHandlerService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends AbstractFragment implements View.OnLongClickListener, PlaybackController.ProgressListener {

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Clears the menu before inflating menu_home, so items already placed in it are dropped and
     * only the home items plus whatever the superclass adds remain.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the wall action is handled here; every other item goes to the superclass and its result
     * is returned unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_wall) {
            // The tips overlay is dismissed first so it does not stay over the screen while the
            // wall activity opens.
            hideTipsOverlay();
            StatsTracker.create()
                    .setLevel2(R.integer.NRJLevelMiscLinks)
                    .setSection(R.string.NRJClickChapterWall)
                    .sendGesture("home");
            Intent intent = new Intent(getActivity(), WallGenreActivity.class);
            // Started from the fragment rather than the activity, so the result comes back to this
            // fragment's onActivityResult under WALL_REQUEST_CODE.
            startActivityForResult(intent, WallActivity.WALL_REQUEST_CODE);
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Handles the wall's result. A chosen radio starts playing, with a queue built from its genre
     * when one is given. An OK result without a radio shows the action bar and the mixtapes screen
     * instead. The audience category is reset from the current pager page on every call, whatever
     * the request code or result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WallActivity.WALL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Logger.logTrace("", "REQUEST_WALL_RADIO_CODE");
            if (data != null && data.hasExtra(WallActivity.RADIO_EXTRA)) {
                WebRadios radio = data.getParcelableExtra(WallActivity.RADIO_EXTRA);
                ArrayList<WebRadios> list = new ArrayList<>();
                if (data.hasExtra(WallActivity.GENRE_EXTRA)) {
                    Genre genre = data.getParcelableExtra(WallActivity.GENRE_EXTRA);
                    if (genre != null) {
                        // The queue starts with the premium radio and is followed by the genre's
                        // highlighted radios in their listed order, each looked up by its webradio
                        // id.
                        list.add(BaseApplication.getPremiumRadio());
                        for (GenreRadio genreRadio : genre.getHighlightWebRadios()) {
                            WebRadios r = BaseApplication.getWebRadio(genreRadio.getWebradio());
                            list.add(r);
                        }
                    }
                }
                // An empty queue, for example when no genre extra came back, is passed as null
                // rather than as an empty list, so play receives either a filled queue or nothing.
                if (list.size() == 0) {
                    list = null;
                }
                PlaybackController.getInstance().play(radio, list);
            } else if (getActivity() != null) {
                if (getActivity() != null && ((MainActivity) getActivity()).getSupportActionBar() != null) {
                    ((MainActivity) getActivity()).getSupportActionBar().show();
                }
                ((MainActivity) getActivity()).showMixtapes();
            }
        }
        // Pages 0, 1 and 2 map to the same category labels that onPageSelected sets; any other
        // index leaves the category untouched.
        switch (pager.getCurrentItem()) {
            case 0:
                AudienceTracker.getInstance().setMusicCategory("Suggestions");
                break;
            case 1:
                AudienceTracker.getInstance().setMusicCategory("A l'écoute");
                break;
            case 2:
                AudienceTracker.getInstance().setMusicCategory("Favoris");
                break;
        }
    }

    /**
     * Saves the page last selected in the pager so onViewCreated can restore it after the fragment
     * is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lastPagerPosition", pagerPosition);
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    /**
     * Re-syncs the screen each time the fragment returns to the foreground, because playback may
     * have changed while it was hidden. The tablet rebuilds its controls and reloads its listening
     * panel; the phone refreshes the header cover only when a radio is playing and its playlist is
     * known.
     */
    @Override
    public void onResume() {
        super.onResume();
        setMainColor(BaseApplication.getPrimaryColor());
        updateClaim();
        updateNavigationButtons();
        postHomePagerEvent();
        if (isTablet) {
            updatePlayerControls();
            updateFromPlaylist(null);
        } else {
            Media currentMedia = PlaybackController.getInstance().getMedia();
            if (currentMedia instanceof WebRadios) {
                Playlist playlist = MetadatasService.getPlaylist(((WebRadios) PlaybackController.getInstance().getMedia()).getRadioId());
                if (playlist != null) {
                    updateFromPlaylist(playlist);
                }
            }
        }
        // The mini player is requested on phones only, since the tablet layout holds its own play
        // controls; the same event is posted in onViewCreated.
        BaseApplication.getBus().post(new MiniPlayerEvent(!isTablet, false));
    }

    /**
     * Set in onViewCreated and again by the marketing web client; showTipsOverlay reads its height
     * to size the tips hole, so it must be set before that method runs.
     */
    private ActionBar actionBar;
    /**
     * Opened in onCreate; updateLikeButtons looks up songs in it to decide whether like and
     * dislike stay enabled.
     */
    private AlarmDatabase database;

    /**
     * Container for the ad banner; loadBanner fills it and the rotation methods slide it by its
     * own height.
     */
    @InjectView(R.id.banner)
    ViewGroup banner;

    /**
     * Ad provider for the banner; its delay and priority values, in seconds, drive the slide-out
     * and slide-in timing, and a zero value stops the rotation at that step.
     */
    private AdProvider adController;

    /**
     * Phone header whose background takes the main or radio colour once a reveal finishes.
     */
    @InjectView(R.id.top)
    @Optional
    FrameLayout top;

    /**
     * Overlay drawn over the header during a circular reveal: it grows in the radio or primary
     * colour, the new cover is loaded, then jacketTarget shrinks it away.
     */
    @InjectView(R.id.reveal)
    @Optional
    FrameLayout reveal;

    /**
     * Cover view: on phones jacketTarget sets its background, while on tablets Picasso loads
     * straight into it.
     */
    @InjectView(R.id.jacket)
    ImageView jacket;
    /**
     * Each play-pause container gets its own MiniPlayerController in updatePlayerControls; the
     * right one uses the black icons.
     */
    @InjectView(R.id.playPauseControlLayoutLeft)
    @Optional
    FrameLayout playPauseControlLayoutLeft;
    @InjectView(R.id.playPauseControlLayoutRight)
    @Optional
    FrameLayout playPauseControlLayoutRight;

    @InjectView(R.id.likeLayout)
    @Optional
    View likeLayout;

    @InjectView(R.id.like)
    @Optional
    ImageButton like;
    @InjectView(R.id.dislike)
    @Optional
    ImageButton dislike;
    @InjectView(R.id.menuButton)
    @Optional
    Button menuButton;

    @InjectView(R.id.share)
    @Optional
    Button share;

    @InjectView(R.id.listeningControls)
    @Optional
    View listeningControls;

    @InjectView(R.id.listeningFavoriteImageView)
    @Optional
    ImageView listeningFavoriteImageView;
    @InjectView(R.id.listeningFirstTitle)
    @Optional
    TextView listeningFirstTitle;
    @InjectView(R.id.listeningFirstArtist)
    @Optional
    TextView listeningFirstArtist;
    @InjectView(R.id.listeningRadioLogo)
    @Optional
    ImageView  listeningRadioLogo;
    @InjectView(R.id.listeningRadioButton)
    @Optional
    RelativeLayout listeningRadioButton;

    /**
     * Tablet tint over the cover; its colour comes from setMainColor and its alpha follows the
     * play-layout animation, from 0 up to 0.6.
     */
    @InjectView(R.id.overlay)
    @Optional
    ImageView overlay;
    @InjectView(R.id.topBackground)
    @Optional
    View topBackground;
    @InjectView(R.id.jacketLayout)
    @Optional
    FrameLayout jacketLayout;

    /**
     * Claim text of the current radio, with a line break after every full stop, coloured with the
     * radio colour or the resource primary colour.
     */
    @InjectView(R.id.claim)
    TextView claim;

    @InjectView(R.id.elapsedTimeTextView)
    @Optional
    TextView elapsedTimeTextView;
    @InjectView(R.id.remainingTimeTextView)
    @Optional
    TextView remainingTimeTextView;
    @InjectView(R.id.next)
    @Optional
    Button next;
    @InjectView(R.id.previous)
    @Optional
    Button previous;
    /**
     * Seek bar used for media with a known length; setupSeekBar wires it and showProgress moves
     * it.
     */
    @InjectView(R.id.seekBar)
    @Optional
    SeekBar seekBar;
    @InjectView(R.id.seekBarControls)
    @Optional
    View seekBarControls;

    /**
     * First-run tips views: tipsOverlay catches touches, tipsOverlayBackground carries the black
     * bitmap with the cleared hole, and tipsTextView is placed beside the hole.
     */
    @InjectView(R.id.tipsTextView)
    @Optional
    TextView tipsTextView;
    @InjectView(R.id.tipsOverlay)
    @Optional
    RelativeLayout tipsOverlay;
    @InjectView(R.id.tipsOverlayBackground)
    @Optional
    View tipsOverlayBackground;
    /**
     * Tablet layer that shows the new main colour through a circular reveal before the colour is
     * handed to topBackground.
     */
    @InjectView(R.id.topReveal)
    @Optional
    View topReveal;

    /**
     * Live-video promotion card; showLiveCard styles it from the live video's colours, and on
     * phones onHomePagerEvent ties its alpha to the pager scroll.
     */
    @InjectView(R.id.liveCardView)
    @Optional
    CardView liveCardView;
    @InjectView(R.id.liveClose)
    @Optional
    ImageButton liveClose;
    @InjectView(R.id.liveClaimTextView)
    @Optional
    TextView liveClaimTextView;
    @InjectView(R.id.livePlayImageView)
    @Optional
    ImageView livePlayImageView;

    /**
     * Marketing banner holding a web view; its height is set to 220/640 of the display width and
     * it is faded in once the page has loaded.
     */
    @InjectView(R.id.marketingBanner)
    @Optional
    RelativeLayout marketingBanner;
    @InjectView(R.id.marketingBannerWebView)
    @Optional
    WebView marketingBannerWebView;
    @InjectView(R.id.marketingCloseButton)
    @Optional
    ImageButton marketingCloseButton;

    @InjectView(R.id.chromecastMediaRouteButton)
    @Optional
    MediaRouteButton chromecastMediaRouteButton;

    /**
     * Home pager; its scroll position and state feed the HomePagerEvent values that fade the live
     * card.
     */
    @InjectView(R.id.pager)
    PageStripViewPager pager;
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @InjectView(R.id.activityIndicator)
    @Optional
    View activityIndicator;
    private HomePagerAdapter pagerAdapter;

    @InjectView(R.id.DEBUG)
    @Optional
    View DEBUG;
    /**
     * True until the first touch on the tips overlay; only that first touch starts the hide
     * animation.
     */
    private boolean tipsPending = true;
    /**
     * Path of the cover last requested. Starting it as an empty string lets equals be called on it
     * without a null check; a cover is loaded only when its path differs from this value.
     */
    private String currentCoverUrl = "";
    /**
     * Page to restore: taken from BaseApplication.getCount, overridden by saved state, and updated
     * on each page selection.
     */
    private int pagerPosition = 0;
    /**
     * Read from the is_tablet resource in onCreate and used throughout to pick the phone or tablet
     * path.
     */
    private boolean isTablet = false;
    /**
     * Mixtape track last reached by playback; onProgress compares against it to detect track
     * changes, and loadCoverImage reads its cover file.
     */
    private MixtapeSong currentSong;

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the target alive while
     * a cover loads. On API 21 and above the loaded bitmap goes behind the coloured reveal
     * overlay, which then shrinks away; below 21 the bitmap is set at once and the overlay is
     * hidden.
     */
    private Target jacketTarget = new Target() {
        @Override
        @SuppressLint("NewApi")
        public void onBitmapLoaded(final Bitmap loadedBitmap, Picasso.LoadedFrom from) {
            // The fragment may have been detached while the image loaded, so nothing is touched
            // unless it is still attached to an activity.
            if (!isDetached() && getActivity() != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // Posted so the reveal view has been laid out and its width and height are
                    // real sizes when the animator is built.
                    reveal.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached() && reveal != null && getActivity() != null) {
                                Logger.logInfo("REVEAL", "unrevealAnimator");
                                // Circle centred at the bottom middle of the overlay, shrinking
                                // from a radius equal to the view width down to 0; for a 1080 by
                                // 600 overlay, the centre is (540, 600) and the radius runs from
                                // 1080 to 0.
                                Animator unrevealAnimator = ViewAnimationUtils.createCircularReveal(
                                        reveal,
                                        reveal.getWidth() / 2,
                                        reveal.getHeight(),
                                        reveal.getWidth(),
                                        0);

                                unrevealAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        // The cover is swapped in as the shrink starts, so it
                                        // appears under the retreating colour. A recycled bitmap
                                        // is skipped because it cannot be copied.
                                        if (getActivity() != null && jacket != null && !isDetached() && !loadedBitmap.isRecycled()) {
                                            try {
                                                // An immutable ARGB_8888 copy is used as the
                                                // background. If memory runs out, the error is
                                                // logged and the jacket keeps its previous
                                                // background.
                                                Bitmap bitmapCopy = loadedBitmap.copy(Bitmap.Config.ARGB_8888, false);
                                                jacket.setBackground(new BitmapDrawable(getResources(), bitmapCopy));
                                            } catch (OutOfMemoryError e) {
                                                Crashlytics.logException(e);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The overlay is hidden and cleared at the end so the next
                                        // reveal starts from a transparent, gone view.
                                        reveal.setVisibility(View.GONE);
                                        reveal.setBackgroundColor(Color.TRANSPARENT);
                                    }
                                });
                                // The 500 ms start delay plus 500 ms duration means the cover is
                                // fully shown about one second after loading.
                                unrevealAnimator.setStartDelay(500);
                                unrevealAnimator.setDuration(500);
                                unrevealAnimator.start();
                            }
                        }
                    });
                } else if (!loadedBitmap.isRecycled() && !isDetached() && getActivity() != null) {
                    jacket.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedBitmap));

                    reveal.setVisibility(View.GONE);
                    reveal.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        // Neither a failed load nor the prepare step changes any view; only a successful load ends
        // the reveal.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.d("", "");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d("", "");
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Options menu participation is turned on here so onCreateOptionsMenu runs. isTablet is fixed
     * for the fragment's life, before any view code reads it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.database = new AlarmDatabase(getActivity());
        isTablet = getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Builds the screen in a set order. The action bar is cleared first, then the pager page is
     * chosen and app infos requested, then colour, pager and indicator are set. After that come
     * tablet controls, tips, the ad banner, the phone cover, the live card, the progress listener
     * and the marketing banner size, and finally the pager event, navigation buttons and moods.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!"nrjmaurice".contains("nrj")) {
            IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(getActivity());
            progressDrawable.setTint(BaseApplication.getPrimaryColor());
            ((ProgressBar)activityIndicator).setIndeterminateDrawable(progressDrawable);
        }
        // Cleared title and transparent background let the coloured header show through the action
        // bar.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        BaseApplication.getBus().post(new MiniPlayerEvent(!isTablet, false));

        // The application's count is the default page; a saved position from a recreated fragment
        // takes precedence.
        this.pagerPosition = BaseApplication.getCount();
        if (savedInstanceState != null && savedInstanceState.containsKey("lastPagerPosition")) {
            this.pagerPosition = savedInstanceState.getInt("lastPagerPosition");
        }

        // When the current radio has an open mixtape, an offline-promotion stat is sent with that
        // mixtape radio's name.
        final Media currentMedia = PlaybackController.getInstance().getMedia();
        if (currentMedia instanceof WebRadios && BaseApplication.getMixtapes() != null) {
            Mixtape mixtape = BaseApplication.getMixtapeForRadio((WebRadios) currentMedia);
            if (mixtape != null && !mixtape.isClosed()) {
                WebRadios webRadio = BaseApplication.getWebRadio(mixtape.getRadioId());
                if (webRadio != null) {
                    StatsTracker.create().sendOfflinePromotion(false, webRadio.getName());
                }
            }
        }

        // Asynchronous; its callback may start the premium radio and load the marketing banner
        // after the rest of this method has run.
        loadAppInfos();

        this.setMainColor(BaseApplication.getPrimaryColor());
        setupPager();
        updateActivityIndicator();

        // Tablet controls are built and the play layout is set without animation, so the screen
        // opens in its final state.
        if (isTablet) {
            refreshPlaybackUi();
            togglePlayLayout(false);
        }
        showTipsOverlay();
        // Ads are shown only after the application is initialised; otherwise the banner area is
        // removed from layout.
        if (BaseApplication.isInitialized()) {
            loadBanner();
        } else {
            this.banner.setVisibility(View.GONE);
        }
        // Phones paint the header cover right away: from the radio's playlist for a radio, or from
        // the episode or mixtape picture otherwise.
        if (!isTablet) {
            if (currentMedia instanceof WebRadios) {
                updateFromPlaylist(MetadatasService.getPlaylist(((WebRadios) currentMedia).getRadioId()));
            } else if (currentMedia instanceof PodcastEpisode || currentMedia instanceof Mixtape) {
                updateFromPlaylist(null);
            }
        }
        if (getResources().getBoolean(R.bool.has_live)) {
            loadLiveVideo();
        }

        // Paired with the removal in onDestroyView; between the two, onProgress receives playback
        // ticks.
        PlaybackController.getInstance().addProgressListener(this);

        if (Settings2.getInstance(getActivity()).hasMarketingCapping()) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            // Banner height keeps a 640 by 220 ratio; for a 1080-pixel-wide display, 1080 * 220 /
            // 640 = 371 after integer division.
            int contentHeight = screenWidth * 220 / 640;
            ViewGroup.LayoutParams lp = marketingBannerWebView.getLayoutParams();
            lp.height = contentHeight;

            marketingCloseButton.setOnClickListener(this::onMarketingCloseClick);
        }

        postHomePagerEvent();
        updateNavigationButtons();
        loadMoods();
    }

    /**
     * Close button handler set in onViewCreated; it hides the marketing banner.
     */
    void onMarketingCloseClick(View v) {
        this.hideMarketingBanner();
    }

    /**
     * Tablet only: the previous and next buttons are hidden for mixtapes and podcast episodes,
     * shown for any other media, and wired to the skip handlers.
     */
    private void updateNavigationButtons() {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            Media media = PlaybackController.getInstance().getMedia();

            if (media instanceof Mixtape || media instanceof PodcastEpisode) {
                previous.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
            } else {
                this.previous.setVisibility(View.VISIBLE);
                this.next.setVisibility(View.VISIBLE);
            }
            this.next.setOnClickListener(this::onNextButton);
            this.previous.setOnClickListener(this::onPreviousButton);
        }
    }

    /**
     * When the thematic menu is restricted and nobody is logged in, the login screen opens with a
     * NEXT flag instead of skipping. Because the activity starts it, the result with code 32545
     * goes to the activity, not to this fragment.
     */
    void onNextButton(View v) {
        if (BaseApplication.getAppInfos().hasThematicRestrictedMenu() && !Settings2.getInstance(getActivity()).isLoggedIn()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("NEXT", true);
            getActivity().startActivityForResult(intent, 32545);
        } else {
            PlaybackController.getInstance().skipToNext();
        }
    }

    /**
     * Same gate as onNextButton, with a PREVIOUS flag for the login screen.
     */
    void onPreviousButton(View v) {
        if (BaseApplication.getAppInfos().hasThematicRestrictedMenu() && !Settings2.getInstance(getActivity()).isLoggedIn()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("PREVIOUS", true);
            getActivity().startActivityForResult(intent, 32545);
        } else {
            PlaybackController.getInstance().skipToPrevious();
        }
    }

    /**
     * Stops progress callbacks before the views go away, so onProgress never touches a destroyed
     * seek bar or header.
     */
    @Override
    public void onDestroyView() {
        PlaybackController.getInstance().removeProgressListener(this);
        super.onDestroyView();
    }

    /**
     * Fetches the moods and stores them in BaseApplication; a failure is only logged. The
     * web-service version is sent only when it is 2 or more: a resource value of 1 sends null,
     * while 3 sends 3.
     */
    private void loadMoods() {
        MTSAPI mtsapi = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
        Integer versionNumber = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            versionNumber = getResources().getInteger(R.integer.ws_version_number);
        }
        mtsapi.getMoods(getString(R.string.url_path_lang), versionNumber, getString(R.string.mts_radio_id), new Callback<Mood>() {
            @Override
            public void success(Mood mood, Response response) {
                handleMoods(mood, response);
            }

            void handleMoods(Mood mood, Response response) {
                BaseApplication.setMood(mood);
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.logInfo("RetrofitError", "" + error.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches app infos with the same version rule as loadMoods. On success it stores them, posts
     * AppInfosEvent and starts the premium radio if nothing is loaded yet. The marketing banner
     * loads only when online, after the infos are stored, because loadMarketingBanner reads them.
     */
    private void loadAppInfos() {
        MTSAPI mtsapi = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
        Integer versionNumber = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            versionNumber = getResources().getInteger(R.integer.ws_version_number);
        }
        mtsapi.getAppInfos(getString(R.string.url_path_lang), versionNumber, getString(R.string.mts_radio_id), new Callback<AppInfos>() {
            @Override
            public void success(AppInfos appInfos, Response response) {
                handleAppInfos(appInfos, response);
            }

            void handleAppInfos(AppInfos appInfos, Response response) {
                BaseApplication.setAppInfos(appInfos);
                BaseApplication.getBus().post(new AppInfosEvent());

                if (PlaybackController.getInstance().getMedia() == null) {
                    Logger.logTrace("", "SELECT PREMIUM");
                    if (BaseApplication.getPremiumRadio() != null) {
                        PlaybackController.getInstance().play(BaseApplication.getPremiumRadio());
                    }
                }
                if (NetworkUtils.isOnline()) {
                    loadMarketingBanner();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.logInfo("RetrofitError", "" + error.getLocalizedMessage());
            }
        });
    }

    /**
     * Only when the current radio has an open mixtape does this run the pager-event handler
     * directly with the pager's current state and scroll, so the live card's alpha matches the
     * page without waiting for a scroll.
     */
    final void postHomePagerEvent() {
        if (getActivity() != null) {
            Media currentMedia = PlaybackController.getInstance().getMedia();
            if (currentMedia instanceof WebRadios && BaseApplication.getMixtapes() != null) {
                Mixtape mixtape = BaseApplication.getMixtapeForRadio((WebRadios) currentMedia);
                if (mixtape != null && !mixtape.isClosed()) {
                    BaseApplication.getWebRadio(mixtape.getRadioId());
                    onHomePagerEvent(HomePagerEvent.newInstance(pager.getState(), pager.getScrollX()));
                }
            }
        }
    }

    /**
     * Hides the card, then fetches the live videos and uses only the first one. During its
     * promotion window, from promo start to end, it posts LiveEnableEvent, sends a stat and asks
     * showLiveCard to display it; a debug flag skips the date check.
     */
    private void loadLiveVideo() {
        liveCardView.setVisibility(View.GONE);
        MTSAPI mtsapi = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
        Integer versionNumber = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            versionNumber = getResources().getInteger(R.integer.ws_version_number);
        }
        mtsapi.getLiveVideo(getString(R.string.url_path_lang), versionNumber, getString(R.string.mts_radio_id), new Callback<LiveVideos>() {
            @Override
            public void success(LiveVideos liveVideos, Response response) {
                handleLiveVideos(liveVideos, response);
            }

            void handleLiveVideos(LiveVideos liveVideos, Response response) {
                if (liveVideos != null && liveVideos.getVideos().size() > 0) {
                    LiveVideo liveVideo = (LiveVideo) liveVideos.getVideos().get(0);
                    BaseApplication.setLiveVideo(liveVideo);
                    SimpleDateFormat sdf = DateFormats.dateTimeFormat;
                    try {
                        Date startDate = sdf.parse(liveVideo.getPromoStartDateString());
                        Date endDate = sdf.parse(liveVideo.getEndDateString());
                        Date today = new Date();
                        // The promotion window opens at the promo start date, but showLiveCard
                        // checks the actual start date, so between the two the event and stat are
                        // sent while the card fades out.
                        if (LiveVideo.debugLive || LiveVideo.debugPromo || (startDate.before(today) && endDate.after(today))) {
                            BaseApplication.getBus().post(new LiveEnableEvent());
                            StatsTracker.create().sendLivePromotion(false, liveVideo.getName());
                            showLiveCard();
                        }
                    } catch (ParseException e) {
                        // A date that fails to parse is logged, and the card stays hidden from the
                        // first line of this method.
                        Crashlytics.logException(e);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.logInfo("RetrofitError", "" + error.getLocalizedMessage());
            }
        });
    }

    /**
     * Fades the card in while the video is live, between start and end or when debugLive is set,
     * and fades it out otherwise. Foreground and background colours come from hex strings given
     * without a leading hash: "FF0000" becomes "#FF0000".
     */
    private void showLiveCard() {
        final LiveVideo liveVideo = BaseApplication.getLiveVideo();
        SimpleDateFormat sdf = DateFormats.dateTimeFormat;
        try {
            Date startDate = sdf.parse(liveVideo.getStartDateString());
            Date endDate = sdf.parse(liveVideo.getEndDateString());
            Date today = new Date();
            if (LiveVideo.debugLive || (startDate.before(today) && endDate.after(today))) {
                int foregroundColor = Color.parseColor("#" + liveVideo.getForegroundColorString());
                // The foreground colour tints the close and play icons and the claim text, so they
                // match the background.
                liveClose.getDrawable().setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
                livePlayImageView.getDrawable().setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
                liveCardView.setCardBackgroundColor(Color.parseColor("#" + liveVideo.getBackgroundColorString()));
                liveClaimTextView.setText(liveVideo.getClaim());
                liveClaimTextView.setTextColor(foregroundColor);
                liveClose.setOnClickListener(this::onLiveCloseClick);
                liveCardView.setOnClickListener(v -> onLiveCardClick(liveVideo, v));
                liveCardView.animate()
                        .alpha(1)
                        .setDuration(350)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Visibility is restored when the fade-in starts, since earlier
                                // fades or hides leave the card gone.
                                liveCardView.setVisibility(View.VISIBLE);
                            }
                        })
                        .start();
            } else {
                liveCardView.animate()
                        .alpha(0)
                        .setDuration(350)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                liveCardView.setVisibility(View.GONE);
                            }
                        })
                        .start();
            }
        } catch (ParseException e) {

        }
    }

    /**
     * Close button handler set in showLiveCard; it fades the card out.
     */
    void onLiveCloseClick(View v) {
        this.hideLiveCard();
    }

    /**
     * Opens the video player with the live URL and ad zones: the preroll zone comes from a
     * resource, while midroll and postroll are set to "-1". Radio playback is then stopped and the
     * card hidden.
     */
    void onLiveCardClick(LiveVideo liveVideo, View v) {
        StatsTracker.create().sendLivePromotion(true, liveVideo.getName());
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("videoURL", liveVideo.getUrlString());
        intent.putExtra("ads/zones/preroll", String.valueOf(getResources().getInteger(R.integer.sticky_preroll_zone)));
        intent.putExtra("ads/zones/midroll", "-1");
        intent.putExtra("ads/zones/postroll", "-1");
        getActivity().startActivity(intent);
        PlaybackController.getInstance().stop();
        this.hideLiveCard();
    }

    /**
     * Prepares the banner only when all of these hold: an activity exists, app infos are loaded,
     * marketing is on, capping remains and no banner has yet been animated, since
     * animateMarketingBanner sets dataLoaded. Otherwise the banner is hidden. The banner appears
     * only once its page has finished loading.
     */
    private void loadMarketingBanner() {
        if (getActivity() != null && BaseApplication.getAppInfos() != null
                && BaseApplication.getAppInfos().hasMarketingMenu()
                && Settings2.getInstance(getActivity()).hasMarketingCapping()
                && !BaseApplication.dataLoaded) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            // In landscape the display height is used as the width, so the banner keeps its
            // portrait size; on a 1920 by 1080 landscape display, 1080 * 220 / 640 = 371 pixels.
            int displayWidth = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? screenHeight : screenWidth;
            int contentHeight = displayWidth * 220 / 640;
            ViewGroup.LayoutParams lp = marketingBannerWebView.getLayoutParams();
            lp.height = contentHeight;
            marketingBannerWebView.setWebViewClient(new MarketingWebViewClient());

            marketingCloseButton.setOnClickListener(this::onMarketingAdClose);

            // A null or empty banner URL loads nothing, so onPageFinished never fires and the
            // banner stays hidden.
            if (BaseApplication.getAppInfos().getMarketingBannerUrl() != null && BaseApplication.getAppInfos().getMarketingBannerUrl().length() > 0) {
                marketingBannerWebView.loadUrl(BaseApplication.getAppInfos().getMarketingBannerUrl());
            }
        } else {
            hideMarketingBanner();
        }
    }

    /**
     * Close handler installed by loadMarketingBanner; it hides the banner, as
     * onMarketingCloseClick does.
     */
    void onMarketingAdClose(View v) {
        this.hideMarketingBanner();
    }

    /**
     * Fades the live card out over one second and removes it from layout when done.
     */
    private void hideLiveCard() {
        liveCardView.animate()
                .alpha(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        liveCardView.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Fades the marketing banner in and schedules its hide. The display time is the remote
     * marketing_banner_duration in seconds times 1000; "5" gives 5000 ms. Without a client, or if
     * the value is not a number, the 10000 ms default stays. When turnCapping is set, one capping
     * unit is used up as the fade starts.
     */
    private void animateMarketingBanner(boolean turnCapping) {
        if (BaseApplication.getAppInfos() != null) {
            StatsTracker.create().sendMarketingPromotion(false, BaseApplication.getAppInfos().getMarketingLabel());
        }
        int duration = 10000;
        if (getActivity() != null) {
            try {
                CamClient CAMSettings = CamHandlerService.getClient(getActivity());
                if (CAMSettings != null) {
                    duration = 1000 * Integer.parseInt(CAMSettings.getString("marketing_banner_duration", "10"));
                }
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
            }
            // Marked before the visibility check, so a later loadMarketingBanner call hides rather
            // than prepares, even if this call shows nothing.
            BaseApplication.setDataLoaded(true);

            // A banner that is already visible is not animated again, so extra page-finished
            // callbacks do not restart it or use up more capping.
            if (marketingBanner != null && marketingBanner.getVisibility() != View.VISIBLE && Settings2.getInstance(getActivity()).hasMarketingCapping()) {
                final int finalDuration = duration;
                marketingBanner.animate()
                        .alpha(1)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                if (getActivity() != null) {
                                    // The action bar is hidden while the banner is on screen;
                                    // hideMarketingBanner shows it again.
                                    if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                        ((MainActivity) getActivity()).getSupportActionBar().hide();
                                    }
                                    marketingBanner.setAlpha(0);
                                    marketingBanner.setVisibility(View.VISIBLE);
                                    if (turnCapping) {
                                        Settings2.getInstance(getActivity()).decrementMarketingCapping();
                                    }
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (getActivity() != null) {
                                    // After the fade-in ends, the banner stays for finalDuration
                                    // milliseconds and then hides itself if the fragment still has
                                    // an activity.
                                    marketingBanner.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (marketingBanner != null && getActivity() != null) {
                                                hideMarketingBanner();
                                            }
                                        }
                                    }, finalDuration);
                                }
                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Acts only on a fully shown banner, with alpha exactly 1.0, so a banner still fading in is
     * left alone. It plays the discard animation, then sets alpha 0, removes the banner from
     * layout and shows the action bar.
     */
    private void hideMarketingBanner() {
        if (getActivity() != null && marketingBanner != null && marketingBanner.getAlpha() == 1.0f) {
            try {
                Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.discard);
                hideAnimation.setDuration(300);
                hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (getActivity() != null) {
                            if (marketingBanner != null) {
                                marketingBanner.setAlpha(0);
                                marketingBanner.setVisibility(View.GONE);
                            }
                            if (getActivity() != null && ((MainActivity) getActivity()).getSupportActionBar() != null) {
                                ((MainActivity) getActivity()).getSupportActionBar().show();
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                marketingBanner.startAnimation(hideAnimation);
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Tablet refresh: rebuilds the play controls, then reloads the listening panel from the
     * current media.
     */
    private void refreshPlaybackUi() {
        updatePlayerControls();
        updateFromPlaylist(null);
    }

    /**
     * Rebuilds both mini-player controllers for the current media on every call. Radios get the
     * favourite menu and like and dislike buttons, with no seek bar. Other media lose those
     * buttons and get a seek bar reset to 00:00. The share button keeps the media held at the time
     * of this call.
     */
    private void updatePlayerControls() {
        Media media = PlaybackController.getInstance().getMedia();
        new MiniPlayerController(getActivity(), playPauseControlLayoutLeft, media);
        new MiniPlayerController(getActivity(), playPauseControlLayoutRight, media, R.drawable.ic_play_black, R.drawable.ic_pause_black);
        if (media instanceof WebRadios) {
            updateMenuButton(media);
            seekBarControls.setVisibility(View.GONE);
            like.setVisibility(View.VISIBLE);
            dislike.setVisibility(View.VISIBLE);
            like.setOnClickListener(v -> PlaybackController.getInstance().like());
            dislike.setVisibility(View.VISIBLE);
            dislike.setOnClickListener(v -> PlaybackController.getInstance().dislike());
        } else {
            likeLayout.setVisibility(View.GONE);
            like.setVisibility(View.GONE);
            dislike.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            seekBarControls.setVisibility(View.VISIBLE);
            setupSeekBar(seekBar, elapsedTimeTextView, remainingTimeTextView);
        }
        this.listeningRadioButton.setOnLongClickListener(this);
        this.share.setOnClickListener(v -> shareMedia(media, v));
    }

    /**
     * Shares according to media type: a podcast or mixtape is shared by re-reading the
     * controller's media, and a radio is shared with its current track's title, artist and song
     * id. A radio with no current metadata shares nothing.
     */
    static void shareMedia(Media media, View v) {
        if (media instanceof PodcastEpisode) {
            ShareHelper.sharePodcast((PodcastEpisode) PlaybackController.getInstance().getMedia());
        } else if (media instanceof Mixtape) {
            ShareHelper.shareMixtape((Mixtape) PlaybackController.getInstance().getMedia());
        } else if (media instanceof WebRadios) {
            Playlist playlist = MetadatasService.getPlaylist(((WebRadios) media).getRadioId());
            if (playlist.getCurrentMetadata() != null) {
                ShareHelper.shareRadio(playlist.getCurrentMetadata().getTitle(),
                        playlist.getCurrentMetadata().getArtistName(), (WebRadios) media,
                        playlist.getCurrentMetadata().getSg());
            }
        }
    }

    /**
     * The favourite menu button is shown only for non-premium radios; the caller must pass a
     * WebRadios.
     */
    private void updateMenuButton(final Media media) {
        if (!((WebRadios) media).isPremium()) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
        }
        menuButton.setOnClickListener(this::onMenuButtonClick);
    }

    /**
     * Reads the media again at click time, so the popup targets whatever is playing when pressed.
     * Premium radios get no popup, and the menu offers adding or removing depending on whether the
     * radio is already a favourite.
     */
    void onMenuButtonClick(View v) {
        final WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();
        if (!radio.isPremium()) {
            PopupMenu popup = new PopupMenu(menuButton.getContext(), menuButton, Gravity.CENTER);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_menu, popup.getMenu());

            if (Settings2.getInstance(getActivity()).isFavorite(radio)) {
                popup.getMenu().findItem(R.id.popupMenuRemoveFavorite).setVisible(true);
                popup.getMenu().findItem(R.id.popupMenuAddFavorite).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.popupMenuAddFavorite).setVisible(true);
                popup.getMenu().findItem(R.id.popupMenuRemoveFavorite).setVisible(false);
            }

            popup.setOnMenuItemClickListener(item -> onPopupMenuItemClick(radio, item));

            popup.show();
        }
    }

    /**
     * Always returns true, so every popup item counts as consumed. Adding sends a stat and toggles
     * the favourite; when toggleFavorite returns false, the login screen opens with the radio as
     * LISTENER. Removing first asks for confirmation.
     */
    boolean onPopupMenuItemClick(WebRadios radio, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popupMenuAddFavorite: {
                StatsTracker.create()
                        .setLevel2(R.integer.NRJLevelMiscLinks)
                        .setSection(R.string.NRJClickChapterFavoriteAdd)
                        .setSubsection("home")
                        .sendGesture(radio.getName());
                if (!Settings2.getInstance(getActivity()).toggleFavorite(radio)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("LISTENER", radio);
                    getActivity().startActivityForResult(intent, 32545);
                }
                break;
            }
            case R.id.popupMenuRemoveFavorite: {
                MaterialDialog.Builder confirm = new MaterialDialog.Builder(getActivity());
                confirm.title(R.string.confirm_remove_fav_title)
                        .content(this.getString(R.string.confirm_remove_fav, radio.getName()))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive((dialog, which) -> onRemoveFavoriteConfirmed(radio, dialog, which));
                // A failure to show the dialog is swallowed, and the favourite stays unchanged.
                try {
                    confirm.show();
                } catch (Exception e) {

                }
                break;
            }
        }
        return true;
    }

    /**
     * Runs on a confirmed removal: sends the stat, then toggles the favourite; as with adding, a
     * false result sends the radio to the login screen.
     */
    void onRemoveFavoriteConfirmed(WebRadios radio, MaterialDialog dialog, DialogAction which) {
        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelMiscLinks)
                .setSection(R.string.NRJClickChapterFavoriteRemove)
                .setSubsection("home")
                .sendGesture(radio.getName());
        if (!Settings2.getInstance(getActivity()).toggleFavorite(radio)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LISTENER", radio);
            getActivity().startActivityForResult(intent, 32545);
        }
    }

    /**
     * Seeks on release. The phone listening page's seek toolbar (MediaListAdapter) uses it too.
     */
    public static void setupSeekBar(SeekBar seekBar, TextView elapsedTimeTextView, TextView remainingTimeTextView) {
        // Both labels start at 00:00 until the first onProgress tick reaches showProgress.
        elapsedTimeTextView.setText(String.format("%02d:%02d", 0, 0));
        remainingTimeTextView.setText(String.format("%02d:%02d", 0, 0));

        // Only the end of a drag matters: nothing is sent while the thumb moves, and the final
        // position goes to the controller in the same units showProgress uses for the bar maximum.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlaybackController.getInstance().seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Applies a new main colour. Phones paint the header directly. Tablets tint the left play
     * layout and the overlay, then on API 21 and above reveal the colour in a circle, posted so
     * measured sizes are ready; older versions set it directly.
     */
    @SuppressLint("NewApi")
    public void setMainColor(final int color) {
        if (getActivity() != null && !isDetached()) {
            if (!isTablet) {
                top.setBackgroundColor(color);
            } else {
                playPauseControlLayoutLeft.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                overlay.setBackgroundColor(color);

                if (Build.VERSION.SDK_INT >= 21) {
                    if (topReveal != null && getActivity() != null && !isDetached()) {
                        topReveal.post(() -> revealTopColor(color));
                    } else {
                        if (topReveal != null) {
                            topReveal.setBackgroundColor(color);
                        }
                        if (topBackground != null) {
                            topBackground.setBackgroundColor(color);
                        }
                    }
                } else {
                    if (topReveal != null) {
                        topReveal.setBackgroundColor(color);
                    }
                    if (topBackground != null) {
                        topBackground.setBackgroundColor(color);
                    }
                }
            }
        }
    }

    /**
     * Grows a circle from the centre of topReveal, radius 0 to the view width, after a 500 ms
     * delay and over 500 ms. The colour goes on topReveal at the start; at the end it moves to
     * topBackground and topReveal turns transparent. For an 800 by 200 view, the centre is (400,
     * 100) and the radius runs from 0 to 800.
     */
    void revealTopColor(final int color) {
        if (topReveal != null && getActivity() != null && !isDetached()) {
            Animator a = ViewAnimationUtils.createCircularReveal(topReveal, topReveal.getMeasuredWidth() / 2, topReveal.getMeasuredHeight() / 2, 0, topReveal.getMeasuredWidth());

            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (topReveal != null) {
                        topReveal.setBackgroundColor(color);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (topBackground != null) {
                        topBackground.setBackgroundColor(color);
                    }
                    if (topReveal != null) {
                        topReveal.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });

            a.setStartDelay(500);
            a.setDuration(500);
            a.start();
        }
    }

    /**
     * Shared by the three header reveal methods: a non-null value means a reveal is running, and
     * new requests are dropped until its end listener clears it.
     */
    private Animator revealAnimator;
    /**
     * Each play-layout animator is non-null only while it runs; a show or hide request during its
     * own run is ignored.
     */
    private ValueAnimator showPlayAnimator;
    private ValueAnimator hidePlayAnimator;

    /**
     * Long press on the listening radio button. Premium radios, podcasts and media without a radio
     * are consumed with no action; a mixtape uses its radio. A favourite gets a removal dialog and
     * returns false. Any other radio is added at once, with the star updated from the stored
     * state, and returns true.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        final Media media = PlaybackController.getInstance().getMedia();
        if (media instanceof WebRadios && ((WebRadios) media).isPremium()) {
            handled = true;
        } else if (media instanceof PodcastEpisode) {
            handled = true;
        } else {
            WebRadios radio = null;
            if (media instanceof WebRadios) {
                radio = (WebRadios) media;
            } else if (media instanceof Mixtape) {
                radio = BaseApplication.getWebRadio(((Mixtape) media).getRadioId());
            }
            if (radio == null) {
                handled = true;
            } else {
                if (Settings2.getInstance(getActivity()).isFavorite(radio)) {
                    final WebRadios finalRadio = radio;
                    MaterialDialog.Builder confirm = new MaterialDialog.Builder(getActivity());
                    confirm.title(R.string.confirm_remove_fav_title)
                            .content(this.getString(R.string.confirm_remove_fav, radio.getName()))
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive((dialog, which) -> onRemoveListenerFavorite(finalRadio, dialog, which));
                    try {
                        confirm.show();
                    } catch (Exception e) {

                    }
                } else {
                    StatsTracker.create()
                            .setLevel2(R.integer.NRJLevelMiscLinks)
                            .setSection(R.string.NRJClickChapterFavoriteAdd)
                            .setSubsection("home")
                            .sendGesture(radio.getName());
                    Settings2.getInstance(getActivity()).toggleFavorite(radio);
                    listeningFavoriteImageView.setVisibility(Settings2.getInstance(getActivity()).isFavorite(radio) ? View.VISIBLE : View.GONE);
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Confirmed removal from the long press: sends the stat, toggles the favourite off and
     * refreshes the star icon from the stored state.
     */
    void onRemoveListenerFavorite(Media media, MaterialDialog dialog, DialogAction which) {
        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelMiscLinks)
                .setSection(R.string.NRJClickChapterFavoriteRemove)
                .setSubsection("home")
                .sendGesture(((WebRadios) media).getName());
        Settings2.getInstance(getActivity()).toggleFavorite((WebRadios) media);
        listeningFavoriteImageView.setVisibility(Settings2.getInstance(getActivity()).isFavorite((WebRadios) media) ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on each playback tick while the view exists. Tablets update the seek bar and labels.
     * For a mixtape, the progress in milliseconds divided by 1000 picks the current track. A track
     * change updates the tablet panel from the track's local cover file, or on phones reveals the
     * header in the mixtape radio's colour.
     */
    @Override
    public void onProgress(int progress) {
        if (isTablet) {
            showProgress(seekBar, elapsedTimeTextView, remainingTimeTextView, progress);
        }
        final Media currentMedia = PlaybackController.getInstance().getMedia();

        if (currentMedia instanceof Mixtape) {
            MixtapeSong song = ((Mixtape) currentMedia).getCurrentSong(progress / 1000);
            WebRadios radio = BaseApplication.getWebRadio(((Mixtape) currentMedia).getRadioId());
            // equals decides whether the track changed, so repeated ticks within the same track do
            // no work.
            if (currentSong == null || !currentSong.equals(song)) {
                currentSong = song;
                if (isTablet) {
                    Uri uri = Uri.fromFile(new File(currentSong.getCover()));
                    PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(uri).into(jacket);
                    if (radio != null) {
                        PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(((Mixtape) currentMedia).getPicture()).into(listeningRadioLogo);
                    }
                    listeningFirstTitle.setText(song.getTitle());
                    listeningFirstArtist.setText(song.getArtist());
                } else {
                    // Below API 21 there is no circular reveal, so the header is set to the
                    // primary colour and the cover loads at once.
                    if (Build.VERSION.SDK_INT >= 21) {
                        reveal.post(() -> revealWebRadioCover(radio));
                    } else {
                        if (!isDetached() && getActivity() != null) {
                            top.setBackgroundColor(BaseApplication.getPrimaryColor());
                            reveal.setVisibility(View.VISIBLE);
                            reveal.setBackgroundColor(BaseApplication.getPrimaryColor());

                            loadCoverImage(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the progress of the media with a length on a seek bar and its time labels, on the
     * tablet home and the phone listening page (MediaListAdapter).
     */
    public static void showProgress(SeekBar seekBar, TextView elapsedTimeTextView, TextView remainingTimeTextView, int progress) {
        // The bar maximum is the media duration, so progress and seek positions share its
        // millisecond scale. Remaining and elapsed times drop the hours field when it is zero. For
        // example, with a duration of 3,725,000 and progress of 125,000, remaining is 3,600,000,
        // shown as -01:00:00, and elapsed is 02:05.
        int totalDuration = PlaybackController.getInstance().getDuration();
        seekBar.setMax(totalDuration);

        int remaining = totalDuration - progress;
        long remainingMilliseconds = remaining;
        long remainingHours = TimeUnit.MILLISECONDS.toHours(remainingMilliseconds);
        // Minutes and seconds are what is left after taking out whole hours and whole minutes;
        // 125,000 ms gives 2 minutes and 125 - 120 = 5 seconds.
        long remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingMilliseconds));
        long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingMilliseconds));
        if (remainingHours != 0) {
            remainingTimeTextView.setText(String.format(Locale.getDefault(), "-%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds));
        } else {
            remainingTimeTextView.setText(String.format(Locale.getDefault(), "-%02d:%02d", remainingMinutes, remainingSeconds));
        }

        long progressMilliseconds = progress;
        long progressHours = TimeUnit.MILLISECONDS.toHours(progressMilliseconds);
        long progressMinutes = TimeUnit.MILLISECONDS.toMinutes(progressMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(progressMilliseconds));
        long progressSeconds = TimeUnit.MILLISECONDS.toSeconds(progressMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progressMilliseconds));
        if (progressHours != 0) {
            elapsedTimeTextView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", progressHours, progressMinutes, progressSeconds));
        } else {
            elapsedTimeTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", progressMinutes, progressSeconds));
        }
        // While the user drags the thumb (the bar is pressed), playback ticks do not move it. The
        // seek is sent only when the drag ends.
        if (!seekBar.isPressed()) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * Grows the overlay from the bottom middle in the radio's colour, radius 0 to the view width,
     * over 500 ms. At the end it paints the header, loads the mixtape cover and frees
     * revealAnimator. A null radio leaves both colours unchanged.
     */
    void revealWebRadioCover(final WebRadios radio) {
        if (revealAnimator == null) {
            Logger.logInfo("REVEAL", "reveal");
            revealAnimator = ViewAnimationUtils.createCircularReveal(reveal, reveal.getWidth() / 2, reveal.getHeight(), 0, reveal.getWidth());
            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    reveal.setVisibility(View.VISIBLE);
                    if (radio != null) {
                        reveal.setBackgroundColor(radio.getColor());
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (radio != null) {
                        top.setBackgroundColor(radio.getColor());
                    }
                    loadCoverImage(null);
                    revealAnimator = null;
                }
            });
            revealAnimator.setStartDelay(0);
            revealAnimator.setDuration(500);
            revealAnimator.start();
        }
    }

    /**
     * Phones only: sets the live card's alpha from the pager scroll so the card is fully visible
     * only on page 1. The page index is scrollX divided by the screen width. While scrolling, the
     * percentage p = 100 * scrollX / width, in integer math, gives alpha p / 100 on page 0 and
     * (200 - p) / 100 on page 1, in either direction.
     */
    @Subscribe
    public void onHomePagerEvent(HomePagerEvent homePagerEvent) {
        if (!isTablet) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            int currentPage = homePagerEvent.getScrollX() / width;
            if (homePagerEvent.getState() == PageStripViewPager.ScrollState.IDLE) {
                if (currentPage == 1) {
                    liveCardView.setAlpha(1f);
                } else {
                    liveCardView.setAlpha(0f);
                }
            } else {
                if (homePagerEvent.getState() == PageStripViewPager.ScrollState.GOING_LEFT) {
                    if (currentPage == 0) {
                        // Example: width 1080 and scrollX 810 give p = 75, so alpha is 0.75;
                        // scrollX 1350 is on page 1 with p = 125, so alpha is (200 - 125) / 100 =
                        // 0.75.
                        float invertAlpha = 100 - (100 * homePagerEvent.getScrollX() / width);
                        liveCardView.setAlpha((100 - invertAlpha) / 100);
                    } else if (currentPage == 1) {
                        float invertAlpha = 100 - ((100 * homePagerEvent.getScrollX() / width) - 100);
                        liveCardView.setAlpha(invertAlpha / 100);
                    }
                } else if (homePagerEvent.getState() == PageStripViewPager.ScrollState.GOING_RIGHT) {
                    if (currentPage == 0) {
                        float alpha = 100 * homePagerEvent.getScrollX() / width;
                        liveCardView.setAlpha(alpha / 100);
                    } else if (currentPage == 1) {
                        float alpha = (100 * homePagerEvent.getScrollX() / width) - 100;
                        liveCardView.setAlpha((100 - alpha) / 100);
                    }
                }
            }
            // The card takes clicks only at full opacity, so a half-faded card cannot open the
            // video.
            liveCardView.setClickable(liveCardView.getAlpha() == 1);
        }
    }

    /**
     * Runs on a media change. Tablets reset the claim, the cast button, the seek controls and the
     * menu button for the media type. Radios get an HD logo when HD is on and an HD logo exists,
     * plus the geo claim when geo is on and non-empty. Controls are then rebuilt, and previous and
     * next are hidden for mixtapes and episodes. Phones only refresh the claim. Both post the
     * pager event.
     */
    void updateTabletView() {
        if (isTablet) {
            this.claim.setText("");
            Media currentMedia = PlaybackController.getInstance().getMedia();
            if (currentMedia instanceof WebRadios) {
                chromecastMediaRouteButton.setVisibility(View.VISIBLE);
                seekBarControls.setVisibility(View.GONE);
                updateMenuButton(currentMedia);

                WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();
                String logoUrl = BaseApplication.buildUrl(PlaybackController.getInstance().isHD() && radio.getLogoHD().length() > 0 ? radio.getLogoHD() : radio.getLogo());
                PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(logoUrl).into(listeningRadioLogo);
                if (PlaybackController.getInstance().isGeo() && ((WebRadios) currentMedia).getGeoClaim() != null && ((WebRadios) currentMedia).getGeoClaim().length() > 0) {
                    this.setClaimText(((WebRadios) currentMedia).getGeoClaim());
                } else {
                    this.setClaimText(((WebRadios) currentMedia).getClaim());
                }
                // A radio colour of -1 means none, so the resource primary colour is used instead.
                if (((WebRadios) currentMedia).getColor() != -1) {
                    claim.setTextColor(((WebRadios) currentMedia).getColor());
                } else {
                    claim.setTextColor(BaseApplication.getPrimaryColorFromResources());
                }
            } else if (currentMedia instanceof Mixtape) {
                chromecastMediaRouteButton.setVisibility(View.INVISIBLE);
            } else {
                chromecastMediaRouteButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
                seekBarControls.setVisibility(View.VISIBLE);
            }
            updatePlayerControls();
            if (currentMedia instanceof Mixtape || currentMedia instanceof PodcastEpisode) {
                previous.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
            } else {
                previous.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
            }
        } else {
            updateClaim();
        }
        postHomePagerEvent();
    }

    /**
     * Clears the claim and, for a radio only, sets it to the geo claim when geo is on and that
     * claim is non-empty, otherwise to the normal claim. The colour comes from the radio, or from
     * resources when the radio colour is -1.
     */
    private void updateClaim() {
        Media currentMedia = PlaybackController.getInstance().getMedia();
        claim.setText("");
        if (currentMedia != null && currentMedia instanceof WebRadios) {
            Logger.logInfo("", "CLAIM " + ((WebRadios) currentMedia).getClaim());
            if (PlaybackController.getInstance().isGeo() && ((WebRadios) currentMedia).getGeoClaim() != null && ((WebRadios) currentMedia).getGeoClaim().length() > 0) {
                this.setClaimText(((WebRadios) currentMedia).getGeoClaim());
            } else {
                this.setClaimText(((WebRadios) currentMedia).getClaim());
            }
            if (((WebRadios) currentMedia).getColor() != -1) {
                claim.setTextColor(((WebRadios) currentMedia).getColor());
            } else {
                claim.setTextColor(BaseApplication.getPrimaryColorFromResources());
            }
        }
    }

    /**
     * Each full stop gets a line break after it: "Hits. Live." becomes "Hits.\n Live.\n".
     */
    private void setClaimText(String mediaClaim) {
        this.claim.setText(mediaClaim.replace(".", ".\n"));
    }

    private void togglePlayLayout(boolean animate) {
        // Only the paused and stopped states show the play layout. Every other state hides it.
        if (PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_PAUSED || PlaybackController.getInstance().getState() == PlaybackStateCompat.STATE_STOPPED) {
            this.showPlayLayout(animate);
        } else {
            this.hidePlayLayout(animate);
        }
    }

    private void updateActivityIndicator() {
        // The indicator view is optional, so layouts without one skip this entirely.
        if (this.activityIndicator != null) {
            int state = PlaybackController.getInstance().getState();
            Logger.logWarning("INDICATOR", "" + state);
            // The playing, stopped and paused states fade the activity indicator out. Any other
            // state fades it back in.
            if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_PAUSED) {
                activityIndicator.animate()
                        .alpha(0)
                        .setDuration(500)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                activityIndicator.setVisibility(View.GONE);
                            }
                        })
                        .start();
            } else {
                activityIndicator.animate()
                        .alpha(1)
                        .setDuration(500)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                activityIndicator.setVisibility(View.VISIBLE);
                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Moves the tablet play layout into view. A value runs from 0 to 30 dp and is applied by
     * applyPlayLayoutProgress; with animate false the duration is 0, so the end state is applied
     * at once. At the end the listening and seek controls leave the layout.
     */
    private void showPlayLayout(boolean animate) {
        Logger.logInfo("ANIM", "showPlayLayout");
        if (showPlayAnimator == null) {
            showPlayAnimator = ValueAnimator.ofFloat(0, 30);
            showPlayAnimator.setDuration(animate ? 500L : 0L);
            showPlayAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            showPlayAnimator.addUpdateListener(this::applyPlayLayoutProgress);
            showPlayAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (playPauseControlLayoutLeft != null) {
                        playPauseControlLayoutLeft.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listeningControls != null) {
                        listeningControls.setVisibility(View.GONE);
                        seekBarControls.setVisibility(View.GONE);
                    }
                    showPlayAnimator = null;
                }
            });
            showPlayAnimator.start();
        }
    }

    /**
     * Maps the animated value v, 0 to 30 dp, onto the tablet views. The jacket margins become v
     * times density in pixels, the overlay alpha is v / 30 * 0.6, and the play layout alpha is v /
     * 30. The listening, seek and radio like controls get 1 - v / 30 and leave the layout when
     * that reaches 0. Example: v = 15 at density 2 gives 30 px margins, overlay alpha 0.3 and
     * control alpha 0.5.
     */
    void applyPlayLayoutProgress(ValueAnimator animation) {
        if (getActivity() != null && !isDetached()) {
            Float value = (Float) animation.getAnimatedValue();

            float dips = value * getResources().getDisplayMetrics().density;

            if (jacketLayout != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) jacketLayout.getLayoutParams();
                lp.setMargins((int) dips, (int) dips, (int) dips, (int) dips);
                jacketLayout.requestLayout();

                overlay.setAlpha(((value / 30f) * 0.6f));

                if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
                    likeLayout.setAlpha(1 - (value / 30f));
                    like.setAlpha(1 - (value / 30f));
                    dislike.setAlpha(1 - (value / 30f));
                    if ((1 - (value / 30f)) == 0) {
                        likeLayout.setVisibility(View.GONE);
                        like.setVisibility(View.GONE);
                        dislike.setVisibility(View.GONE);
                    } else {
                        likeLayout.setVisibility(View.VISIBLE);
                        like.setVisibility(View.VISIBLE);
                        dislike.setVisibility(View.VISIBLE);
                    }
                } else {
                    likeLayout.setVisibility(View.GONE);
                }

                playPauseControlLayoutLeft.setAlpha(value / 30f);
                listeningControls.setAlpha(1 - (value / 30f));
                seekBarControls.setAlpha(1 - (value / 30f));
            }
        }
    }

    /**
     * Reverse of showPlayLayout, with the value running from 30 down to 0 using the same mapping.
     * The listening and seek controls become visible as it starts, and the left play layout leaves
     * the layout when it ends.
     */
    private void hidePlayLayout(boolean animate) {
        Logger.logInfo("ANIM", "hidePlayLayout");
        if (hidePlayAnimator == null) {
            hidePlayAnimator = ValueAnimator.ofFloat(30, 0);
            hidePlayAnimator.setDuration(animate ? 500L : 0L);
            hidePlayAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            hidePlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (getActivity() != null && !isDetached()) {
                        Float value = (Float) animation.getAnimatedValue();
                        float dips = value * getResources().getDisplayMetrics().density;
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) jacketLayout.getLayoutParams();
                        lp.setMargins((int) dips, (int) dips, (int) dips, (int) dips);
                        jacketLayout.requestLayout();

                        overlay.setAlpha(((value / 30f) * 0.6f));
                        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
                            likeLayout.setAlpha(1 - (value / 30f));
                            like.setAlpha(1 - (value / 30f));
                            dislike.setAlpha(1 - (value / 30f));
                            if ((1 - (value / 30f)) == 0) {
                                likeLayout.setVisibility(View.GONE);
                                like.setVisibility(View.GONE);
                                dislike.setVisibility(View.GONE);
                            } else {
                                likeLayout.setVisibility(View.VISIBLE);
                                like.setVisibility(View.VISIBLE);
                                dislike.setVisibility(View.VISIBLE);
                            }
                        } else {
                            likeLayout.setVisibility(View.GONE);
                        }

                        playPauseControlLayoutLeft.setAlpha(value / 30f);
                        listeningControls.setAlpha(1 - (value / 30f));
                        seekBarControls.setAlpha(1 - (value / 30f));
                    }
                }
            });
            hidePlayAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listeningControls != null) {
                        listeningControls.setVisibility(View.VISIBLE);
                        seekBarControls.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (playPauseControlLayoutLeft != null) {
                        playPauseControlLayoutLeft.setVisibility(View.GONE);
                    }
                    hidePlayAnimator = null;
                }
            });
            hidePlayAnimator.start();
        }
    }

    /**
     * Shows the banner from the provider chosen for the banner type and starts its rotation; with
     * no provider, the banner area stays as laid out.
     */
    private void loadBanner() {
        adController = AdRepartition.getInstance().getProvider(AdRepartition.TYPE_BANNER);
        if (adController != null) {
            adController.init(getActivity());
            adController.setHost(new AdProvider.AdHost() {
            });
            adController.display(this.banner);
            scheduleBannerRotation();
        }
    }

    /**
     * Rotation cycle: scheduleBannerRotation slides in when priority is non-zero, stays for
     * priority seconds, then startBannerRotation slides out when delay is non-zero and stays
     * hidden for delay seconds. With priority 30 and delay 10, the banner shows 30 s, hides 10 s
     * and repeats; a zero ends the cycle at that step.
     */
    void startBannerRotation() {
        if (adController.getDelay() != 0) {
            this.banner.post(this::slideBannerOut);
        }
    }

    /**
     * Moves the banner down by its own height over 500 ms, then waits delay seconds before the
     * next slide-in check.
     */
    void slideBannerOut() {
        this.banner.animate().translationY(banner.getHeight()).setDuration(500)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        banner.postDelayed(() -> scheduleBannerRotation(), adController.getDelay() * 1000);
                    }
                }).start();
    }

    void scheduleBannerRotation() {
        if (adController.getPriority() != 0) {
            this.banner.post(this::slideBannerIn);
        }
    }

    /**
     * Brings the banner back to its resting position over 500 ms, then waits priority seconds
     * before the next slide-out check.
     */
    void slideBannerIn() {
        this.banner.animate().translationY(0).setDuration(500)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        banner.postDelayed(() -> startBannerRotation(), adController.getPriority() * 1000);
                    }
                }).start();
    }

    /**
     * Shows the tips once: the home tip is marked seen before anything is drawn. A full-screen
     * black bitmap has a circle cleared at the top-right corner, centred at the screen width and
     * the status bar height, with the action bar height as its radius. When tips are off or
     * already seen, the overlay background is removed instead.
     */
    private void showTipsOverlay() {
        if (Settings2.getInstance(getActivity()).isTips() && !Settings2.getInstance(getActivity()).isHomeTip()) {
            Settings2.getInstance(getActivity()).markHomeTipSeen();
            if (tipsOverlay != null) {
                this.tipsOverlay.setOnTouchListener(this::onTipsTouch);
                this.tipsOverlay.setVisibility(View.VISIBLE);

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                Bitmap blackBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
                blackBitmap.eraseColor(Color.BLACK);
                Bitmap holeBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);

                Canvas tempCanvas = new Canvas(holeBitmap);
                Paint paint = new Paint();

                tempCanvas.drawBitmap(blackBitmap, 0, 0, paint);

                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                float centerInX = metrics.widthPixels;
                float centerInY = getStatusBarHeight();
                float holeRadius = actionBar.getHeight();

                // On API 19 and above the radius loses the status bar height, while older versions
                // move the centre up by it; with a 168 px action bar and 72 px status bar, API 19
                // and above gives a radius of 96 centred at y 72.
                if (Build.VERSION.SDK_INT >= 19) {
                    holeRadius -= getStatusBarHeight();
                } else {
                    centerInY -= getStatusBarHeight();
                }

                tempCanvas.drawCircle(centerInX, centerInY, holeRadius, paint);
                final float finalHoleRadius = holeRadius;
                final float finalCenterInY = centerInY;
                // Posted so tipsTextView has a measured width when it is placed; the hole bitmap
                // is attached in the same step.
                tipsTextView.post(() -> positionTipsText(centerInX, finalHoleRadius, finalCenterInY, holeBitmap));
            }
        } else {
            tipsOverlayBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Consumes every touch on the overlay, so nothing beneath it responds. Only the first touch
     * starts the hide.
     */
    boolean onTipsTouch(View v, MotionEvent event) {
        if (tipsPending) {
            hideTipsOverlay();
        }
        tipsPending = false;
        return true;
    }

    /**
     * Places the text at 135 degrees from the hole centre, down and to the left, at the hole
     * radius plus 10 dp, with the text's right edge on that point. Example: a 1080 px screen,
     * radius 96 and density 3 give an offset of 126 * 0.707 ≈ 89, so x = 1080 - 89 - text width
     * and y = centre y + 89.
     */
    void positionTipsText(float centerInX, float holeRadius, float centerInY, Bitmap holeBitmap) {
        if (getActivity() != null && !isDetached()) {
            float dips_10 = 10 * getResources().getDisplayMetrics().density;

            float textX = (float) (centerInX + ((holeRadius + dips_10) * Math.cos(Math.toRadians(135))) - tipsTextView.getMeasuredWidth());
            float textY = (float) (centerInY + ((dips_10 + holeRadius) * Math.sin(Math.toRadians(135))));

            tipsTextView.setX(textX);
            tipsTextView.setY(textY);
            tipsOverlayBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), holeBitmap));
        }
    }

    /**
     * API 21 and above shrinks the overlay background in a circle from the top-right corner,
     * radius from the view height to 0, over 250 ms; older versions fade the overlay's alpha to 0,
     * and a ViewPropertyAnimator starts on its own. Either way the overlay leaves the layout at
     * the end.
     */
    private void hideTipsOverlay() {
        if (Build.VERSION.SDK_INT >= 21) {
            Animator unreveal = ViewAnimationUtils.createCircularReveal(
                    tipsOverlayBackground,
                    tipsOverlayBackground.getWidth(),
                    0,
                    tipsOverlayBackground.getHeight(),
                    0);
            unreveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    (tipsOverlay).setVisibility(View.GONE);
                }
            });
            unreveal.setStartDelay(0);
            unreveal.setDuration(250);
            unreveal.setInterpolator(new AccelerateInterpolator());
            unreveal.start();
        } else {
            tipsOverlay.animate()
                    .setDuration(250)
                    .setInterpolator(new AccelerateInterpolator())
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tipsOverlay.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Looks up the platform status_bar_height dimension and returns 0 when it does not exist.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Binds the adapter and tabs and reports scroll changes on the bus. Scroll events go out only
     * while the pager is moving, and one more is sent when it settles. Selecting a page records
     * the matching screen stat and audience category; page 0 also reloads moods.
     */
    private void setupPager() {
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        // Up to three pages on each side of the current one stay attached instead of being
        // destroyed while swiping.
        pager.setOffscreenPageLimit(3);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    BaseApplication.getBus().post(new HomePagerEvent(pager.getState(), pager.getScrollX()));
                }
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                switch (position) {
                    case 0: {
                        StatsTracker builder = StatsTracker.create().setLevel2(R.integer.NRJLevelHome).setScreenNameResource(R.string.NRJPageHighlights);
                        if (BaseApplication.getGenreId() != null && BaseApplication.getGenreId().length() > 0) {
                            builder.setCustomLabel(BaseApplication.getGenreName());
                        }
                        builder.sendScreen();
                        loadMoods();
                        AudienceTracker.getInstance().setMusicCategory("Suggestions");
                        break;
                    }
                    case 1: {
                        StatsTracker builder = StatsTracker.create().setLevel2(R.integer.NRJLevelHome).setScreenNameResource(R.string.NRJPagePlayer);
                        Media currentMedia = PlaybackController.getInstance().getMedia();
                        if (currentMedia instanceof WebRadios) {
                            builder.addCustomVar(1, ((WebRadios) currentMedia).getName());
                        } else if (currentMedia instanceof PodcastEpisode) {
                            builder.addCustomVar(1, ((PodcastEpisode) currentMedia).getPodcast().getTitle());
                        } else if (currentMedia instanceof Mixtape) {
                            builder.addCustomVar(1, ((Mixtape) currentMedia).getTitle());
                        }
                        if (BaseApplication.getCurrentRadio() != null) {
                            builder.setCustomLabel(BaseApplication.getCurrentRadio().getName());
                        }
                        builder.sendScreen();
                        AudienceTracker.getInstance().setMusicCategory("A l'écoute");
                        break;
                    }
                    case 2: {
                        StatsTracker.create().setLevel2(R.integer.NRJLevelHome).setScreenNameResource(R.string.NRJPageFavorite).sendScreen();
                        AudienceTracker.getInstance().setMusicCategory("Favoris");
                        break;
                    }
                }
                // Selection reports an IDLE state even mid-settle, so the live card snaps to its
                // resting alpha for the new page.
                BaseApplication.getBus().post(new HomePagerEvent(PageStripViewPager.ScrollState.IDLE, pager.getScrollX()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    BaseApplication.getBus().post(new HomePagerEvent(pager.getState(), pager.getScrollX()));
                }
            }
        });
        // Posted so the pager has an adapter and layout before the page is changed.
        pager.post(this::restorePagerPosition);
        tabs.setViewPager(pager);
    }

    /**
     * Tablets restore the saved page when it is within the adapter count; phones, or an
     * out-of-range page, land on page 1. Example: a tablet with page 2 and a count of 3 opens on
     * 2, while a phone opens on 1.
     */
    void restorePagerPosition() {
        if (!isDetached() && (pager != null || getChildFragmentManager() == null)) {
            if (isTablet && pagerAdapter.getCount() > pagerPosition) {
                pager.setCurrentItem(pagerPosition);
            } else {
                pager.setCurrentItem(1);
            }
        }
    }

    /**
     * Tablets refill the listening panel from the service's playlist for a radio, or from the
     * episode or mixtape data, and the cast button is hidden for mixtapes. Phones use the given
     * playlist for a radio and reveal a new header cover only when its cover path differs from
     * currentCoverUrl; episodes and mixtapes reveal the default cover.
     */
    private void updateFromPlaylist(Playlist playlist) {
        if (isTablet) {
            Media currentMedia = PlaybackController.getInstance().getMedia();
            if (currentMedia instanceof WebRadios) {
                this.chromecastMediaRouteButton.setVisibility(View.VISIBLE);
                CastManager.getInstance().addRouteButton(this.chromecastMediaRouteButton);
                WebRadios radio = (WebRadios) currentMedia;
                Playlist radioPlaylist = MetadatasService.getPlaylist(radio.getRadioId());
                listeningFavoriteImageView.setVisibility(Settings2.getInstance(getActivity()).isFavorite(radio) ? View.VISIBLE : View.GONE);

                String logoUrl = BaseApplication.buildUrl(PlaybackController.getInstance().isHD() && radio.getLogoHD().length() > 0 ? radio.getLogoHD() : radio.getLogo());
                PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(logoUrl).into(listeningRadioLogo);
                if (radioPlaylist.getMetadatas() != null && radioPlaylist.getMetadatas().size() > 0) {
                    // Comparing before loading keeps metadata refreshes for the same track from
                    // reloading the same picture.
                    if (!currentCoverUrl.equals(radioPlaylist.getCurrentMetadata().getCoverImage())) {
                        currentCoverUrl = radioPlaylist.getCurrentMetadata().getCoverImage();
                        String coverUrl = BaseApplication.getPicsUrl(currentCoverUrl);
                        if (coverUrl != null && coverUrl.length() > 0) {
                            PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(coverUrl).into(jacket);
                        }
                    }
                    listeningFirstTitle.setText(radioPlaylist.getCurrentMetadata().getTitle());
                    listeningFirstArtist.setVisibility(View.VISIBLE);
                    listeningFirstArtist.setText(radioPlaylist.getCurrentMetadata().getArtistName());
                }
            } else if (currentMedia instanceof PodcastEpisode) {
                this.chromecastMediaRouteButton.setVisibility(View.VISIBLE);
                CastManager.getInstance().addRouteButton(this.chromecastMediaRouteButton);
                PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(((PodcastEpisode) currentMedia).getPodcast().getPicture()).into(jacket);
                listeningRadioLogo.setImageResource(R.drawable.ic_logo_podcast);
                listeningFirstTitle.setText(((PodcastEpisode) currentMedia).getTitle());
                listeningFirstArtist.setVisibility(View.VISIBLE);
                listeningFirstArtist.setText(((PodcastEpisode) currentMedia).getPodcast().getTitle());
            } else if (currentMedia instanceof Mixtape) {
                this.chromecastMediaRouteButton.setVisibility(View.INVISIBLE);
                PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(((Mixtape) currentMedia).getPicture()).into(jacket);

                PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(((Mixtape) currentMedia).getPicture()).into(listeningRadioLogo);
                listeningFirstTitle.setText(((Mixtape) currentMedia).getTitle());
                listeningFirstArtist.setVisibility(View.GONE);
            }
        } else {
            if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
                WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();
                if (radio != null && radio.isPremium() && radio.getGeoId() != -1) {
                    radio.getGeoId();
                } else {
                    radio.getRadioId();
                }
                if (radio != null && playlist.getCurrentMetadata() != null && currentCoverUrl != null && playlist.getCurrentMetadata().getCoverImage() != null && !currentCoverUrl.equals(playlist.getCurrentMetadata().getCoverImage())) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        reveal.post(() -> revealPlaylistCover(playlist));
                    } else {
                        if (!isDetached() && getActivity() != null) {
                            top.setBackgroundColor(BaseApplication.getPrimaryColor());
                            reveal.setVisibility(View.VISIBLE);
                            reveal.setBackgroundColor(BaseApplication.getPrimaryColor());

                            loadCoverImage(playlist);
                        }
                    }
                }
            } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode || PlaybackController.getInstance().getMedia() instanceof Mixtape) {
                if (Build.VERSION.SDK_INT >= 21) {
                    reveal.post(this::revealDefaultCover);
                } else {
                    loadCoverImage(null);
                }
            }
        }
    }

    /**
     * Grows the overlay in the primary colour from the bottom middle over 500 ms, then paints the
     * header and loads the radio cover through jacketTarget. Skipped while another reveal runs or
     * the fragment is detached.
     */
    void revealPlaylistCover(final Playlist playlist) {
        if (revealAnimator == null && !isDetached() && reveal != null && getActivity() != null) {
            revealAnimator = ViewAnimationUtils.createCircularReveal(
                    reveal,
                    reveal.getWidth() / 2,
                    reveal.getHeight(),
                    0,
                    reveal.getWidth()
            );

            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    reveal.setVisibility(View.VISIBLE);
                    reveal.setBackgroundColor(BaseApplication.getPrimaryColor());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    top.setBackgroundColor(BaseApplication.getPrimaryColor());

                    loadCoverImage(playlist);
                    revealAnimator = null;
                }
            });
            revealAnimator.setStartDelay(0);
            revealAnimator.setDuration(500);
            revealAnimator.start();
        }
    }

    /**
     * Same reveal as revealPlaylistCover in the primary colour, ending with the cover of an
     * episode or mixtape.
     */
    void revealDefaultCover() {
        if (revealAnimator == null) {
            Logger.logInfo("REVEAL", "reveal");
            revealAnimator = ViewAnimationUtils.createCircularReveal(
                    reveal,
                    reveal.getWidth() / 2,
                    reveal.getHeight(),
                    0,
                    reveal.getWidth()
            );

            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    reveal.setVisibility(View.VISIBLE);
                    reveal.setBackgroundColor(BaseApplication.getPrimaryColor());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    top.setBackgroundColor(BaseApplication.getPrimaryColor());

                    loadCoverImage(null);
                    revealAnimator = null;
                }
            });
            revealAnimator.setStartDelay(0);
            revealAnimator.setDuration(500);
            revealAnimator.start();
        }
    }

    /**
     * Loads the header cover into jacketTarget. For a radio it reads the current track from the
     * service's playlist and loads only when the cover path changed, saving the new path first.
     * For an episode it loads the podcast picture, and for a mixtape the current track's local
     * cover file once a track is known.
     */
    private void loadCoverImage(Playlist playlist) {
        Logger.logInfo("REVEAL", "revealCover");
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            Playlist currentPlaylist = MetadatasService.getPlaylist(((WebRadios) PlaybackController.getInstance().getMedia()).getRadioId());
            if (currentPlaylist.getMetadatas().size() > 0) {
                if (!currentCoverUrl.equals(currentPlaylist.getCurrentMetadata().getCoverImage())) {
                    currentCoverUrl = currentPlaylist.getCurrentMetadata().getCoverImage();
                    String coverUrl = BaseApplication.getPicsUrl(currentCoverUrl);
                    if (coverUrl != null && coverUrl.length() > 0) {
                        PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(coverUrl).into(jacketTarget);
                    }
                }
            }
        } else {
            if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {
                PodcastEpisode episode = (PodcastEpisode) PlaybackController.getInstance().getMedia();
                PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(episode.getPodcast().getPicture()).into(jacketTarget);
            } else if (PlaybackController.getInstance().getMedia() instanceof Mixtape && currentSong != null) {
                Uri uri = Uri.fromFile(new File(currentSong.getCover()));
                PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(uri).into(jacketTarget);
            }
        }
    }

    /**
     * Hands the work to the UI thread; it is skipped once the fragment has no activity.
     */
    @Subscribe
    public void onPlaylistChangedEvent(final PlaylistChangedEvent event) {
        Logger.logInfo("METADATA", " onPlaylistChangedEvent HomeFragment");
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updatePlaylistUi(event));
        }
    }

    /**
     * Phones refresh the header cover from the event's playlist for a radio. Tablets re-read the
     * radio's playlist, refresh the star, load a cover only when its path changed, and update the
     * title, artist and like buttons when a current track exists.
     */
    void updatePlaylistUi(PlaylistChangedEvent event) {
        if (!isTablet) {
            if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
                updateFromPlaylist(event.getPlaylist());
            }
        } else {
            Media currentMedia = PlaybackController.getInstance().getMedia();
            if (currentMedia instanceof WebRadios) {
                WebRadios radio = (WebRadios) currentMedia;
                Playlist playlist = MetadatasService.getPlaylist(radio.getRadioId());
                listeningFavoriteImageView.setVisibility(Settings2.getInstance(getActivity()).isFavorite(radio) ? View.VISIBLE : View.GONE);
                if (playlist.getCurrentMetadata() != null) {
                    if (playlist.getCurrentMetadata().getCoverImage() != null
                            && currentCoverUrl != null
                            && !currentCoverUrl.equals(playlist.getCurrentMetadata().getCoverImage())) {
                        currentCoverUrl = playlist.getCurrentMetadata().getCoverImage();
                        String coverUrl = BaseApplication.getPicsUrl(currentCoverUrl);
                        if (coverUrl != null && coverUrl.length() > 0) {
                            PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(coverUrl).into(jacket);
                        }
                    }
                    listeningFirstTitle.setText(playlist.getCurrentMetadata().getTitle());
                    listeningFirstArtist.setVisibility(View.VISIBLE);
                    listeningFirstArtist.setText(playlist.getCurrentMetadata().getArtistName());
                    updateLikeButtons();
                }
            }
        }
    }

    @Subscribe
    public void onMainColorChangeEvent(final MainColorChangeEvent event) {
        getActivity().runOnUiThread(() -> onMainColorChanged(event));
    }

    /**
     * Applies the colour carried by the event through setMainColor, which skips a detached
     * fragment.
     */
    void onMainColorChanged(MainColorChangeEvent event) {
        setMainColor(event.getColor());
    }

    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {
        getActivity().runOnUiThread(this::refreshPlayerState);
    }

    /**
     * Fades the loading indicator for the new state. Tablets also animate the play layout and
     * rebuild the controls.
     */
    void refreshPlayerState() {
        updateActivityIndicator();
        if (isTablet) {
            togglePlayLayout(true);
            updatePlayerControls();
        }
        // MediaChangeEvent comes before the stream is picked, so its claim is refreshed here.
        updateClaim();
    }

    @Subscribe
    public void onMediaChangedEvent(MediaChangeEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::updateTabletView);
        }
    }

    @Subscribe
    public void onLikedEvent(LikedEvent event) {
        getActivity().runOnUiThread(this::onLikesRefreshed);
    }

    /**
     * Only tablets show like buttons, so phones ignore the refresh.
     */
    void onLikesRefreshed() {
        Logger.logTrace("", "REFRESH LIKES");
        if (isTablet) {
            updateLikeButtons();
        }
    }

    /**
     * Without current metadata both buttons are disabled. With it, a song stored under the track's
     * id disables both buttons, and no stored song enables both.
     */
    private void updateLikeButtons() {
        boolean shouldEnableLike = PlaybackController.getInstance().getCurrentMetadata() != null;
        if (!shouldEnableLike) {
            like.setEnabled(false);
            dislike.setEnabled(false);
        } else {
            Song song = database.songDao.getById(PlaybackController.getInstance().getCurrentMetadata().getSg());
            Logger.logTrace("", "LIKE " + (song == null ? "ENABLED" : "DISABLED"));

            like.setEnabled(song == null);
            dislike.setEnabled(!(song != null));
        }
    }

    @Subscribe
    public void onSetupEvent(SetupEvent event) {
        getActivity().runOnUiThread(this::refreshPagerAdapter);
    }

    /**
     * Lets the adapter rebuild its pages after setup finishes.
     */
    void refreshPagerAdapter() {
        Logger.logWarning("HomeFragment", "onSetupEvent");
        if (pager != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opening the drawer hides the marketing banner, so the banner never sits above it.
     */
    @Subscribe
    public void onDrawerOpenedEvent(DrawerOpenedEvent event) {
        this.hideMarketingBanner();
    }

    @Subscribe
    public void onDrawerClosedEvent(DrawerClosedEvent event) {

    }

    @Subscribe
    public void onLiveRefreshEvent(LiveRefreshEvent event) {
        getActivity().runOnUiThread(this::refreshLiveCard);
    }

    /**
     * Re-runs the live check so the card appears or fades as the start and end dates pass.
     */
    void refreshLiveCard() {
        if (BaseApplication.getLiveVideo() != null) {
            this.showLiveCard();
        }
    }

    /**
     * Re-syncs the live card alpha once mixtapes are known, because postHomePagerEvent acts only
     * when the current radio has an open mixtape.
     */
    @Subscribe
    public void onMixtapesEvent(MixtapesEvent event) {
        getActivity().runOnUiThread(this::postHomePagerEvent);
    }

    /**
     * Selects the given page when the pager exists; onPageSelected then records the matching
     * stats.
     */
    public void setCurrentPage(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
    }

    /**
     * Every link tapped in the marketing banner is caught here and never loads in the web view. It
     * sends a click stat, shows the action bar and hides the banner. The two marketing schemes
     * show an error dialog to logged-in users, with a game variant, and open login for everyone
     * else; any other URL goes to MainActivity.
     */
    private class MarketingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            StatsTracker.create().sendMarketingPromotion(true, BaseApplication.getAppInfos().getMarketingLabel());
            if (getActivity() != null) {
                actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            }
            hideMarketingBanner();
            if (url.equals(getString(R.string.marketing_url_scheme)) || url.equals(getString(R.string.marketing_nrj_url_scheme))) {
                if (Settings2.getInstance(getContext()).isLoggedIn()) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    int message = Settings2.getInstance(getActivity()).isGame() ? R.string.error_marketing_content_game : R.string.error_marketing_content;
                    builder.title(R.string.error_marketing_title)
                            .content(message)
                            .positiveText(android.R.string.ok);
                    try {
                        builder.show();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                ((MainActivity) getActivity()).showMarketing(url);
            }
            // Returning true keeps the web view on the banner page instead of following the link.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished page fades the banner in and uses one capping unit; repeat callbacks are
            // ignored while the banner is already visible.
            animateMarketingBanner(true);
        }
    }
}
