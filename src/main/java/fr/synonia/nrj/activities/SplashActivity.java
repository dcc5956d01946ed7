/*
 * Runs the splash screen. It asks for coarse location and, when Play services and a position are
 * available, looks up a geolocated premium radio; after that it loads setup, app info and
 * questionnaire data. Where no position can be had, it loads the remote data without one. The
 * three loads report into a shared bit set. Once all three bits are in, it may prompt for push,
 * then waits for an interstitial ad or a timeout before opening the main or alarm screen. A launch
 * intent with the ALARM extra skips playback, error dialogs and ads.
 */
package fr.synonia.nrj.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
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
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.tbruyelle.rxpermissions.RxPermissions;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.ads.AdProvider;
import fr.synonia.nrj.ads.AdRepartition;
import fr.synonia.nrj.activities.alarm.AlarmActivity;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.GeoWebRadios;
import fr.synonia.nrj.models.Questionnaire;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AlarmPlayEvent;
import fr.synonia.nrj.push.PushHelper;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.services.alarm.AlarmReceiver;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedHashMap;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The location flow runs through the Google API connection callbacks, the location listener and
 * the raw ResultCallback, and each path ends by calling loadRemoteData or fetchPremium.
 */
public class SplashActivity extends AbstractActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Bit set of finished loading steps. Bits are ORed in as steps finish, and a retry clears them
     * so that only the steps of the current load count.
     */
    private int completedSteps = 0;
    /**
     * The flags sit at bits 0, 4 and 8, so requiredFlags is 1 | 16 | 256 = 273; checkLoadComplete
     * moves on only when completedSteps equals exactly this value.
     */
    private int setupFlag = 1 << 0;
    private int appInfosFlag = 1 << 4;
    private int questionnaireFlag = 1 << 8;
    private int requiredFlags = setupFlag | appInfosFlag | questionnaireFlag;
    public GeoWebRadios geoWebRadios;
    /**
     * Set in onDestroy; asynchronous callbacks check it so they start no playback and show no
     * dialog for an activity that is gone.
     */
    private boolean destroyed = false;
    /**
     * Keeps a second error dialog from opening while one is up when several calls fail; each
     * dialog button handler clears it.
     */
    private boolean dialogShowing = false;
    /**
     * True only on the first launch, since onCreate reads it before clearing the first-launch
     * setting; it decides whether the push prompt is shown.
     */
    private boolean showPushPrompt = false;
    private double latitude;
    private double longitude;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private MaterialDialog.Builder dialogBuilder;
    @InjectView(R.id.splashscreen)
    RelativeLayout rootview;
    @InjectView(R.id.versionName)
    TextView versionNameTextView;
    @InjectView(R.id.activityIndicator)
    @Optional
    View progressBar;
    private CountDownTimer timer;
    private AdProvider adController;
    private boolean adTimedOut = false;
    /**
     * Counts extra setup attempts; only a successful setup resets it to zero.
     */
    private int setupRetries = 0;
    /**
     * Typed callback for the location settings check, kept apart from this activity's raw
     * onResult, which takes the status of the update request.
     */
    private ResultCallback<LocationSettingsResult> settingsResultCallback = this::handleSettingsResult;

    @Override
    public void onResult(Result result) {
        // requestLocationUpdates is the only call here that registers this activity as a
        // ResultCallback, so the result is handled as that request's Status.
        handleStatus((Status) result);
    }

    @Override
    public boolean shouldLogAppEvents() {
        return true;
    }

    // Android lifecycle

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fused location updates whenever the screen leaves the foreground; nothing happens
        // if the client is missing or not connected.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Cancelling the ad timer keeps its onFinish from opening the next screen after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Phones are locked to portrait, while tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.activity_splash);
        ButterKnife.inject(this);

        if (!"nrjmaurice".contains("nrj")) {
            IndeterminateProgressDrawable drawable = new IndeterminateProgressDrawable(this);
            int color = ContextCompat.getColor(this, R.color.activity_indicator_splash);
            drawable.setTint(color);
            ((ProgressBar) progressBar).setIndeterminateDrawable(drawable);
        }

        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelApp)
                .setScreenNameResource(R.string.NRJPageOpen)
                .sendScreen();

        // Both checks must read the first-launch setting before it is cleared just below; if the
        // order were swapped, showPushPrompt would always be false.
        if (Settings2.getInstance(this).isFirstLaunch()) {
            Settings2.getInstance(this).setTips(true);
        }
        showPushPrompt = Settings2.getInstance(this).isFirstLaunch();
        Settings2.getInstance(this).setFirstLaunch(false);

        // Le lien différé est récupéré sans traitement
        AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> {
        });

        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelApp)
                .setScreenNameResource(R.string.NRJPageSplashscreen)
                .sendScreen();
        // Below KitKat the alarms are restored at each launch through AlarmReceiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            AlarmReceiver.restoreAlarms(this);
        }

        // If the package info can't be read, the exception is logged and the label keeps the text
        // from the layout.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNameTextView.setText(getString(R.string.version_name, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        Config.setContext(getApplicationContext());
        AudienceTracker.getInstance().sendFacebookStatus();
        // The ad starts loading now so it can be ready when the data load ends; the location
        // permission request then drives the rest of the flow.
        this.loadAds();
        requestLocationPermission();
    }

    // Location services

    private void requestLocationPermission() {
        // The permission result, granted or not, goes to onGooglePlayCheck, which starts either
        // the location lookup or the data load.
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(this::onGooglePlayCheck);
    }

    /**
     * With permission and working Play services it builds the client, the request and the settings
     * request in that order, because each one uses the one before, and then connects. If Play
     * services need an update, the error dialog is shown and cancelling it loads the data. Any
     * other case loads the data without a position.
     */
    void onGooglePlayCheck(Boolean granted) {
        if (granted) {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
            if (result == ConnectionResult.SUCCESS) {
                this.buildGoogleApiClient();
                this.createLocationRequest();
                this.buildLocationSettingsRequest();
                googleApiClient.connect();
            } else if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                // The dialog is started with request code 1234, which onActivityResult does not
                // list, so its result falls into the default branch and loads the data.
                Dialog dialog = googleAPI.getErrorDialog(this, result, 1234);
                dialog.setOnCancelListener(d -> loadRemoteData());
                dialog.show();
            } else {
                loadRemoteData();
            }
        } else {
            loadRemoteData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 20001 comes from the connection or settings resolution and 10001 from the update request
        // resolution. Both are handled the same way: on RESULT_OK a fix is requested, and on any
        // other result the data is loaded without a position.
        switch (requestCode) {
            case 20001: {
                switch (resultCode) {
                    case RESULT_OK: {
                        requestLocationUpdates();
                        break;
                    }
                    default: {
                        stopLocationUpdates();
                        loadRemoteData();
                        break;
                    }
                }
                break;
            }
            case 10001: {
                switch (resultCode) {
                    case RESULT_OK: {
                        requestLocationUpdates();
                        break;
                    }
                    default: {
                        stopLocationUpdates();
                        loadRemoteData();
                        break;
                    }
                }
                break;
            }
            // Results for any other request code, such as the Play services update dialog, load
            // the data straight away.
            default: {
                loadRemoteData();
            }
        }
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Asks for a single low-power fix that expires after 500 ms; the settings request built next
     * wraps this request, so it must be created first.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setExpirationDuration(500L);
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    private void requestLocationUpdates() {
        // Without a connected client no fix can be had, so the data load goes ahead without a
        // position.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this).setResultCallback(this);
        } else {
            loadRemoteData();
            stopLocationUpdates();
        }
    }

    private void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    protected void checkLocationSettings() {
        // The result of the settings check is handed to handleSettingsResult through
        // settingsResultCallback.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest).setResultCallback(settingsResultCallback);
    }

    // Networking

    /*
        Lance les trois webservices ; chacun positionne son bit dans completedSteps
     */
    private void loadRemoteData() {
        // All three calls run at once and may finish in any order, since each one only ORs its own
        // bit and then calls checkLoadComplete.
        this.fetchSetup();
        this.fetchAppInfos();
        this.fetchQuestionnaire();
    }

    private void fetchQuestionnaire() {
        MTSAPI webservice = ServiceFactory.create(MTSAPI.class).createService(this.getString(R.string.mts_base_url));
        // A version number below 2 is passed as null; 2 or more is passed as is.
        Integer version = this.getResources().getInteger(R.integer.ws_version_number) >= 2 ? this.getResources().getInteger(R.integer.ws_version_number) : null;
        webservice.getQuestionnaire(this.getString(R.string.url_path_lang), version, this.getString(R.string.mts_radio_id), new Callback<Questionnaire>() {
            @Override
            public void success(Questionnaire questionnaire, Response response) {
                Logger.logInfo(TAG, "getForm success");
                BaseApplication.setQuestionnaire(questionnaire);
                // The bit is set on failure as well, so a failed questionnaire never blocks the
                // splash screen.
                completedSteps = completedSteps | questionnaireFlag;
                checkLoadComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.logInfo(TAG, "getForm error " + error.getLocalizedMessage());
                completedSteps = completedSteps | questionnaireFlag;
                checkLoadComplete();
            }
        });
    }

    private void fetchAppInfos() {
        MTSAPI webservice = ServiceFactory.create(MTSAPI.class).createService(this.getString(R.string.mts_base_url));
        Integer version = this.getResources().getInteger(R.integer.ws_version_number) >= 2 ? this.getResources().getInteger(R.integer.ws_version_number) : null;

        webservice.getAppInfos(this.getString(R.string.url_path_lang), version, this.getString(R.string.mts_radio_id), new Callback<AppInfos>() {
            @Override
            public void success(AppInfos appInfos, Response response) {
                Logger.logInfo(TAG, "getAppInfos success");
                BaseApplication.setAppInfos(appInfos);
                completedSteps = completedSteps | appInfosFlag;
                checkLoadComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.logInfo(TAG, "getAppInfos failure " + error.getLocalizedMessage());
                // The appInfos bit stays unset here, so the load can only finish after a retry
                // from the error dialog, or through the alarm path in handleNetworkError.
                handleNetworkError(error);
            }
        });
    }

    private void fetchSetup() {
        Logger.logInfo(TAG, "getSetup " + setupRetries);
        MTSAPI webservice = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
        Integer version = this.getResources().getInteger(R.integer.ws_version_number) >= 2 ? this.getResources().getInteger(R.integer.ws_version_number) : null;
        webservice.getSetup(this.getString(R.string.url_path_lang), version, getString(R.string.mts_radio_id), new Callback<Setup>() {
            @Override
            public void success(Setup setup, Response response) {
                // A null body counts as a failure: with setupRetries at 0 and then 1 the call runs
                // again, and when it reaches 2 the third failure opens the error dialog.
                if (setup == null) {
                    if (setupRetries == 2) {
                        handleNetworkError(null);
                    } else {
                        setupRetries++;
                        fetchSetup();
                    }
                } else {
                    setupRetries = 0;
                    Logger.logInfo(TAG, "getSetup success");
                    // The last listened radio is read before the web radio list is replaced, so it
                    // can be looked up in the new list below.
                    int radioId = Settings2.getInstance(BaseApplication.getAppContext()).getLastListenedRadio();
                    LinkedHashMap<Integer, WebRadios> filteredWebRadios = new LinkedHashMap<>();
                    for (WebRadios webRadios : setup.getWebRadioses()) {
                        // The radio whose id matches premium_id is marked premium. If fetchPremium
                        // stored a geolocated radio beforehand, its id, logo, claim, region and
                        // stream URLs are copied onto it.
                        if (webRadios.getRadioId() == getResources().getInteger(R.integer.premium_id)) {
                            webRadios.setPremium(true);
                            if (geoWebRadios != null) {
                                webRadios.setGeoId(geoWebRadios.getId());
                                webRadios.setLogo(geoWebRadios.getLogo());
                                webRadios.setLogoHD(webRadios.getLogoHD());
                                webRadios.setGeoClaim(geoWebRadios.getClaim());
                                webRadios.setGeoRegion(geoWebRadios.getRegion());
                                webRadios.setGeoUrl64kAac(geoWebRadios.getUrl64kAac());
                                webRadios.setGeoUrl128kMp3(geoWebRadios.getUrl128kMp3());
                                webRadios.setGeoUrlHdAac(geoWebRadios.getUrlHdAac());
                            }
                        }
                        // Only radios with a non-empty logo are kept. They are keyed by radio id
                        // in the order the setup lists them, so a repeated id keeps its first
                        // position but takes the later value.
                        if (webRadios.getLogo().length() > 0) {
                            filteredWebRadios.put(webRadios.getRadioId(), webRadios);
                        }
                    }
                    BaseApplication.setWebRadios(filteredWebRadios);
                    WebRadios webRadios = BaseApplication.getWebRadio(radioId);
                    // With no alarm radio chosen yet, the premium radio becomes the alarm default.
                    if (!Settings2.getInstance(SplashActivity.this).hasAlarmRadio()) {
                        Settings2.getInstance(SplashActivity.this).setAlarmRadioId(BaseApplication.getPremiumRadio().getRadioId());
                    }

                    BaseApplication application = (BaseApplication) SplashActivity.this.getApplication();
                    BaseApplication.applySetup(setup);
                    // The last listened radio starts playing only if it is still in the list, the
                    // activity is alive and this is not an alarm launch. When there is no network,
                    // playback is stopped right after it starts.
                    if (webRadios != null && !destroyed && !getIntent().hasExtra("ALARM")) {
                        PlaybackController.getInstance().play(webRadios);
                        if (!NetworkUtils.isNetworkAvailable()) {
                            PlaybackController.getInstance().stop();
                        }
                    }
                    completedSteps = completedSteps | setupFlag;
                    checkLoadComplete();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.logInfo("WS", "getSetup failure " + error.getLocalizedMessage());
                // setupRetries is not reset on failure, so after a retry from the error dialog a
                // single further setup failure brings the dialog back at once.
                if (setupRetries == 2) {
                    handleNetworkError(error);
                } else {
                    setupRetries++;
                    fetchSetup();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void handleNetworkError(RetrofitError error) {
        // No error dialog for alarm launches or for a finishing or destroyed activity. An alarm
        // launch opens the alarm screen at once, since no one is there to answer a dialog.
        if (getIntent().hasExtra("ALARM") && !isFinishing() && !destroyed) {
            openNextScreen();
        } else if (!getIntent().hasExtra("ALARM") && !isFinishing() && !destroyed) {
            // The builder is created once and reused for every later error.
            if (dialogBuilder == null) {
                dialogBuilder = new MaterialDialog.Builder(this);
                dialogBuilder.title(R.string.error_title)
                        .content(R.string.error_network)
                        .positiveText(R.string.action_retry)
                        .negativeText(R.string.cancel)
                        .cancelable(false)
                        .onPositive(this::onRetryClicked)
                        .onNegative(this::onQuitClicked)
                        .onNeutral(this::onIgnoreClicked);
            }
            if (!dialogShowing) {
                // Any exception from show is swallowed, and dialogShowing then stays false, so a
                // later error can try to show the dialog again.
                try {
                    dialogBuilder.show();
                    dialogShowing = true;
                } catch (Exception ignored) {
                }
            }
        }

    }

    void onRetryClicked(MaterialDialog dialog, DialogAction which) {
        // Reloads all three calls, so the load is complete once all three have finished again.
        completedSteps = 0;
        // setupRetries is left as it was, so a setup that already used its retries gets only one
        // more attempt.
        loadRemoteData();
        dialogShowing = false;
    }

    void onQuitClicked(MaterialDialog dialog, DialogAction which) {
        // Closing the splash screen ends the launch without opening another screen.
        finish();
        dialogShowing = false;
    }

    void onIgnoreClicked(MaterialDialog dialog, DialogAction which) {
        dialogShowing = false;
    }

    /**
     * The coordinates are passed to BaseApplication's slider setters and tracking consent is
     * turned on. With no network the premium lookup is skipped and the data loads without it. On
     * success the geolocated radio is stored before loadRemoteData, so fetchSetup can merge it
     * into the premium radio. A failure opens the error dialog.
     */
    private void fetchPremium(double latitude, double longitude) {
        BaseApplication.setSliderMin(latitude);
        BaseApplication.setSliderMax(longitude);
        StatsTracker.setConsent(true);
        if (!NetworkUtils.isNetworkAvailable()) {
            loadRemoteData();
        } else {
            MTSAPI webservice = ServiceFactory.create(MTSAPI.class).createService(this.getString(R.string.mts_base_url));
            Integer version = this.getResources().getInteger(R.integer.ws_version_number) >= 2 ? this.getResources().getInteger(R.integer.ws_version_number) : null;
            webservice.getPremium(this.getString(R.string.url_path_lang), version,
                    this.getString(R.string.mts_radio_id), latitude, longitude, new Callback<GeoWebRadios>() {
                        @Override
                        public void success(GeoWebRadios geoWebRadios, Response response) {
                            SplashActivity.this.geoWebRadios = geoWebRadios;
                            loadRemoteData();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            handleNetworkError(error);
                        }
                    });
        }
    }

    /*
        Synchronisation des appels des webservices
     */
    private synchronized void checkLoadComplete() {
        // Example: once setup (1) and appInfos (16) are in, completedSteps is 17, which is not
        // 273, so nothing happens; when the questionnaire adds 256 the value is 273 and the flow
        // moves on.
        if (completedSteps == requiredFlags) {
            if (PushHelper.isPushAvailable(this)) {
                if (showPushPrompt) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.push_title)
                            .content(R.string.push_content)
                            .positiveText(R.string.action_activate)
                            .negativeText(R.string.cancel)
                            .cancelable(false)
                            .onPositive(this::onPushActivate)
                            .onNegative(this::onPushLater)
                            .onNeutral(this::onPushNeutral);
                    // The push dialog is shown only for a live activity, and its buttons are the
                    // only way on to proceed; if it can't be shown, the flow stops here.
                    if (!isFinishing() && !destroyed) {
                        try {
                            builder.show();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    proceed();
                }
            } else {
                proceed();
            }
        }
    }

    /**
     * A failed push registration is logged and the flow moves on anyway.
     */
    void onPushActivate(MaterialDialog dialog, DialogAction which) {
        try {
            PushHelper.register(this);
        } catch (PushHelper.PushUnavailableException e) {
            Crashlytics.logException(e);
        }

        proceed();
    }

    void onPushLater(MaterialDialog dialog, DialogAction which) {
        proceed();
    }

    void onPushNeutral(MaterialDialog dialog, DialogAction which) {
        proceed();
    }

    /**
     * An initialized app that was not launched by an alarm waits for the ad; otherwise the next
     * screen opens at once.
     */
    private void proceed() {
        if (BaseApplication.isInitialized() && !getIntent().hasExtra("ALARM")) {
            this.waitForAd();
        } else {
            this.openNextScreen();
        }
    }

    // Ads

    private void loadAds() {
        // The provider may be null; waitForAd then skips the ad.
        this.adController = AdRepartition.getInstance().getProvider(AdRepartition.TYPE_INTERSTITIAL);
        if (adController != null) {
            this.adController.init(this);
            this.adController.setHost(new AdProvider.AdHost() {
            });
        }
    }

    private void waitForAd() {
        if (adController == null) {
            this.adTimedOut = true;
            this.openNextScreen();
        } else {
            adController.show();
            // The timer runs 8000 ms with ticks every 500 ms and opens the next screen when it
            // ends. Each tick cancels the timer once adTimedOut is set, and a cancelled timer
            // never reaches onFinish.
            timer = new CountDownTimer(8000L, 500L) {
                @Override
                public void onTick(long l) {
                    Logger.logInfo("TIMEOUT","TICK " + adTimedOut);
                    if (adTimedOut) {
                        this.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    Logger.logInfo("TIMEOUT","FINISH");
                    openNextScreen();
                }
            };
            timer.start();
        }
    }
    /**
     * Clears the ad timer first so that onFinish can't run a second time after the screen has been
     * opened.
     */
    private void openNextScreen() {
        Logger.logInfo("TIMEOUT", "adFinished");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!getIntent().hasExtra("ALARM")) {
            Intent openMainActivity = new Intent(SplashActivity.this, MainActivity.class);
            // The launch extras are forwarded, so the next screen gets whatever this activity was
            // started with.
            openMainActivity.putExtras(getIntent());
            startActivity(openMainActivity);
        } else {
            Intent openAlarmActivity = new Intent(SplashActivity.this, AlarmActivity.class);
            openAlarmActivity.putExtras(getIntent());
            startActivity(openAlarmActivity);
            // AlarmPlayEvent is posted on the shared bus after the alarm screen is started.
            BaseApplication.getBus().post(new AlarmPlayEvent());
        }
        // The splash screen closes so that back navigation does not return to it.
        finish();
    }

    // Google API callbacks

    @Override
    public void onConnected(Bundle bundle) {
        // A cached last location avoids waiting for a fresh fix; with none, the settings check
        // decides whether a fix can be requested.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            fetchPremium(latitude, longitude);
            this.stopLocationUpdates();
        } else {
            checkLocationSettings();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection gives up on location and loads the data without a position.
        this.loadRemoteData();
        this.stopLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure starts its resolution with request code 20001, which
        // onActivityResult handles; if it can't start, or there is no resolution, the data loads
        // without a position.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 20001);
            } catch (IntentSender.SendIntentException e) {
                loadRemoteData();
                this.stopLocationUpdates();
            }
        } else {
            loadRemoteData();
            this.stopLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The request asks for a single update, so this normally runs once; the position is used
        // to look up the premium radio, and the updates are then stopped.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        fetchPremium(latitude, longitude);
        this.stopLocationUpdates();
    }

    void handleSettingsResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // SUCCESS requests a fix. RESOLUTION_REQUIRED shows the system dialog with code 20001.
        // SETTINGS_CHANGE_UNAVAILABLE loads the data without a position. Any other status code
        // does nothing here.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Logger.logTrace("", "All location settings are satisfied.");
                requestLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Logger.logTrace("", "Location settings are not satisfied. Show the user a dialog toupgrade location settings ");
                try {
                    status.startResolutionForResult(this, 20001);
                } catch (IntentSender.SendIntentException e) {
                    this.stopLocationUpdates();
                    this.loadRemoteData();
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Logger.logTrace("", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                this.stopLocationUpdates();
                this.loadRemoteData();
                break;
        }
    }

    /**
     * A failed update request loads the data without a position. A successful one that carries a
     * resolution starts it with code 10001. Otherwise the last known location is used, or the data
     * loads without one.
     */
    public void handleStatus(Status status) {
        if (!status.isSuccess()) {
            this.loadRemoteData();
            this.stopLocationUpdates();
        } else if (status.hasResolution()) {
            try {
                status.startResolutionForResult(this, 10001);
            } catch (IntentSender.SendIntentException e) {
                Logger.logWarning(TAG, "problem with startResolutionForResult");
            }
        } else {
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                fetchPremium(latitude, longitude);
                this.stopLocationUpdates();
            } else {
                this.loadRemoteData();
                this.stopLocationUpdates();
            }
        }
    }
}
