/*
 * Hosts the main screen: a navigation drawer whose selection swaps the fragment shown in the
 * content container, and a mini player bar at the bottom that mirrors what the shared
 * PlaybackController is playing. On creation it binds a background service, fetches the setup and
 * mixtape lists over REST, and logs the user back in from a stored account or Facebook token. Bus
 * events reach its @Subscribe methods, which hop to the UI thread to refresh the mini player,
 * rebuild the menu, show snackbars or run the live promo banner. The mini player's expanded state
 * and the selected menu position survive recreation through the saved bundle. On phones, the mini
 * player's info block and controls cross-fade as the home pager scrolls.
 */
package fr.synonia.nrj.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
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

import com.adobe.mobile.Config;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.cast.CastManager;
import fr.synonia.nrj.fragments.AlarmFragment;
import fr.synonia.nrj.fragments.ApplicationsFragment;
import fr.synonia.nrj.fragments.EditorialFragment;
import fr.synonia.nrj.fragments.FrequenciesFragment;
import fr.synonia.nrj.fragments.HomeFragment;
import fr.synonia.nrj.fragments.LiveFragment;
import fr.synonia.nrj.fragments.MarketingFragment;
import fr.synonia.nrj.fragments.MenuFragment;
import fr.synonia.nrj.fragments.MixtapesFragment;
import fr.synonia.nrj.fragments.PodcastsFragment;
import fr.synonia.nrj.fragments.SettingsFragment;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.Mixtapes;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AppInfosEvent;
import fr.synonia.nrj.models.events.HomePagerEvent;
import fr.synonia.nrj.models.events.LiveEnableEvent;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.models.events.MainColorChangeEvent;
import fr.synonia.nrj.models.events.MediaChangeEvent;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.models.events.NoRadioFallBackEvent;
import fr.synonia.nrj.models.events.PlayerEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.models.events.SetupEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.synonia.nrj.ui.views.PageStripViewPager;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.ShareHelper;
import fr.redshift.nrjmaurice.R;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;

import redshift.service.CamHandlerService;
import redshift.tracking.MediametrieTracker;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives playback progress between onResume and onPause, and receives drawer selections by menu
 * position through onNavigationDrawerItemSelected.
 */
public class MainActivity extends AbstractActivity implements PlaybackController.ProgressListener, MenuFragment.NavigationDrawerCallbacks {

    public MenuFragment menuFragment;
    @InjectView(R.id.drawer_layout) DrawerLayout drawerLayout;
    @InjectView(R.id.container) ViewGroup container;
    @InjectView(R.id.toolbar) Toolbar toolbar;
    private FragmentManager fragmentManager;
    /**
     * currentFragment is the fragment last committed to the container. A position of -1 means
     * nothing has been selected yet, so the first selection of any real position passes the
     * equality check.
     */
    private Fragment currentFragment = null;
    private int currentPosition = -1;
    /**
     * Starts true, so on a fresh start the collapseMiniPlayer call in onCreate really runs, since
     * collapse only acts while this is true. expandMiniPlayer does nothing while it is true.
     */
    private boolean miniPlayerExpanded = true;
    /**
     * Read from the saved bundle. It stays false on a fresh start, which makes onCreate collapse
     * the mini player.
     */
    private boolean savedMiniPlayerExpanded;
    private boolean destroyed;
    /**
     * Re-armed each time the alarm entry is chosen and cleared on the first touch of the tips
     * overlay, so hideTips starts only once per showing.
     */
    private boolean tipsShown = true;
    /**
     * Set by openMixtapes and consumed by the next mixtapes selection. While it equals
     * MixtapesFragment.defaultPage, that selection opens page 1 instead of page 0.
     */
    private Object pendingMixtapesTag;

    @InjectView(R.id.miniPlayer) ViewGroup miniPlayer;
    @InjectView(R.id.miniPlayerInfos) @Optional RelativeLayout miniPlayerInfos;
    @InjectView(R.id.miniPlayerProgressBar) ProgressBar miniPlayerProgressBar;
    @InjectView(R.id.miniPlayerJacketImageView) ImageView miniPlayerJacketImageView;
    @InjectView(R.id.miniPlayerTitleTextView) TextView miniPlayerTitleTextView;
    @InjectView(R.id.miniPlayerSubTitleTextView) TextView miniPlayerSubTitleTextView;
    @InjectView(R.id.miniPlayerShareImageButton) @Optional ImageButton miniPlayerShareImageButton;
    @InjectView(R.id.miniPlayerControls) @Optional LinearLayout miniPlayerControls;
    @InjectView(R.id.previous) @Optional ImageButton previous;
    @InjectView(R.id.next) @Optional ImageButton next;
    @InjectView(R.id.chromecastMediaRouteButton) @Optional MediaRouteButton chromecastMediaRouteButton;
    @InjectView(R.id.playPauseControlLayout) FrameLayout miniPlayerControlLayout;
    /**
     * The mixtape song currently shown in the mini player. It is compared with the song at the
     * playback position so that the cover and titles reload only when the song changes. onResume
     * nulls it to force a reload.
     */
    private MixtapeSong currentMixtapeSong;
    /**
     * Phone only: the screen size taken in onCreate, and the resting horizontal centre of the
     * play/pause layout measured by computeMiniPlayerCenter. onPagerScrolled interpolates between
     * that centre and the screen centre.
     */
    private Point screenSize;
    private float miniPlayerCenterX;
    /**
     * The configuration orientation at creation, written to the saved bundle under the key
     * "orientation".
     */
    private int orientation;
    private boolean orientationChanged;
    private MiniPlayerController miniPlayerController;

    @InjectView(R.id.tipsOverlay) @Optional RelativeLayout tipsOverlay;
    @InjectView(R.id.tipsOverlayBackground) @Optional View tipsOverlayBackground;
    @InjectView(R.id.tipsTextView) @Optional TextView tipsTextView;

    @InjectView(R.id.liveLayout) @Optional View liveBannerLayout;
    @InjectView(R.id.liveMarquee) @Optional TextView liveMarquee;
    /**
     * Both flags stop a second show or hide animation from starting while one is running. The
     * showing flag clears when the marquee scroll ends; the hiding flag clears when the banner has
     * slid away.
     */
    private boolean liveBannerShowing = false;
    private boolean liveBannerHiding = false;

    private AccessTokenTracker accessTokenTracker;

