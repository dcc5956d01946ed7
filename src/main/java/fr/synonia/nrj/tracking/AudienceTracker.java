/*
 * Singleton that turns playback state, favorites, likes, alarms, mixtape downloads, account
 * events, shares and menu changes into Audience Manager signals. Event-bus @Subscribe handlers and
 * public send methods each fill a HashMap and pass it to sendHit. sendHit drops empty maps, drops
 * every hit when the app-name resource is empty, adds the site, period and device fields, and
 * signals with SegmentsCallback. Listening is tracked as a session held in currentMedia,
 * currentTrack and mediaStarted and moved along by sendMediaStart, restartTrack and sendMediaEnd,
 * while two Handler loops count playing seconds and send a progress hit every 20 seconds. init
 * must run first, because the constructor and the handlers read the static context.
 */
package fr.synonia.nrj.tracking;

import android.content.Context;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.adobe.mobile.AudienceManager;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.StringUtils;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AlarmChangedEvent;
import fr.synonia.nrj.models.events.AlarmPlayEvent;
import fr.synonia.nrj.models.events.AppDownloadEvent;
import fr.synonia.nrj.models.events.CreateAccountSuccessEvent;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.DownloadStartEvent;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;
import fr.synonia.nrj.models.events.LikedEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.SignInSuccessEvent;
import fr.synonia.nrj.models.events.TrackChangedEvent;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.redshift.nrjmaurice.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AudienceTracker {

    private final int refreshIntervalMs = 20000;
    static Context context;
    static AudienceTracker instance = null;
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
     * is an empty filler; Monday, which is 2, gives "L".
     */
    private final String[] dayNames = {"", "D", "L", "Ma", "Me", "J", "V", "S"};
    /**
     * Read from the adb_appname string in the constructor; an empty name sets trackingEnabled to
     * false, and sendHit then sends nothing.
     */
    String siteName = "";
    private boolean trackingEnabled = false;
    /**
     * Seconds of playback in the current session, counted by the one-second loop and reset only by
     * sendMediaEnd.
     */
    private int mediaElapsed = 0;
    /**
     * Seconds of playback of the current track; restartTrack and sendMediaEnd both set it back to
     * zero.
     */
    private int musicElapsed = 0;
    private String musicCategory = "A l’écoute";
    private Media currentMedia = null;
    private Metadata currentTrack = null;
    /**
     * True from a start hit until the matching end hit; it turns a repeated start for the same
     * media into a no-op and decides between restartTrack and sendMediaStart when the track
     * changes.
     */
    private boolean mediaStarted = false;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * tracker, and that thread must have one.
     */
    private Handler handler = new Handler();


    public AudienceTracker() {
        siteName = context.getResources().getString(R.string.adb_appname);
        trackingEnabled = siteName.length() > 0;

        // Progress loop: it re-posts itself every interval whether or not a hit is sent, and it
        // sends only while playing a media that has a known track or is a podcast episode.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlaybackController.getInstance().isPlaying() && currentMedia != null && (currentTrack != null || currentMedia instanceof PodcastEpisode))
                    sendMediaProgress();
                handler.postDelayed(this, refreshIntervalMs);
            }
        }, refreshIntervalMs);


        // Counter loop: it adds one to both elapsed counters for each second of playing time, so
        // paused or stopped time is not counted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlaybackController.getInstance().isPlaying()) {
                    mediaElapsed++;
                    musicElapsed++;
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        new AdvertisingIdSyncTask(this).execute();
    }

    /**
     * Only clears the reference; the next getInstance builds a new tracker, which, unlike one
     * built by init, is not registered on the event bus.
     */
    public static void reset() {
        instance = null;
    }

    public static void init(Context context) {
        AudienceTracker.context = context;
        instance = new AudienceTracker();
        BaseApplication.getBus().register(instance);
    }

    public static AudienceTracker getInstance() {
        if (instance == null)
            instance = new AudienceTracker();
        return instance;
    }

    /*
     * *********** tracking *********
     */

    public void sendMediaStart() {
        // Media is compared by reference: the same object while a session is open means the start
        // was already sent, so nothing is sent again.
        if (PlaybackController.getInstance().getMedia() == currentMedia && mediaStarted) {
            Logger.logTrace("DMP", "send start return");
            return;
        }
        // A different media while a session is open closes that session first, so its end hit
        // still carries the old media's fields and elapsed counts.
        if (currentMedia != null && mediaStarted) { // new media while playing/paused
            sendMediaEnd();
        }
        currentMedia = PlaybackController.getInstance().getMedia();
        currentTrack = PlaybackController.getInstance().getCurrentMetadata();
        if (currentMedia == null)
            return;

        HashMap<String, Object> data = new HashMap<>();
        data = addMediaInfo(data);
        if (!(currentMedia instanceof PodcastEpisode))
            data = addTrackInfo(data);

        // The map is empty only when the media is none of WebRadios, PodcastEpisode or Mixtape and
        // no track is known; currentMedia is cleared so that the progress loop stays idle.
        if (data.isEmpty()) {
            currentMedia = null;
            return;
        }

        data.put("multimediaSt", "1");
        data.put("musiqSt", "1");
        sendHit(data);
        // Set only after a non-empty start, so the empty case above leaves no session open.
        mediaStarted = true;
    }


    /**
     * Called by the 20-second loop; after 45 playing seconds on a web radio it sends multimediaTps
     * "45" and musiqTps with the seconds counted for the current track.
     */
    public void sendMediaProgress() {
        if (!PlaybackController.getInstance().isPlaying())  // only while playing
            return;

        HashMap<String, Object> data = new HashMap<>();
        data = addMediaInfo(data);
        // Checked before the track fields are added, so a media type that addMediaInfo ignores
        // gets no progress hit even when a track is known.
        if (data.isEmpty())
            return;

        data.put("multimediaTps", String.valueOf(mediaElapsed));
        if (!(currentMedia instanceof PodcastEpisode)) {
            data = addTrackInfo(data);
            data.put("musiqTps", String.valueOf(musicElapsed));
        }
        sendHit(data);
    }

    public void trackAdvertisingId() {
        new AdvertisingIdHitTask(this).execute();
    }

    /**
     * Unlike the start and progress hits, this adds track fields for podcasts too, whenever
     * currentTrack is set.
     */
    public void sendMediaEnd() {
        HashMap<String, Object> data = new HashMap<>();
        data = addMediaInfo(data);
        data = addTrackInfo(data);

        if (data.isEmpty())
            return;

        data.put("multimediaEnd", String.valueOf(mediaElapsed));
        data.put("musiqEnd", String.valueOf(musicElapsed));

        sendHit(data);
        // Clearing the session here lets the next PLAYING state open a new one, with both counters
        // starting from zero.
        currentMedia = null;
        mediaElapsed = 0;
        musicElapsed = 0;
        mediaStarted = false;
    }

    /**
     * Starts a new track inside the open session: only musicElapsed restarts, so mediaElapsed
     * keeps running across tracks.
     */
    public void restartTrack() {
        musicElapsed = 0;
        HashMap<String, Object> data = new HashMap<>();
        data = addMediaInfo(data);
        if (data.isEmpty())
            return;
        data = addTrackInfo(data);
        data.put("musiqSt", "1");
        sendHit(data);
    }

    /**
     * Fills the map in place and returns it; the category and name keys depend on the media's
     * class, and any other Media subclass adds nothing.
     */
    private HashMap<String, Object> addMediaInfo(HashMap<String, Object> data) {
        if (currentMedia == null)
            return data;
        if (currentMedia instanceof WebRadios) {
            data.put("multimediaCat", "Webradios");
            data.put("multimediaWebNom", ((WebRadios) currentMedia).getName());
        } else if (currentMedia instanceof PodcastEpisode) {
            data.put("multimediaNom", ((PodcastEpisode) currentMedia).getPodcast().getTitle());
            data.put("multimediaTitre", ((PodcastEpisode) currentMedia).getTitle());
            data.put("multimediaCat", "Podcast");
        } else if (currentMedia instanceof Mixtape) {
            data.put("multimediaWebNom", ((Mixtape) currentMedia).getTitle());
            data.put("multimediaCat", "Mixtape");
            data.put("multimediaHC", "hc");
        }
        return data;
    }

    private HashMap<String, Object> addTrackInfo(HashMap<String, Object> data) {
        if (currentTrack != null) {
            Logger.logTrace("DMP", "trackInfo not null");
            data.put("musiqTitle", currentTrack.getTitle());
            data.put("musiqArtis", currentTrack.getArtistName());
            data.put("musiqSup", "Audio");
            data.put("musiqRub", musicCategory);
        }
        return data;
    }

    /**
     * Reads the favorites list when the event arrives and reports "fav" when the radio's ID, as a
     * string, is in that list, otherwise "nonfav"; an unknown radio ID sends nothing.
     */
    @Subscribe
    public void sendFav(FavoriteChangeEvent event) {
        WebRadios webRadio = BaseApplication.getWebRadio(event.getRadioID());
        if (webRadio != null) {
            ArrayList<String> favorites = Settings2.getInstance(context).getFavorites();
            HashMap<String, Object> data = new HashMap<>();
            data.put("multimediaCat", "Webradios");
            data.put("multimediaWebNom", webRadio.getName());
            data.put("favori", favorites.contains(String.valueOf(event.getRadioID())) ? "fav" : "nonfav");
            sendHit(data);
        }
        PlaybackController.getInstance().getMedia();
    }

    /**
     * Runs only for web radios; title and artist come from that radio's current playlist metadata
     * in MetadatasService, not from currentTrack, while the media fields come from the session's
     * currentMedia.
     */
    @Subscribe
    public void sendLike(LikedEvent event) {
        if (PlaybackController.getInstance().getMedia() instanceof WebRadios) {
            Metadata metadata = MetadatasService.getPlaylist(((WebRadios) PlaybackController.getInstance().getMedia()).getRadioId())
                    .getCurrentMetadata();
            HashMap<String, Object> data = new HashMap<>();
            data = addMediaInfo(data);
            data.put("musiqLike", event.isLike() ? "like" : "dislike");
            data.put("musiqTitle", metadata.getTitle());
            data.put("musiqArtis", metadata.getArtistName());
            data.put("musiqSup", "Audio");
            sendHit(data);
        }
    }

    @Subscribe
    public void sendDownloadApp(AppDownloadEvent event) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("download", event.getAppName());
        sendHit(data);
    }

    @Subscribe
    public void playingChanged(PlayingEvent event) {
        Logger.logWarning("DMP", "playing state : " + event.getState() + " NRJPLayer playing? " + PlaybackController.getInstance().isPlaying());
        // Stopped, paused and error end the session and playing starts it; any other state is
        // ignored.
        switch (event.getState()) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
                if (currentMedia != null) {
                    sendMediaEnd();
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                sendMediaStart();
                break;
        }
    }

    @Subscribe
    public void onTrackChangedEvent(TrackChangedEvent event) {
        Logger.logTrace("DMP", "trackChanged");
        Metadata metadata = PlaybackController.getInstance().getCurrentMetadata();

        // Skips a repeated metadata object, and any change while the playing media is not the
        // session's media, for example while currentMedia is still null and a media is playing.
        if (metadata == currentTrack || PlaybackController.getInstance().getMedia() != currentMedia)
            return;

        currentTrack = metadata;
        // With an open session the new track restarts inside it; otherwise the change itself opens
        // the session.
        if (mediaStarted)
            restartTrack();
        else
            sendMediaStart();
    }

    @Subscribe
    public void onAlarmChangedEvent(AlarmChangedEvent e) {
        AlarmDatabase database = new AlarmDatabase(context);
        List<Alarm> alarms = database.alarmDao.getAll();
        if (alarms == null || alarms.size() == 0)
            return;

        Settings2 settings = Settings2.getInstance(context);
        // Returns when the stored alarm radio ID is -1 or matches no known web radio, since the
        // hit needs a radio name.
        if (settings.getAlarmRadioId() == -1)
            return;
        WebRadios webRadio = BaseApplication.getWebRadio(settings.getAlarmRadioId());
        if (webRadio == null)
            return;
        String h = "";
        // Concatenates every activated alarm with no separator: an alarm with day index 2 at 7:05
        // and one with index 7 at 9:30 give "L07:05S09:30".
        for (Alarm alarm : alarms) {
            if (alarm.isActivated()) {
                h += dayNames[alarm.getDayOfWeek()] + String.format(Locale.getDefault(), "%02d", alarm.getHour()) + ":" + String.format(Locale.getDefault(), "%02d", alarm.getMinute());
            }
        }

        if (h.length() > 0) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("reveilConfigDH", h);
            data.put("reveilConfigRadio", webRadio.getName());
            sendHit(data);
        }

        Logger.logTrace("DMP", "Alarms changed : \n " + alarms);
    }

    @Subscribe
    public void onAlarmPlayEvent(AlarmPlayEvent event) {
        Settings2 settings = Settings2.getInstance(context);
        if (settings.getAlarmRadioId() == -1)
            return;
        WebRadios webRadio = BaseApplication.getWebRadio(settings.getAlarmRadioId());
        if (webRadio == null)
            return;
        Calendar calendar = Calendar.getInstance();
        HashMap<String, Object> data = new HashMap<>();
        // Reports the moment the event is handled: on a Tuesday at 6:30 this gives "Ma" and
        // "06:30".
        data.put("reveilUtiDay", dayNames[calendar.get(Calendar.DAY_OF_WEEK)]);
        data.put("reveilUtiHeu", String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        data.put("reveilUtiRadio", webRadio.getName());
        sendHit(data);
    }

    @Subscribe
    public void sendStartDownload(DownloadStartEvent event) {
        WebRadios webRadios = BaseApplication.getWebRadio(event.getMixtapeRadioId());
        // A missing radio or name becomes an empty string, so the hit is still sent.
        String radioName = webRadios != null && webRadios.getName() != null ? webRadios.getName() : "";
        HashMap<String, Object> data = new HashMap<>();
        data.put("multimediaCat", "Webradios");
        data.put("multimediaWebNom", radioName);
        data.put("multimediaTitre", event.getMixtapeTitle());
        data.put("multimediaDwSt", "1");
        sendHit(data);
    }

    @Subscribe
    public void sendEndDownload(DownloadFinishEvent event) {
        WebRadios webRadios = BaseApplication.getWebRadio(event.getMixtapeRadioId());
        String radioName = webRadios != null && webRadios.getName() != null ? webRadios.getName() : "";
        HashMap<String, Object> data = new HashMap<>();
        data.put("multimediaCat", "Webradios");
        data.put("multimediaWebNom", radioName);
        data.put("multimediaTitre", event.getMixtapeTitle());
        data.put("multimediaDwCp", "1");
        sendHit(data);
    }

    @Subscribe
    public void onCreateAccountSuccessEvent(CreateAccountSuccessEvent event) {
        sendProfile();
    }

    @Subscribe
    public void onSignInSuccessEvent(SignInSuccessEvent event) {
        sendProfile();
    }

    /**
     * The hashed email is the only required field: a null or empty hash sends nothing, and each
     * other field is added only when Settings2 holds a non-empty value for it.
     */
    public void sendProfile() {
        String id = StringUtils.sha1Salted(Settings2.getInstance(context).getEmail());
        if (id == null || id.length() <= 0)
            return;
        HashMap<String, Object> data = new HashMap<>();
        data.put("identification", id);
        if (Settings2.getInstance(context).getGender().length() > 0)
            data.put("profilGenre", Settings2.getInstance(context).getGender());

        if (Settings2.getInstance(context).getBirthdate().length() > 0) {
            // Splits a yyyy-MM-dd birthdate into separate fields, so "1990-04-12" gives "1990",
            // "04" and "12"; a value that fails to parse leaves out the three date fields but the
            // rest is still sent.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                java.util.Date birthdate = simpleDateFormat.parse(Settings2.getInstance(context).getBirthdate());
                if (birthdate != null) {
                    data.put("profilAnNaiss", new SimpleDateFormat("yyyy", Locale.getDefault()).format(birthdate));
                    data.put("profilMoisNaiss", new SimpleDateFormat("MM", Locale.getDefault()).format(birthdate));
                    data.put("profilJourNaiss", new SimpleDateFormat("dd", Locale.getDefault()).format(birthdate));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String zipCode = Settings2.getInstance(context).getZipCode();
        if (!TextUtils.isEmpty(zipCode))
            data.put("profilZipcode", zipCode);
        String country = Settings2.getInstance(context).getCountry();
        if (!TextUtils.isEmpty(country))
            data.put("profilCtry", country);
        String city = Settings2.getInstance(context).getCity();
        if (!TextUtils.isEmpty(city))
            data.put("profilVille", city);
        sendHit(data);
    }

    public void sendFacebookStatus() {
        if (!Settings2.getInstance(context).isFacebook())
            return;
        HashMap<String, Object> data = new HashMap<>();
        data.put("facebook", "fbk actif");
        sendHit(data);
    }

    public void sendNavMenu() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("navMenu", musicCategory);
        sendHit(data);
    }


    final String getPeriod() {
        return DateFormats.scheduleFormat.format(new Date());
    }

    /**
     * Takes a raw HashMap and adds the common fields to the caller's own map; the empty check
     * comes first, so a hit is never made of common fields alone.
     */
    private void sendHit(HashMap data) {
        if (data == null || data.isEmpty() || !trackingEnabled)
            return;

        data.put("navNomSite", siteName);
        data.put("navPeriode", getPeriod());
        data.put("profilDevice", context.getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "mobile");
        Logger.logTrace("DMP sendHit", "sending hit : \n" + data);


        // The segments returned for the hit go to SegmentsCallback, which stores them through
        // Settings2.saveSegments.
        AudienceManager.signalWithData(data, SegmentsCallback.getInstance());
    }

    public void sendShare(String firstText, String secondText) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("share", firstText + " " + secondText);
        sendHit(data);
    }

    /**
     * Besides storing the category for later track hits, this sends it straight away as a navMenu
     * hit.
     */
    public void setMusicCategory(String musicCategory) {
        this.musicCategory = musicCategory;
        sendNavMenu();
    }
}
