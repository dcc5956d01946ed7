package fr.synonia.nrj;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import fr.synonia.nrj.ads.AdRepartition;
import fr.synonia.nrj.cast.CastManager;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.Mixtapes;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.models.Questionnaire;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.MainColorChangeEvent;
import fr.synonia.nrj.models.events.MixtapesEvent;
import fr.synonia.nrj.models.events.MoodsEvent;
import fr.synonia.nrj.services.LiveReceiver;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import redshift.service.CamHandlerService;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application class where we store data shared entire the application
 */
public class BaseApplication extends Application {

    private static final String tag = BaseApplication.class.getSimpleName();

    public static List<String> facebookPermissions =
            Arrays.asList("publish_actions");

    /**
     * Context of the application
     */
    private static Context appContext;

    private static WebRadios currentRadio;

    public static String advertisingId;

    /**
     * Event bus of the application
     */
    private static Bus bus;

    /**
     * Download tasks, keyed by mixtape URL
     */
    private static HashMap<String, AsyncTask> asyncTasks = new HashMap<>();

    /**
     * Base URL used by {@link #buildUrl(String)}
     */
    private static String apiBaseUrl;
    /**
     * Base URL of the pictures
     */
    private static String picsBaseUrl;
    /**
     * PICS URL for the player images
     */
    private static String playerPics;
    /**
     * URL of the player api
     */
    private static String playerApi;
    private static String newsApi;

    /**
     * Primary color of the application
     */
    private static int primaryColor;

    /**
     * {@link AppInfos} object of the application
     */
    private static AppInfos appInfos;

    /**
     * {@link WebRadios} by radio id
     */
    private static LinkedHashMap<Integer, WebRadios> webRadiosById =
            new LinkedHashMap<>();

    private static LiveVideo liveVideo;
    private static Setup setup;
    private static String camHandlerStatus = "ERROR";

    public static boolean dataLoaded = false;

    private static boolean initialized;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before onCreate so classes in secondary dex files can be loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        appContext = getApplicationContext();

        bus = new Bus(ThreadEnforcer.ANY);
        bus.register(this);

        FacebookSdk.sdkInitialize(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        PlaybackController.getInstance().init(getApplicationContext());
        MetadatasService.initService(this);
        StatsTracker.init(this);

        primaryColor = ContextCompat.getColor(this, R.color.primary);

        CastManager.getInstance().init(getAppContext(), getString(R.string.chromecast_app_id));

        // isInitialized() reports true from here on, even though ad config, the cam handler
        // status, the audience tracker and the advertising id are set up afterwards.
        initialized = true;

        AdRepartition.getInstance().loadConfig();

        if (CamHandlerService.getInstance(this) != null) {
            // The status is queried only while it still holds its "ERROR" default, so a stored
            // status is never refreshed.
            if (camHandlerStatus.equalsIgnoreCase("ERROR")) {
                camHandlerStatus = CamHandlerService.getInstance(getAppContext()).getStatus();
            }
        }

        AudienceTracker.init(getApplicationContext());

        // The advertising id lookup runs off the main thread. advertisingId stays null until it
        // finishes, and also when Play services are unavailable. A null result never overwrites an
        // earlier id.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return fetchAdvertisingId(params);
            }

            @Override
            protected void onPostExecute(String aVoid) {
                onAdvertisingIdLoaded(aVoid);
            }

            protected String fetchAdvertisingId(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException
                        | GooglePlayServicesRepairableException | IOException e) {
                    e.printStackTrace();
                }

                String advertisementIdentity = null;