    /**
     * The same connection object binds the service in bindCamHandlerService and unbinds it in
     * onDestroy; its callbacks only log.
     */
    private ServiceConnection camServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("camConnection", "onServiceDisconnected " + name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("camConnection", "onServiceConnected " + name + ":" + service);
        }
    };

    /**
     * URL handed from showMarketing to the next MarketingFragment created. It is cleared once
     * used, so later marketing selections open without it.
     */
    private String pendingMarketingUrl = null;

    /**
     * Fixed answers to the base activity's feature queries: this screen always has the mini
     * player, the navigation drawer and lifecycle tracking.
     */
    @Override
    public boolean hasMiniPlayer() {
        return true;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return true;
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    /**
     * Back never closes the screen directly. It asks for confirmation, and only onExitConfirmed
     * tears playback down. An exception while showing the dialog is swallowed, so the activity
     * simply stays.
     */
    @Override
    public void onBackPressed() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.exit_title).content(R.string.exit_content).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(this::onExitConfirmed);
        try {
            builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the metadata service's alarm, releases the shared player and the mini player
     * controller, and clears the session before finishing. Tablets stop casting here; phones stop
     * casting in onDestroy. From Lollipop on, the task is also removed from the recent tasks list.
     */
    void onExitConfirmed(MaterialDialog dialog, DialogAction which) {
        MetadatasService.cancelAlarm();
        PlaybackController.getInstance().release();
        miniPlayerController.destroy();
        BaseApplication.clearSession();
        if (getResources().getBoolean(R.bool.is_tablet)) {
            CastManager.getInstance().stopCasting();
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    /**
     * Order matters. The service is bound and the setup requested first. Views must be injected
     * before setSupportActionBar, setupMiniPlayer and the drawer setup use them. setupMiniPlayer
     * creates miniPlayerController, which onResume and onExitConfirmed use without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init Camera Handler Service
        bindCamHandlerService();

        // The setup is fetched only when the application holds none yet. If that request fails,
        // fetchSetup finishes the activity.
        if (BaseApplication.getSetup() == null) {
            fetchSetup();
        }

        // Init Metadatas
        MetadatasService.initService(this);

        fragmentManager = getSupportFragmentManager();

        // Restores the values onSaveInstanceState wrote. Each key is checked first, so a bundle
        // without it keeps the field's default: -1 for the position and false for the expanded
        // flag.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentFragmentPosition")) {
                currentPosition = savedInstanceState.getInt("currentFragmentPosition");
            }
            if (savedInstanceState.containsKey("isMiniPlayerExpanded")) {
                savedMiniPlayerExpanded = savedInstanceState.getBoolean("isMiniPlayerExpanded", false);
            }
            if (savedInstanceState.containsKey("orientation")) {
                orientationChanged = orientation != savedInstanceState.getInt("orientation");
            }
        }
        orientation = getResources().getConfiguration().orientation;

        // Phones are locked to portrait, which keeps screenSize valid for the pager math; tablets
        // keep rotating.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            // Force Portrait orientation
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);


        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        setTitle("");

        // Phones only. The display size feeds onPagerScrolled. The control centre is measured in a
        // post so that it runs after the first layout pass, when getX and getMeasuredWidth return
        // real values.
        final Display display;
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            display = getWindowManager().getDefaultDisplay();
            screenSize = new Point();
            display.getSize(screenSize);
            miniPlayerControlLayout.post(this::computeMiniPlayerCenter);
        }

        setupMiniPlayer();

        // The drawer fragment comes from the layout. It is used here and in many handlers without
        // a null check, so the layout must contain it.
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        menuFragment.setUpDrawer(R.id.navigation_drawer, drawerLayout);

        // Applies the saved state without animation. On a fresh start this collapses the bar,
        // because miniPlayerExpanded starts true.
        if (savedMiniPlayerExpanded) {
            expandMiniPlayer(false);
        } else {
            collapseMiniPlayer(false);
        }

        loadMixtapes();
        Settings2.getInstance(this).removeMissingMixtapes();

        // Re-login happens only when the app infos offer an account menu, and a stored account
        // token takes precedence over a stored Facebook token. For Facebook, the SDK is asked to
        // refresh its token, and the tracker logs in with the refreshed value when it arrives.
        if (Settings2.getInstance(this).getToken() != null && BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasAccountMenu()) {
            loginWithToken();
        } else if (Settings2.getInstance(this).getFacebookToken() != null && BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasAccountMenu()) {
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    // Tracking stops at the first change, so login runs at most once. A null new
                    // token skips both the save and the login.
                    accessTokenTracker.stopTracking();

                    if (currentAccessToken != null) {
                        Settings2.getInstance(MainActivity.this).setFacebookToken(currentAccessToken.getToken());
                        loginWithFacebook(currentAccessToken.getToken());
                    }
                }
            };

            accessTokenTracker.startTracking();
            AccessToken.refreshCurrentAccessTokenAsync(); //delegate token refresh to facebook sdks
        }

    }

    /**
     * Left edge plus half the measured width. For example, x 300 and width 121 give 300 + 60 =
     * 360, because the integer division drops the half pixel.
     */
    void computeMiniPlayerCenter() {
        miniPlayerCenterX = miniPlayerControlLayout.getX() + miniPlayerControlLayout.getMeasuredWidth() / 2;
    }

    /**
     * An action extra of action_next or action_previous opens LoginActivity with the matching flag
     * under request 32545, and onActivityResult performs the skip once that returns OK. A missing,
     * empty or other action does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.hasExtra("action")) {
            String action = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("action_next")) {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.putExtra("NEXT", true);
                    startActivityForResult(i, 32545);
                } else if (action.equals("action_previous")) {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.putExtra("PREVIOUS", true);
                    startActivityForResult(i, 32545);
                }
            }
        }
    }

    /**
     * Re-syncs everything that may have changed while paused. It registers for progress, re-adds
     * cast routes, redraws the mini player from the controller's current media, and rebuilds the
     * menu. With no network, playback is stopped and an error dialog is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PlaybackController.getInstance().addProgressListener(this);
        com.adobe.mobile.Config.collectLifecycleData(this);

        if (miniPlayerExpanded) {
            expandMiniPlayer(false);
        } else {
            collapseMiniPlayer(false);
        }

        CastManager.getInstance().addRouteCallback();
        CastManager.getInstance().addRouteButton(chromecastMediaRouteButton);


        // Phones only. A radio's titles are refreshed only when something is playing and its
        // playlist has entries. For a mixtape, the current song is reset and the cast button
        // hidden, so updateMixtapeProgress reloads the cover and titles for the present position.
        if (!getResources().getBoolean(R.bool.is_tablet)) {

            updateMiniPlayerForMedia();

            if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {

                WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();

                Playlist playlist;
                if (PlaybackController.getInstance().getCurrentItem() != null) {
                    playlist = MetadatasService.getPlaylist(radio.getRadioId());
                    if (playlist.getMetadatas().size() > 0) {
                        updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                    }
                }

            } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {

                PodcastEpisode podcastEpisode = (PodcastEpisode) PlaybackController.getInstance().getMedia();

                updateMiniPlayer(podcastEpisode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcastEpisode.getTitle(), podcastEpisode.getPodcast().getTitle());
            } else if (PlaybackController.getInstance().getMedia() instanceof Mixtape) {
                currentMixtapeSong = null;
                chromecastMediaRouteButton.setVisibility(View.INVISIBLE);
                updateMixtapeProgress(PlaybackController.getInstance().getPosition());
            }
        }

        // Reapplies the primary colour, which may have changed while the activity was paused.
        miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());

        // The controller gets the current media only when there is some, so with nothing playing
        // it keeps whatever it had before.
        if (PlaybackController.getInstance().getMedia() != null) {
            miniPlayerController.setMedia(PlaybackController.getInstance().getMedia());
            miniPlayerController.refresh();
        }

        menuFragment.rebuildMenuItems();

        if (!NetworkUtils.isNetworkAvailable()) {
            PlaybackController.getInstance().stop();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.error_network_title).content(R.string.error_network_unavailable).positiveText(android.R.string.ok);
            try {
                builder.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Mirrors onResume: it pauses lifecycle collection, drops the cast route callback, and stops
     * progress callbacks so the paused activity's views are left alone.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Config.pauseCollectingLifecycleData();

        CastManager.getInstance().removeRouteCallback();

        PlaybackController.getInstance().removeProgressListener(this);
    }

    /**
     * Sets destroyed first, so the tips handlers and the colour refresh stop touching views.
     * Phones stop casting when the activity goes. The service bound in onCreate is unbound through
     * the same connection, and a Facebook tracker still running is stopped.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;

        Logger.logInfo("LIFECYCLE", "MAINActivity onDestroy");

        if (!getResources().getBoolean(R.bool.is_tablet)) {
            CastManager.getInstance().stopCasting();
        }

        unbindService(camServiceConnection);

        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }

        super.onDestroy();
    }

    /**
     * The keys written here are the ones onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("orientation", orientation);
        outState.putInt("currentFragmentPosition", currentPosition);
        outState.putBoolean("isMiniPlayerExpanded", miniPlayerExpanded);
    }

    /**
     * Request 32545 is the login started for next or previous. On OK, a WebRadios returned under
     * LISTENER becomes a favourite, then NEXT or PREVIOUS is carried out, with NEXT winning if
     * both are set. For requests 5744, 6766 and 23245, an OK result returns the drawer to its
     * first entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32545 && resultCode == RESULT_OK) {
            Parcelable parcelableExtra = data.getParcelableExtra("LISTENER");
            if (parcelableExtra != null && parcelableExtra instanceof WebRadios) {
                Settings2.getInstance(this).addFavorite((WebRadios) parcelableExtra);
            }
            boolean next = data.getBooleanExtra("NEXT", false);
            boolean previous = data.getBooleanExtra("PREVIOUS", false);
            if (next) {
                PlaybackController.getInstance().skipToNext();
            } else if (previous) {
                PlaybackController.getInstance().skipToPrevious();
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5744:
                case 6766:
                case 23245:
                    if (menuFragment != null) menuFragment.selectMenuItem(0);
                    break;
            }
        }

    }


    /**
     * Posts the Facebook token wrapped in a JSON account body. A web service version is sent only
     * when the configured number is 2 or more, otherwise null: a configured 3 sends 3, a
     * configured 1 sends null. Success stores the account uid. A 400 or 401 answer clears the
     * stored Facebook token and logs out of the Facebook SDK; any other failure keeps the token
     * for the next start.
     */
    private void loginWithFacebook(String token) {
        MTSAPI service = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));

        Integer version = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            version = getResources().getInteger(R.integer.ws_version_number);
        }

        String json = String.format("{\"account\":{\"token\":\"%s\"}}", token);
        service.postFacebookLogin(getString(R.string.url_path_lang), version, DeviceUtils.getDeviceId(this), json, new Callback<UserAccountResponse>() {
            @Override
            public void success(UserAccountResponse userAccountResponse, Response response) {
                onAccount(userAccountResponse, response);
            }

            public void onAccount(UserAccountResponse user, Response response) {
                if (user != null && user.getAccount() != null) {
                    Settings2.getInstance(MainActivity.this).setUid(user.getAccount().getUid());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError.getResponse() != null && (retrofitError.getResponse().getStatus() == 400 || retrofitError.getResponse().getStatus() == 401)) {
                    Settings2.getInstance(MainActivity.this).setFacebookToken((String) null);
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    /**
     * Same flow as loginWithFacebook, but it sends the stored account token to the plain login
     * call. A 400 or 401 clears that token and also logs out of the Facebook SDK when a login
     * manager is available.
     */
    private void loginWithToken() {
        MTSAPI service = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));

        Integer version = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            version = getResources().getInteger(R.integer.ws_version_number);
        }

        String json = String.format("{\"account\":{\"token\":\"%s\"}}", Settings2.getInstance(this).getToken());
        service.postLogin(getString(R.string.url_path_lang), version, DeviceUtils.getDeviceId(this), json, new Callback<UserAccountResponse>() {
            @Override
            public void success(UserAccountResponse userAccountResponse, Response response) {
                onAccount(userAccountResponse, response);
            }

            public void onAccount(UserAccountResponse user, Response response) {
                if (user != null && user.getAccount() != null) {
                    Settings2.getInstance(MainActivity.this).setUid(user.getAccount().getUid());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError.getResponse() != null && (retrofitError.getResponse().getStatus() == 400 || retrofitError.getResponse().getStatus() == 401)) {
                    Settings2.getInstance(MainActivity.this).setToken((String) null);
                    LoginManager loginManager = LoginManager.getInstance();
                    if (loginManager != null) loginManager.logOut();
                }
            }
        });
    }

    /**
     * Fetches the mixture list and publishes it to BaseApplication. The response's date string is
     * parsed once and stamped on every mixtape. If parsing fails, the error is reported and the
     * mixtapes keep the dates they came with. A failed request is only logged, and the previous
     * list stays in place.
     */
    private void loadMixtapes() {

        MTSAPI service = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));

        Integer version = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            version = getResources().getInteger(R.integer.ws_version_number);
        }

        service.getMixtapes(getString(R.string.url_path_lang), version, getString(R.string.mts_radio_id), new Callback<Mixtapes>() {
            @Override
            public void success(Mixtapes mixtapes, Response response) {
                onMixtapes(mixtapes, response);
            }

            public void onMixtapes(Mixtapes mixtapes, Response response) {
                if (mixtapes != null) {

                    Date responseDate = null;
                    try {
                        responseDate = DateFormats.isoDateTimeFormat.parse(mixtapes.getDate());
                    } catch (ParseException e) {
                        Crashlytics.logException(e);
                    }
                    if (responseDate != null) {
                        for (Mixtape mixtape : mixtapes.getMixtapes()) {
                            mixtape.setDate(responseDate);
                        }
                    }

                    BaseApplication.setMixtapes(mixtapes);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.logInfo("RetrofitError", retrofitError.getLocalizedMessage() + "");
            }
        });
    }

    /**
     * Goes through the drawer fragment so that its selection state and
     * onNavigationDrawerItemSelected stay in step; before the fragment exists, nothing happens.
     */
    public void selectMenuPosition(int position) {
        if (menuFragment != null) menuFragment.selectMenuItem(position);
    }

    /**
     * Selects the entry with id menuId after setting pendingMixtapesTag to the default page. Only
     * the mixtapes branch of onNavigationDrawerItemSelected reads the tag, so other entries leave
     * it set until it is cleared or consumed.
     */
    public void openMixtapes(String menuId) {
        if (menuFragment != null) {
            pendingMixtapesTag = MixtapesFragment.defaultPage;
            menuFragment.selectMenuItemById(menuId);
        }
    }

    /**
     * Parses the promo start, start and end dates. During the promo window, after the promo start
     * and before the start, or when the debug flag is on, the banner is shown. Once the end has
     * passed, a visible LiveFragment is replaced by the first entry. Between start and end nothing
     * happens. Any unparsable date aborts the whole check silently.
     */
    private void checkLiveVideo() {

        LiveVideo liveVideo = BaseApplication.getLiveVideo();

        try {
            Date promoStartDate = DateFormats.dateTimeFormat.parse(liveVideo.getPromoStartDateString());
            Date startDate = DateFormats.dateTimeFormat.parse(liveVideo.getStartDateString());
            Date endDate = DateFormats.dateTimeFormat.parse(liveVideo.getEndDateString());

            Date current = new Date();

            if (LiveVideo.debugPromo || (promoStartDate.before(current) && startDate.after(current))) {
                showLiveBanner(liveVideo);
            } else if (current.after(endDate)) {
                if (currentFragment instanceof LiveFragment) {
                    menuFragment.selectMenuItem(0);
                }
            }

        } catch (ParseException e) {
        }
    }

    /**
     * Slides the banner down from one banner height above its place over a second, after a 500 ms
     * delay. It then scrolls the marquee from the right screen edge to one screen width left of
     * its origin over marquee_duration, and finally slides the banner away. Colours arrive as hex
     * strings without the leading #. The showing flag blocks overlapping runs until the marquee
     * ends.
     */
    private void showLiveBanner(LiveVideo liveVideo) {
        if (!liveBannerShowing) {
            liveBannerShowing = true;
            // Kept GONE during the start delay and only made visible when the slide begins, so the
            // banner is not seen waiting at its offset position.
            liveBannerLayout.setVisibility(View.GONE);
            liveBannerLayout.setOnClickListener(this::onLiveBannerClicked);
            liveMarquee.setTextColor(Color.parseColor("#" + liveVideo.getForegroundColorString()));
            liveMarquee.setText(liveVideo.getPromoText());
            liveBannerLayout.setTranslationY(-getResources().getDimension(R.dimen.live_banner_height));
            liveBannerLayout.setBackgroundColor(Color.parseColor("#" + liveVideo.getBackgroundColorString()));
            liveBannerLayout.animate().setStartDelay(500).setDuration(1000).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    liveBannerLayout.setVisibility(View.VISIBLE);
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    // Starting the text one full screen width to the right means the marquee
                    // enters from off screen once the banner is in place.
                    liveMarquee.setTranslationX(width);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;

                    liveMarquee.animate().translationX(-width).setStartDelay(300).setDuration(getResources().getInteger(R.integer.marquee_duration)).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            liveBannerShowing = false;
                            hideLiveBanner();
                        }
                    }).start();
                }
            }).start();
        }
    }

    void onLiveBannerClicked(View liveLayout) {
        // A tap on the banner opens the live entry.
        menuFragment.selectMenuItemById(MenuFragment.liveMenuKey);
        hideLiveBanner();
    }

    /**
     * Slides the banner up by its own height over a second and makes it GONE at the end. Calls
     * made while that slide is running are ignored.
     */
    private void hideLiveBanner() {
        if (!liveBannerHiding) {
            liveBannerHiding = true;
            liveBannerLayout.animate().setDuration(1000).translationY(-getResources().getDimension(R.dimen.live_banner_height)).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    liveBannerLayout.setVisibility(View.GONE);
                    liveBannerHiding = false;
                }
            }).start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // While casting, the cast manager gets the key events first
        boolean handled;
        if (CastManager.getInstance().isConnected()) {
            handled = CastManager.getInstance().handleKeyEvent(event);
            if (!handled) {
                super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Binds the service with this activity's extras and flags copied onto the intent, creating the
     * service if needed. It then reads the tracker URL from the service's store, where the "ERROR"
     * default marks a missing value. Only a real value configures the tracker. Any exception is
     * reported to Crashlytics and start-up carries on.
     */
    private void bindCamHandlerService() {
        Intent camServiceIntent = new Intent(this, CamHandlerService.class);
        if (getIntent().getExtras() != null) {
            camServiceIntent.putExtras(getIntent().getExtras());
        }
        camServiceIntent.setFlags(getIntent().getFlags());
        this.bindService(camServiceIntent, camServiceConnection, BIND_AUTO_CREATE);

        try {
            String urlWeb = CamHandlerService.getInstance(this).getString("url_mediametrie", "ERROR");
            if (!urlWeb.equals("ERROR")) {
                MediametrieTracker.configure(("" + CamHandlerService.getInstance(this).getString("url_mediametrie", "ERROR")), "");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets the cover to the radio placeholder and sets widget visibility from the media type.
     * The progress bar shows for podcasts and mixtapes, the cast button is hidden only for
     * mixtapes, and previous and next show only for other media, including none. Titles are left
     * to updateMiniPlayer and updateMixtapeProgress.
     */
    final void updateMiniPlayerForMedia() {

        Media currentMedia = PlaybackController.getInstance().getMedia();
        miniPlayerJacketImageView.setImageResource(R.drawable.placeholder_radio);
        miniPlayerController.setMedia(currentMedia);

        if (currentMedia instanceof PodcastEpisode || currentMedia instanceof Mixtape) {
            miniPlayerProgressBar.setVisibility(View.VISIBLE);
        } else {
            miniPlayerProgressBar.setVisibility(View.GONE);
        }

        chromecastMediaRouteButton.setVisibility(View.VISIBLE);

        if (currentMedia instanceof Mixtape || currentMedia instanceof PodcastEpisode) {
            if (currentMedia instanceof Mixtape) {
                chromecastMediaRouteButton.setVisibility(View.INVISIBLE);
            }
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);

        } else {

            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the cover only for a non-empty URL; otherwise the current image stays. The visibility
     * rules follow the controller's current media, not the arguments, and match
     * updateMiniPlayerForMedia. The share button is rewired on every call.
     */
    private void updateMiniPlayer(String imageUrl, int placeholderId, final String title, final String subTitle) {

        if (imageUrl != null && imageUrl.length() > 0)
            PicassoProvider.getPicasso(getApplicationContext()).load(imageUrl).fit().centerCrop().placeholder(placeholderId).into(miniPlayerJacketImageView);

        miniPlayerTitleTextView.setText(title);
        miniPlayerSubTitleTextView.setText(subTitle);

        Media currentMedia = PlaybackController.getInstance().getMedia();

        chromecastMediaRouteButton.setVisibility(View.VISIBLE);

        if (currentMedia instanceof Mixtape || currentMedia instanceof PodcastEpisode) {
            if (currentMedia instanceof Mixtape) {
                chromecastMediaRouteButton.setVisibility(View.INVISIBLE);
            }
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);

        } else {

            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }
        miniPlayerShareImageButton.setOnClickListener(MainActivity::shareCurrentMedia);
    }

    /**
     * Static, so it can serve as a click handler through a method reference. It shares according
     * to the media type, and for a radio only when its playlist has a current track.
     */
    static void shareCurrentMedia(View view) {
        Media currentMedia = PlaybackController.getInstance().getMedia();
        if (currentMedia instanceof Mixtape) {
            ShareHelper.shareMixtape((Mixtape) PlaybackController.getInstance().getMedia());
        } else if (currentMedia instanceof PodcastEpisode) {
            ShareHelper.sharePodcast((PodcastEpisode) PlaybackController.getInstance().getMedia());
        } else if (currentMedia instanceof WebRadios) {
            Playlist playlist = MetadatasService.getPlaylist(((WebRadios) currentMedia).getRadioId());
            if (playlist.getCurrentMetadata() != null) {
                ShareHelper.shareRadio(playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName(), (WebRadios) currentMedia, playlist.getCurrentMetadata().getSg());
            }
        }
    }

    /**
     * Phone only. As the home pager moves between page 0 and page 1, this cross-fades the info
     * block and the controls, and slides the play/pause layout from its resting centre (page 0) to
     * the screen centre (page 1). scrollX / width gives the page at the left edge. percent is
     * computed in integers, so it moves in whole steps.
     */
    private void onPagerScrolled(PageStripViewPager.ScrollState state, int scrollX) {

        if (!getResources().getBoolean(R.bool.is_tablet)) {

            int width = screenSize.x;
            int currentPage = scrollX / width;

            if (state == PageStripViewPager.ScrollState.IDLE) {
                if (currentPage == 1) {
                    miniPlayerInfos.setAlpha(0f);
                    miniPlayerControls.setAlpha(1f);

                    // The resting state for page 1 puts the control layout in the middle of the
                    // screen. For example, width 1000 and layout width 120 give x 440.
                    miniPlayerControlLayout.setX(width / 2 - miniPlayerControlLayout.getMeasuredWidth() / 2);

                } else {
                    miniPlayerInfos.setAlpha(1f);
                    miniPlayerControls.setAlpha(0f);
                    miniPlayerControlLayout.setX(miniPlayerCenterX - miniPlayerControlLayout.getMeasuredWidth() / 2);

                }
            } else if (state == PageStripViewPager.ScrollState.GOING_LEFT) {
                if (currentPage == 0) {
                    // Worked example with width 1000 and scrollX 250: 25000 / 1000 = 25, so
                    // percent is 75. x then lies 75% of the way from the screen centre toward
                    // miniPlayerCenterX, the controls get alpha 0.25 and the info block 0.75.
                    float percent = 100 - ((scrollX * 100) / width);
                    float x = (width / 2) + (miniPlayerCenterX - width / 2) * (percent / 100f);
                    miniPlayerControlLayout.setX(x - miniPlayerControlLayout.getMeasuredWidth() / 2);
                    miniPlayerControls.setX(x - miniPlayerControls.getMeasuredWidth() / 2);

                    miniPlayerControls.setAlpha((100f - percent) / 100f);
                    miniPlayerInfos.setAlpha(percent / 100f);

                } else if (currentPage == 1) {
                    // On page 1, only the part past one width counts. For example, scrollX 1250
                    // gives 125 - 100 = 25 and percent 75, so x is 25% of the way toward the
                    // resting centre and the controls keep alpha 0.75.
                    float percent = 100 - (((scrollX * 100) / width) - 100);
                    float x = (width / 2) + (miniPlayerCenterX - width / 2) * ((100f - percent) / 100f);

                    miniPlayerControlLayout.setX(x - miniPlayerControlLayout.getMeasuredWidth() / 2);
                    miniPlayerControls.setX(x - miniPlayerControls.getMeasuredWidth() / 2);

                    miniPlayerControls.setAlpha(percent / 100f);
                    miniPlayerInfos.setAlpha((100f - percent) / 100f);
                }
            } else if (state == PageStripViewPager.ScrollState.GOING_RIGHT) {
                if (currentPage == 0) {
                    // Moving right from page 0, scrollX 250 gives percent 25. x is 75% of the way
                    // toward the resting centre, and the controls fade in to alpha 0.25.
                    float percent = ((scrollX * 100) / width);
                    float x = (width / 2) + (miniPlayerCenterX - width / 2) * ((100f - percent) / 100f);

                    miniPlayerControlLayout.setX(x - miniPlayerControlLayout.getMeasuredWidth() / 2);
                    miniPlayerControls.setX(x - miniPlayerControls.getMeasuredWidth() / 2);

                    miniPlayerControls.setAlpha(percent / 100f);
                    miniPlayerInfos.setAlpha((100f - percent) / 100f);
                } else if (currentPage == 1) {
                    // Moving right on page 1, scrollX 1250 gives percent 25. x is 25% of the way
                    // toward the resting centre, and the controls keep alpha 0.75.
                    float percent = ((scrollX * 100) / width) - 100;
                    float x = (width / 2) + (miniPlayerCenterX - width / 2) * (percent / 100f);

                    miniPlayerControlLayout.setX(x - miniPlayerControlLayout.getMeasuredWidth() / 2);
                    miniPlayerControls.setX(x - miniPlayerControls.getMeasuredWidth() / 2);

                    miniPlayerControls.setAlpha((100f - percent) / 100f);
                    miniPlayerInfos.setAlpha(percent / 100f);

                }
            }

            // A view faded to exactly 0 is made GONE so it stops taking taps. Any non-zero alpha
            // makes it visible again.
            if (miniPlayerInfos.getAlpha() == 0) {
                miniPlayerInfos.setVisibility(View.GONE);
            } else {
                miniPlayerInfos.setVisibility(View.VISIBLE);
            }
            if (miniPlayerControls.getAlpha() == 0) {
                miniPlayerControls.setVisibility(View.GONE);
            } else {
                miniPlayerControls.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The whole bar returns to the first menu entry, while on phones the info block goes to page 1
     * of the home pager. Titles are filled for a radio with playlist entries or for a podcast.
     * miniPlayerController is created last; the rest of the class uses it without null checks.
     */
    private void setupMiniPlayer() {

        miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
        miniPlayer.setOnClickListener(this::onHomeClicked);
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            miniPlayerInfos.setOnClickListener(this::onHomeButtonClicked);
        }
        miniPlayerJacketImageView.setImageResource(R.drawable.placeholder_radio);

        next.setOnClickListener(this::onNextClicked);
        previous.setOnClickListener(this::onPreviousClicked);

        PlaybackController playbackController = PlaybackController.getInstance();

        if (playbackController != null && playbackController.getMedia() != null) {
            if (playbackController.getMedia() instanceof WebRadios) {
                WebRadios radio = (WebRadios) playbackController.getMedia();

                Playlist playlist = MetadatasService.getPlaylist(radio.getRadioId());
                if (playlist.getMetadatas().size() > 0) {
                    updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
                }
            } else if (playbackController.getMedia() instanceof PodcastEpisode) {

                PodcastEpisode podcastEpisode = (PodcastEpisode) playbackController.getMedia();
                updateMiniPlayer(podcastEpisode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcastEpisode.getTitle(), podcastEpisode.getPodcast().getTitle());
            }
        }
        if (playbackController != null)
            miniPlayerController = new MiniPlayerController(this, miniPlayerControlLayout, playbackController.getMedia());
    }

    void onHomeClicked(View v) {
        menuFragment.selectMenuItem(0);
    }

    /**
     * On the home screen this flips the home pager to page 1; anywhere else it only returns to the
     * home entry.
     */
    void onHomeButtonClicked(View v) {
        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).setCurrentPage(1);
        } else {
            menuFragment.selectMenuItem(0);
        }
    }

    /**
     * When the app infos restrict thematic content and the form is not validated yet,
     * LoginActivity opens with NEXT under request 32545, and the skip waits for an OK result in
     * onActivityResult. Otherwise the controller skips at once.
     */
    void onNextClicked(View playCurrent) {
        if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasThematicRestrictedMenu() && !Settings2.getInstance(this).isValidateForm()) {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("NEXT", true);
            startActivityForResult(i, 32545);
        } else {
            PlaybackController.getInstance().skipToNext();
        }
    }

    /**
     * Same gate as onNextClicked, carrying PREVIOUS instead.
     */
    void onPreviousClicked(View playCurrent) {
        if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasThematicRestrictedMenu() && !Settings2.getInstance(this).isValidateForm()) {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("PREVIOUS", true);
            startActivityForResult(i, 32545);
        } else {
            PlaybackController.getInstance().skipToPrevious();
        }
    }

    /**
     * Reselecting the current position does nothing, and the position is recorded before
     * branching. Entries are matched by id. Marketing, editorial, live and mixtapes also need
     * their feature enabled, and an id no branch accepts throws. A branch builds a fragment only
     * when the shown one is of another type. Most branches reset the phone mini player to its
     * page-0 layout with an IDLE scroll at 0, and some log the menu click.
     */
    @Override
    public void onNavigationDrawerItemSelected(int menuPosition) {

        if (currentPosition != menuPosition) {

            currentPosition = menuPosition;
            Fragment fragment = null;
            String menuItemId = null;

            if (menuFragment.getMenuItem(menuPosition) != null) {
                menuItemId = menuFragment.getMenuItem(menuPosition).getId();
                if (menuItemId.equals(MenuFragment.homeMenuKey)) {
                    if (currentFragment == null || !(currentFragment instanceof HomeFragment)) {
                        fragment = HomeFragment.newInstance();
                        if (currentFragment != null) {
                            StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterMenu).sendGesture("home");
                        }
                    }
                } else if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasMarketingMenu() && !TextUtils.isEmpty(BaseApplication.getAppInfos().getMarketingLabel()) && menuItemId.equals(MenuFragment.marketingMenuKey)) {
                    // An EditorialFragment is let through the type check, so choosing marketing
                    // from the editorial screen still builds a fresh MarketingFragment.
                    if (currentFragment == null || !(currentFragment instanceof MarketingFragment) || currentFragment instanceof EditorialFragment) {
                        fragment = MarketingFragment.newInstance();

                        // A URL left by showMarketing becomes the fragment's argument and is
                        // consumed, so only this one fragment receives it.
                        if (pendingMarketingUrl != null) {
                            Bundle args = new Bundle();
                            args.putString(MarketingFragment.URL_ARG_KEY, pendingMarketingUrl);
                            fragment.setArguments(args);
                            pendingMarketingUrl = null;
                        }
                        // IDLE at scrollX 0 is page 0, so on phones the info block is shown and
                        // the controls hidden.
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }

                } else if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasEditorialMenu() && !TextUtils.isEmpty(BaseApplication.getAppInfos().getEditorialLabel()) && menuItemId.equals(MenuFragment.editorialMenuKey)) {
                    if (currentFragment == null || !(currentFragment instanceof EditorialFragment)) {
                        fragment = EditorialFragment.newInstance();

                        Bundle args = new Bundle();
                        args.putString(MarketingFragment.URL_ARG_KEY, BaseApplication.getAppInfos().getEditorialUrl());
                        fragment.setArguments(args);
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }
                } else if (BaseApplication.getLiveVideo() != null && menuItemId.equals(MenuFragment.liveMenuKey)) {
                    if (currentFragment == null || !(currentFragment instanceof LiveFragment)) {
                        fragment = LiveFragment.newInstance();
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }
                } else if (menuItemId.equals(MenuFragment.alarmMenuKey)) {
                    // Choosing the alarm entry re-arms the overlay touch and may show the tip,
                    // even when the alarm screen is already showing.
                    tipsShown = true;
                    showTipsIfNeeded();

                    if (currentFragment == null || !(currentFragment instanceof AlarmFragment)) {
                        fragment = AlarmFragment.newInstance();
                        if (currentFragment != null) {
                            StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterMenu).sendGesture("reveil");
                        }
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }
                } else if (menuItemId.equals(MenuFragment.mixtapesMenuKey) && BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasMixtapeMenu()) {
                    if (currentFragment == null || !(currentFragment instanceof MixtapesFragment)) {
                        // A pending default-page request opens MixtapesFragment on page 1 and is
                        // consumed; without one, it opens page 0.
                        if (pendingMixtapesTag != null && pendingMixtapesTag.equals(MixtapesFragment.defaultPage)) {
                            fragment = MixtapesFragment.newInstance(1);
                            pendingMixtapesTag = null;
                        } else {
                            fragment = MixtapesFragment.newInstance(0);
                        }
                        StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterMenu).sendGesture("hors_connexion");
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }
                } else if (menuItemId.equals(MenuFragment.podcastsMenuKey)) {
                    if (currentFragment == null || !(currentFragment instanceof PodcastsFragment)) {
                        fragment = PodcastsFragment.newInstance();
                        StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterMenu).sendGesture("podcasts");
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }
                } else if (menuItemId.equals(MenuFragment.frequenciesMenuKey)) {
                    if (currentFragment == null || !(currentFragment instanceof FrequenciesFragment)) {
                        fragment = FrequenciesFragment.newInstance();
                        if (currentFragment != null) {
                            StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterMenu).sendGesture("frequences");
                        }
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }
                } else if (menuItemId.equals(MenuFragment.applicationsMenuKey)) {
                    if (currentFragment == null || !(currentFragment instanceof ApplicationsFragment)) {
                        fragment = ApplicationsFragment.newInstance();
                        if (currentFragment != null) {
                            StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterMenu).sendGesture("applications");
                        }
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }
                } else if (menuItemId.equals(MenuFragment.settingsMenuKey)) {
                    if (currentFragment == null || !(currentFragment instanceof SettingsFragment)) {
                        fragment = SettingsFragment.newInstance();
                        if (currentFragment != null) {
                            StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterMenu).sendGesture("parametres");
                        }
                        onPagerScrolled(PageStripViewPager.ScrollState.IDLE, 0);
                    }
                } else {
                    throw new RuntimeException("Unexpected position.");
                }

            }

            if (fragment != null) {
                // The second class check prevents replacing a fragment with another of the same
                // class. commitAllowingStateLoss lets the swap run after the state has been saved,
                // but then the swap can be lost if the activity is recreated.
                if (currentFragment == null || !currentFragment.getClass().equals(fragment.getClass())) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
                    fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss();
                    currentFragment = fragment;
                }
            }
        }
    }

    /**
     * Shows the alarm tip at most once: marking it seen before showing means later calls hide the
     * overlay instead. Nothing happens once the activity is destroyed.
     */
    private void showTipsIfNeeded() {

        if (!destroyed) {
            if (Settings2.getInstance(this).isTips() && !Settings2.getInstance(this).isAlarmTip()) {
                Settings2.getInstance(this).markAlarmTipSeen();
                tipsOverlay.setOnTouchListener(this::onTipsTouch);
                tipsOverlay.setVisibility(View.VISIBLE);
                tipsOverlayBackground.setVisibility(View.VISIBLE);
            } else {
                tipsOverlay.setVisibility(View.GONE);
                tipsOverlayBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Consumes every touch while the activity is alive, so the content below stays blocked. Only
     * the first touch after a showing starts the hide animation.
     */
    boolean onTipsTouch(View caller, MotionEvent event) {
        boolean handled = false;
        if (!destroyed) {
            if (tipsShown) {
                hideTips();
            }
            tipsShown = false;
            handled = true;
        }
        return handled;
    }

    /**
     * From Lollipop on, a circular reveal shrinks the background from half its height to 0 around
     * a point level with the middle of the tips text; a background 1000 tall starts at radius 500.
     * Before Lollipop the overlay fades out instead. Either way both views become GONE at the end,
     * after 250 ms.
     */
    private void hideTips() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator reveal = ViewAnimationUtils.createCircularReveal(tipsOverlayBackground, tipsOverlayBackground.getWidth() / 2, (int) (tipsTextView.getY() + tipsTextView.getMeasuredHeight() / 2), tipsOverlayBackground.getHeight() / 2, 0);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tipsOverlay.setVisibility(View.GONE);
                    tipsOverlayBackground.setVisibility(View.GONE);
                }
            });
            reveal.setStartDelay(0);
            reveal.setDuration(250);
            reveal.setInterpolator(new AccelerateInterpolator());
            reveal.start();
        } else {
            tipsOverlay.animate().setDuration(250).setInterpolator(new AccelerateInterpolator()).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tipsOverlay.setVisibility(View.GONE);
                    tipsOverlayBackground.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Animates from 0 to the mini player height. Each step slides the bar down by the value and
     * shrinks the bottom margin of the container and the tips overlay by the same amount, so
     * content fills the freed space. Animated runs wait 250 ms and last 250 ms; otherwise both
     * times are 0. The flag is cleared, and COLLAPSED posted, only when the animation ends.
     */
    private void collapseMiniPlayer(boolean animated) {
        if (miniPlayerExpanded) {
            ValueAnimator slideAnimator = ValueAnimator.ofFloat(0, getResources().getDimension(R.dimen.miniplayer_height));
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideAnimator.setStartDelay(animated ? 250 : 0);
            slideAnimator.setDuration(animated ? 250 : 0);
            slideAnimator.addUpdateListener(this::onCollapseAnimationUpdate);
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setMiniPlayerExpanded(false);

                    BaseApplication.getBus().post(new PlayerEvent(PlayerEvent.COLLAPSED));
                }
            });
            slideAnimator.start();
        }
    }

    /**
     * Worked example with a height of 56: value 20 gives a translation of 20 and a margin of 36.
     * At the end the margin is 0 and the bar sits fully below. The margin is truncated to an int.
     */
    void onCollapseAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        if (container != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.setMargins(0, 0, 0, (int) (getResources().getDimension(R.dimen.miniplayer_height) - value));
            container.requestLayout();

            params = (FrameLayout.LayoutParams) tipsOverlay.getLayoutParams();
            params.setMargins(0, 0, 0, (int) (getResources().getDimension(R.dimen.miniplayer_height) - value));
            tipsOverlay.requestLayout();
        }
        if (miniPlayer != null) {
            miniPlayer.setTranslationY(value);
        }
    }

    /**
     * Unlike collapse, the flag is set before animating, so a second expand while the slide runs
     * is ignored. The value runs from the height back to 0, and EXPANDED is posted at the end.
     */
    private void expandMiniPlayer(boolean animated) {
        if (!miniPlayerExpanded) {
            setMiniPlayerExpanded(true);

            ValueAnimator slideAnimator = ValueAnimator.ofFloat(getResources().getDimension(R.dimen.miniplayer_height), 0);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideAnimator.setStartDelay(animated ? 250 : 0);
            slideAnimator.setDuration(animated ? 250 : 0);
            slideAnimator.addUpdateListener(this::onExpandAnimationUpdate);
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    BaseApplication.getBus().post(new PlayerEvent(PlayerEvent.EXPANDED));
                }
            });
            slideAnimator.start();
        }
    }

    /**
     * Same mapping as collapse run backwards. With a height of 56, value 56 gives margin 0 and the
     * bar hidden; value 0 gives margin 56 and the bar in place.
     */
    void onExpandAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        if (container != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.setMargins(0, 0, 0, (int) (getResources().getDimension(R.dimen.miniplayer_height) - value));
            container.requestLayout();

            params = (FrameLayout.LayoutParams) tipsOverlay.getLayoutParams();
            params.setMargins(0, 0, 0, (int) (getResources().getDimension(R.dimen.miniplayer_height) - value));
            tipsOverlay.requestLayout();
        }
        if (miniPlayer != null) {
            miniPlayer.setTranslationY(value);
        }
    }

    /**
     * Bus handlers here forward to the UI thread because the work they trigger touches views.
     */
    @Subscribe
    public void onHomePagerEvent(final HomePagerEvent event) {
        runOnUiThread(() -> onHomePagerChanged(event));
    }

    void onHomePagerChanged(HomePagerEvent event) {
        onPagerScrolled(event.getState(), event.getScrollX());
    }

    @Subscribe
    @SuppressLint("NewApi")
    public void onMainColorChangeEvent(MainColorChangeEvent event) {
        runOnUiThread(this::refreshMiniPlayerColor);
    }

    /**
     * The checks skip the recolour after destruction or before injection.
     */
    void refreshMiniPlayerColor() {
        if (!destroyed && miniPlayer != null) miniPlayer.setBackgroundColor(BaseApplication.getPrimaryColor());
    }

    @Subscribe
    public void onMediaChangedEvent(MediaChangeEvent event) {
        runOnUiThread(this::updateMiniPlayerForMedia);
    }

    @Subscribe
    public void onPlaylistChangedEvent(PlaylistChangedEvent event) {
        Logger.logInfo("METADATA", " onPlaylistChangedEvent MainActivity");
        runOnUiThread(this::refreshMiniPlayerInfo);
    }

    /**
     * Handles only radios and podcasts; mixtape titles come from updateMixtapeProgress. A radio
     * whose playlist is empty leaves the old titles in place.
     */
    void refreshMiniPlayerInfo() {
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            WebRadios radio = (WebRadios) PlaybackController.getInstance().getMedia();

            Playlist playlist = MetadatasService.getPlaylist(radio.getRadioId());
            if (playlist.getMetadatas().size() > 0) {
                updateMiniPlayer(BaseApplication.getPicsUrl(playlist.getCurrentMetadata().getCoverImage()), R.drawable.placeholder_radio, playlist.getCurrentMetadata().getTitle(), playlist.getCurrentMetadata().getArtistName());
            }
        } else if (PlaybackController.getInstance().getMedia() instanceof PodcastEpisode) {
            PodcastEpisode podcastEpisode = (PodcastEpisode) PlaybackController.getInstance().getMedia();
            updateMiniPlayer(podcastEpisode.getPodcast().getPicture(), R.drawable.placeholder_miniplayer_podcast_cover, podcastEpisode.getTitle(), podcastEpisode.getPodcast().getTitle());
        }
    }

    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {

    }

    @Subscribe
    public void onSnackBarEvent(final SnackBarEvent event) {
        runOnUiThread(() -> showSnackBar(event));
    }

    /**
     * Anchored on the drawer layout. An action is added only when the event carries an action
     * label other than -1 together with a listener.
     */
    void showSnackBar(SnackBarEvent event) {
        Snackbar snackbar = Snackbar.make(drawerLayout, event.getText(), Snackbar.LENGTH_LONG);
        if (event.getAction() != -1 && event.getOnClickListener() != null)
            snackbar.setAction(event.getAction(), event.getOnClickListener());
        snackbar.show();
    }

    @Subscribe
    public void onMiniPlayerEvent(final MiniPlayerEvent miniPlayerEvent) {
        runOnUiThread(() -> handleMiniPlayerEvent(miniPlayerEvent));
    }

    /**
     * The event's animated flag chooses between the 250 ms slide and an instant change.
     */
    void handleMiniPlayerEvent(MiniPlayerEvent miniPlayerEvent) {
        if (miniPlayerEvent.shouldExpandMiniPlayer) {
            expandMiniPlayer(miniPlayerEvent.animated);
        } else {
            collapseMiniPlayer(miniPlayerEvent.animated);
        }
    }

    /**
     * Only records the state and moves nothing. onSaveInstanceState saves it, and expandMiniPlayer
     * and collapseMiniPlayer test it.
     */
    public void setMiniPlayerExpanded(boolean miniPlayerExpanded) {
        this.miniPlayerExpanded = miniPlayerExpanded;
    }

    /**
     * Builds a map of radios keyed by radio id, in response order; a repeated id keeps its first
     * slot but holds the last object. The radio whose id equals premium_id is flagged premium. The
     * map is published and saved, the setup applied, and SetupEvent posted. A failed request
     * finishes the activity, while a null body does nothing.
     */
    private void fetchSetup() {
        MTSAPI service = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
        Integer version = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            version = getResources().getInteger(R.integer.ws_version_number);
        }
        service.getSetup(getString(R.string.url_path_lang), version, getString(R.string.mts_radio_id), new Callback<Setup>() {
            @Override
            public void success(Setup setup, Response response) {
                onSetup(setup, response);
            }

            public void onSetup(Setup setup, Response response) {
                Logger.logInfo("WS", "getSetup success");
                if (setup != null) {
                    LinkedHashMap<Integer, WebRadios> listeners = new LinkedHashMap<>();

                    if (setup.getWebRadioses() != null) {
                        for (WebRadios listener : setup.getWebRadioses()) {

                            if (listener.getRadioId() == getResources().getInteger(R.integer.premium_id)) {
                                listener.setPremium(true);
                            }

                            listeners.put(listener.getRadioId(), listener);
                        }
                    }
                    BaseApplication.setWebRadios(listeners);
                    Settings2.getInstance(MainActivity.this).saveRadios(BaseApplication.getWebRadioList());

                    ((BaseApplication) getApplication()).applySetup(setup);

                    Logger.logWarning("MainActivity", "getSetup success");

                    BaseApplication.getBus().post(new SetupEvent());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                MainActivity.this.finish();
            }
        });
    }

    @Subscribe
    public void onAppInfo(AppInfosEvent appInfosEvent) {
        runOnUiThread(this::refreshMenu);
    }

    /**
     * Rebuilds the drawer entries, since the account, marketing, editorial and mixtape entries
     * depend on the app infos.
     */
    void refreshMenu() {
        menuFragment.rebuildMenuItems();
    }

    @Subscribe
    public void onLiveRefreshEvent(final LiveRefreshEvent event) {
        runOnUiThread(this::refreshLiveIfAvailable);
    }

    /**
     * Without a live video nothing happens. Otherwise the menu is rebuilt so the live entry can
     * appear, and the promo banner is checked.
     */
    void refreshLiveIfAvailable() {
        if (BaseApplication.getLiveVideo() != null) {
            menuFragment.rebuildMenuItems();
            checkLiveVideo();
        }
    }

    @Subscribe
    public void onLiveEnabled(LiveEnableEvent event) {
        runOnUiThread(this::refreshLiveOnShow);
    }

    void refreshLiveOnShow() {
        if (BaseApplication.getLiveVideo() != null) {
            menuFragment.rebuildMenuItems();
            checkLiveVideo();
        }
    }

    /**
     * Stores the URL for the MarketingFragment that the following selection creates.
     */
    public void showMarketing(String url) {
        pendingMarketingUrl = url;
        // The marketing entry is opened through openMixtapes, which sets pendingMixtapesTag, so it
        // is cleared again here.
        openMixtapes(MenuFragment.marketingMenuKey);
        pendingMixtapesTag = null;
    }

    public void showMixtapes() {
        openMixtapes(MenuFragment.mixtapesMenuKey);
    }

    /**
     * Playback position from PlaybackController while this activity is resumed.
     */
    @Override
    public void onProgress(int position) {
        updateMixtapeProgress(position);
    }

    /**
     * Sets the bar to the position over the controller's duration for any media. For a mixtape, it
     * looks up the song at the position divided by 1000 and truncated, so 61500 gives 61. The
     * cover (from the song's local file) and the titles reload only when that song differs from
     * the last one shown.
     */
    private void updateMixtapeProgress(int progress) {
        Media currentMedia = PlaybackController.getInstance().getMedia();
        int duration = PlaybackController.getInstance().getDuration();

        miniPlayerProgressBar.setMax(duration);
        miniPlayerProgressBar.setProgress(progress);

        if (currentMedia instanceof Mixtape) {
            MixtapeSong currentSong = ((Mixtape) currentMedia).getCurrentSong(progress / 1000);

            if (currentSong != null && (currentMixtapeSong == null || !currentMixtapeSong.equals(currentSong))) {
                currentMixtapeSong = currentSong;
                Uri imageUri = Uri.fromFile(new File(currentMixtapeSong.getCover()));
                PicassoProvider.getPicasso(getApplicationContext()).load(imageUri).fit().centerCrop().placeholder(R.drawable.placeholder_radio).into(miniPlayerJacketImageView);
                miniPlayerTitleTextView.setText(currentMixtapeSong.getTitle());
                miniPlayerSubTitleTextView.setText(currentMixtapeSong.getArtist());
            }
        }
    }

    @Subscribe
    public void onNoRadioFallBackEvent(NoRadioFallBackEvent playerEvent) {
        runOnUiThread(this::showNetworkError);
    }

    /**
     * Shown when the player has no radio to fall back to. An exception while showing the dialog is
     * swallowed, like the other dialogs here.
     */
    void showNetworkError() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.error_title).content(R.string.error_network).positiveText(android.R.string.ok);
        try {
            builder.show();
        } catch (Exception e) {

        }
    }

}