                if (adInfo != null) {
                    try {
                        advertisementIdentity = adInfo.getId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                return advertisementIdentity;
            }

            protected void onAdvertisingIdLoaded(String adInfo) {
                Log.e("onPostExecute", "onPostExecute" + adInfo);
                if (adInfo != null) {
                    advertisingId = adInfo;
                }
            }
        }.execute();
    }

    @Override
    public void onTerminate() {
        bus.unregister(this);
        super.onTerminate();
        Logger.logDebug("BaseApplication", "onTerminate");
    }

    /**
     * Only session values are reset. Web radios, mixtapes, mood, live video, colors and base URLs
     * are kept.
     */
    public static void clearSession() {
        genreId = null;
        questionnaire = null;
        appInfos = null;
        currentRadio = null;
        dataLoaded = false;
        AudienceTracker.reset();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Bus getBus() {
        return bus;
    }

    /**
     * A null setup leaves every value unchanged. The API base URL is taken from getRadioPics() and
     * gets "mobile_1/" appended by setApiBaseUrl.
     */
    public static void applySetup(Setup setup) {
        if (setup != null) {
            BaseApplication.setup = setup;
            setPrimaryColor(setup.getRepeatPremium());
            setApiBaseUrl(setup.getRadioPics());
            setPicsBaseUrl(setup.getSongPics());
            setPlayerPics(setup.getPlayerPics());
            setPlayerApi(setup.getPlayerApi());
            setNewsApi(setup.getNewsApi());
        }
    }

    /**
     * The setup last applied, null before the first one
     */
    public static Setup getSetup() {
        return setup;
    }

    /**
     * Returns a new list in the map's insertion order, so changing it does not affect the stored
     * radios.
     */
    public static ArrayList<WebRadios> getWebRadioList() {
        ArrayList<WebRadios> radios = new ArrayList<>();
        for (Map.Entry<Integer, WebRadios> entry : webRadiosById.entrySet()) {
            radios.add(entry.getValue());
        }
        return radios;
    }

    public static void setWebRadios(
            LinkedHashMap<Integer, WebRadios> aWebRadios) {

        // Entries are copied into the existing map, so later changes to the argument are not seen.
        // A null argument throws after the clear and leaves the map empty.
        webRadiosById.clear();
        webRadiosById.putAll(aWebRadios);
    }

    public static WebRadios getPremiumRadio() {
        // Returns null when the premium id from resources is not among the loaded radios.
        return webRadiosById
                .get(getAppContext().getResources().getInteger(R.integer.premium_id));
    }

    public static WebRadios getWebRadio(int aRadioId) {
        if (webRadiosById.containsKey(aRadioId)) {
            return webRadiosById.get(aRadioId);
        }

        return null;
    }


    public static void setApiBaseUrl(String mApiBaseUrl) {
        // Nothing is inserted between the parts, so the base must end with a slash: "x/" gives
        // "x/mobile_1/".
        apiBaseUrl = mApiBaseUrl + "mobile_1/";
    }

    public static String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * Only spaces are encoded: "top hits.json" becomes apiBaseUrl + "top%20hits.json". Other
     * characters pass through as is. A null path throws.
     */
    public static String buildUrl(String pRelativePath) {
        return String
                .format(Locale.getDefault(),
                        "%s%s",
                        apiBaseUrl,
                        pRelativePath.replace(" ", "%20"));
    }

    public static void setPicsBaseUrl(String picsBaseUrl) {
        BaseApplication.picsBaseUrl = picsBaseUrl;
    }

    public static String getPicsUrl(String pPicsRelativePath) {
        String url;
        // A null path yields "" rather than a URL. Otherwise "p/" and "a b.jpg" give
        // "p/600x/a%20b.jpg".
        if (pPicsRelativePath == null) {
            url = "";
        } else {
            url = String.format(Locale.getDefault(), "%s600x/%s", picsBaseUrl,
                    pPicsRelativePath.replace(" ", "%20"));
            Logger.logInfo(tag, "PICS url " + url);
        }

        return url;
    }

    public static void setPlayerPics(String mPlayerPics) {
        playerPics = mPlayerPics;
    }

    public static void setPlayerApi(
            String aPlayerApi) {
        playerApi = aPlayerApi;
    }

    public static void setNewsApi(
            String aNewsApi) {
        newsApi = aNewsApi;
    }

    /**
     * Returns the primary color of the application
     */
    public static int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Sets the primary color of the whole application, this method send you also an event with
     * {@link MainColorChangeEvent} if needed
     */
    public static void setPrimaryColor(int color) {
        if (BaseApplication.primaryColor != color) {
            BaseApplication.primaryColor = color;
            getBus().post(new MainColorChangeEvent(primaryColor));
        }

    }

    public static AppInfos getAppInfos() {
        return appInfos;
    }

    public static void setAppInfos(AppInfos mAppInfos) {
        BaseApplication.appInfos = mAppInfos;

        // The capping is stored only when the infos have a marketing menu. Passing null clears
        // appInfos and leaves the settings untouched.
        if (BaseApplication.appInfos != null && BaseApplication.appInfos.hasMarketingMenu()) {
            Settings2.getInstance(appContext).setMarketingCapping(appInfos.getMarketingCapping());
        }
    }

    public static boolean isFacebookPublishAllowed() {
        // Requires both a current token holding publish_actions and the user's Facebook setting.
        return (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken()
                .getPermissions().contains("publish_actions"))
                && (Settings2.getInstance(getAppContext())
                .isFacebook()
        );
    }

    public static String getGenreId() {
        return genreId;
    }

    private static String genreId;

    private static Questionnaire questionnaire;

    public static Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public static void setQuestionnaire(
            Questionnaire mQuestionnaire) {
        questionnaire = mQuestionnaire;
    }

    private static double latitude = -1;

    public static void setSliderMin(double i) {
        latitude = i;
    }

    public static double getSliderMin() {
        return latitude;
    }

    private static double longitude = -1;

    public static double getSliderMax() {
        return longitude;
    }

    public static void setSliderMax(double i) {
        longitude = i;
    }

    public static String getGenreName() {
        // Returns "" when there are no app infos, the genre id is empty, or no genre matches.
        if (getAppInfos() != null && genreId != null && genreId.length() > 0) {
            for (Genre tempGenre : getAppInfos().getGenres()) {
                if (tempGenre.getId().equals(genreId)) {
                    return tempGenre.getName();
                }
            }
        }

        return "";
    }

    private static int selectedPodcastsTab = 0, count = 0;

    public static void setSelectedPodcastsTab(int i) {
        selectedPodcastsTab = i;
    }

    public static int getSelectedPodcastsTab() {
        return selectedPodcastsTab;
    }

    public static int getCount() {
        return count;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getPrimaryColorFromResources() {
        return ContextCompat.getColor(getAppContext(), R.color.primary);
    }

    public static void setCurrentRadio(WebRadios mCurrentRadio) {
        BaseApplication.currentRadio = mCurrentRadio;
    }

    public static WebRadios getCurrentRadio() {
        return currentRadio;
    }

    public static void setLiveVideo(
            LiveVideo aLiveVideo) {
        liveVideo = aLiveVideo;

        // The alarms are scheduled in order, and a parse failure stops the rest: a bad promo date
        // also skips the start and end alarms.
        try {
            schedulePromoAlarm();

            scheduleStartAlarm();

            scheduleEndAlarm();
        } catch (ParseException e) {
            Crashlytics.logException(e);
        }

    }

    private static void schedulePromoAlarm() throws ParseException {
        // A missing or empty date skips this alarm. Any alarm already scheduled with the same code
        // is left in place.
        if (liveVideo != null && liveVideo.getPromoStartDateString() != null
                && liveVideo.getPromoStartDateString().length() > 0) {


            Date date =
                    DateFormats.dateTimeFormat.parse(liveVideo.getPromoStartDateString());

            // Each alarm uses its own request code, so the three coexist. Scheduling again with
            // the same code replaces the earlier alarm.
            scheduleAlarm(123, date);
        }

    }

    private static void scheduleStartAlarm() throws ParseException {
        if (liveVideo != null && liveVideo.getStartDateString() != null
                && liveVideo.getStartDateString().length() > 0) {
            Date date =
                    DateFormats.dateTimeFormat.parse(liveVideo.getStartDateString());

            scheduleAlarm(124, date);
        }

    }

    private static void scheduleEndAlarm() throws ParseException {
        if (liveVideo != null && liveVideo.getEndDateString() != null
                && liveVideo.getEndDateString().length() > 0) {
            Date date =
                    DateFormats.dateTimeFormat.parse(liveVideo.getEndDateString());

            scheduleAlarm(125, date);
        }
    }

    private static void scheduleAlarm(int code, Date date) {
        AlarmManager am = (AlarmManager) getAppContext()
                .getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = buildAlarmIntent(code);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // From KitKat onward set() may be deferred, so setExact is used to fire at the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    pendingIntent);
        }
    }

    private static PendingIntent buildAlarmIntent(int code) {
        Intent intentAlarm = new Intent(getAppContext(), LiveReceiver.class);
        intentAlarm.putExtra("REFRESH", true);

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per code and refreshes its extras.
        return PendingIntent.getBroadcast(
                getAppContext(), code,
                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static LiveVideo getLiveVideo() {
        return liveVideo;
    }

    public static void setDataLoaded(boolean mDataLoaded) {
        BaseApplication.dataLoaded = mDataLoaded;
    }

    private static boolean homeLoaded;

    public static void setHomeLoaded(boolean mHomeLoaded) {
        BaseApplication.homeLoaded = mHomeLoaded;
    }

    public static boolean isHomeLoaded() {
        return homeLoaded;
    }

    public static Mixtapes getMixtapes() {
        return mixtapes;
    }

    public static void setMixtapes(
            Mixtapes aMixtapes) {
        BaseApplication.mixtapes = aMixtapes;
        // The event is sent even when the mixtapes are null.
        getBus().post(new MixtapesEvent());
    }

    public static Mixtape getMixtapeForRadio(WebRadios webRadios) {
        // Returns the first mixtape with a matching radio id. A null radio throws only when the
        // list is not empty.
        if (mixtapes != null && mixtapes.getMixtapes() != null && mixtapes.getMixtapes().size() > 0) {
            for (Mixtape mixtape : mixtapes.getMixtapes()) {
                if (mixtape.getRadioId() == webRadios.getRadioId()) {
                    return mixtape;
                }
            }
        }
        return null;
    }

    private static Mixtapes mixtapes;
    private static Mood mood;

    public static void setMood(Mood aMood) {
        BaseApplication.mood = aMood;
        getBus().post(new MoodsEvent());
    }

    public static Mood getMood() {
        return mood;
    }

    public static HashMap<String, AsyncTask> getAsyncTasks() {
        return asyncTasks;
    }

    @Subscribe
    public void OnDownloadFinishEvent(
            DownloadFinishEvent downloadFinishEvent) {
        // Removes the finished download from the task map, which is keyed by mixtape URL.
        asyncTasks.remove(downloadFinishEvent.getMixtapeUrl());
    }
}
