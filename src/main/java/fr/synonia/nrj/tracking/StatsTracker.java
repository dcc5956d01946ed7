package fr.synonia.nrj.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.MediaPlayer;
import com.atinternet.tracker.RichMedia;
import com.atinternet.tracker.Tracker;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.StringUtils;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and sends tracking hits for one screen or event. Until init has created the tracker,
 * every setter does nothing and every sender returns early. Setters return this so calls can be
 * chained.
 */
public class StatsTracker {
    public static boolean trackingEnabled = true;

    /**
     * Singleton Tracker
     */
    private static Tracker tracker;
    private static MediaPlayer mediaPlayer;
    private static String identifier;

    private RichMedia currentMedia;
    /**
     * Holds an integer resource id, not the level itself. sendGesture and sendScreen resolve it
     * through Resources.getInteger at send time.
     */
    private int level2 = -1;
    private String section;
    private String subsection;
    private String screenName;
    private HashMap<String, Object> customObjects = new HashMap<>();
    private HashMap<Integer, String> customVars = new HashMap<>();
    /**
     * Static, so it is shared by every instance. sendScreen reads it at send time.
     */
    private static boolean consent;

    /**
     * Creates a new tracking hit builder.
     */
    public StatsTracker() {
        if (tracker != null) {
            customObjects = new HashMap<>();
            customVars = new HashMap<>();
        }
    }

    /**
     * Init Xiti tracker
     */
    public static void init(Context context) {
        // The identifier is stored even when the tracker is not created below.
        identifier = DeviceUtils.getDeviceId(context);
        String subdomain = context.getString(R.string.SUBDOMAIN);
        String siteId = context.getString(R.string.SITEID);

        // Both strings must be non-empty. Otherwise tracker and mediaPlayer stay null, which turns
        // every other method into a no-op.
        if (!TextUtils.isEmpty(siteId) && !TextUtils.isEmpty(subdomain)) {
            HashMap<String, Object> configMap = new HashMap<>();
            configMap.put("log", subdomain);
            configMap.put("site", siteId);
            configMap.put("identifier", identifier);
            configMap.put("storage", "required");
            configMap.put("hashUserId", true);
            tracker = new Tracker(context, configMap);
            // Created once per init. All audio events from all instances go through this one
            // player.
            mediaPlayer = tracker.Players().add();
        }
    }

    /**
     * Factory method.
     *
     * @return a new StatsTracker instance.
     */
    public synchronized static StatsTracker create() {
        return new StatsTracker();
    }

    /**
     * Set level2 of tracker
     *
     * @param level2 level2
     * @return StatsTracker for fluent pattern
     */
    public StatsTracker setLevel2(int level2) {
        if (tracker == null) {
            return this;
        }
        this.level2 = level2;
        return this;
    }

    /**
     * Set section of tracker
     *
     * @param sectionResId section resource id
     * @return StatsTracker for fluent pattern
     */
    public StatsTracker setSection(final int sectionResId) {
        if (tracker == null) {
            return this;
        }
        // The resource is resolved through the application context and sanitized. setScreenName
        // stores its title unsanitized.
        section = StringUtils.sanitize(BaseApplication.getAppContext().getString(sectionResId));
        return this;
    }

    /**
     * Set subsection of tracker
     *
     * @param subsection subsection
     * @return StatsTracker for fluent pattern
     */
    public StatsTracker setSubsection(final String subsection) {
        if (tracker == null) {
            return this;
        }
        this.subsection = StringUtils.sanitize(subsection);
        return this;
    }

    /**
     * Set the name of tracker with a resource.
     *
     * @param titleResId the new title of tracker
     * @return StatsTracker for fluent pattern
     */
    public StatsTracker setScreenNameResource(final int titleResId) {
        if (tracker == null) {
            return this;
        }
        setScreenName(BaseApplication.getAppContext().getString(titleResId));
        return this;
    }

    /**
     * Set the name of tracker.
     *
     * @param title the new title of tracker
     * @return StatsTracker for fluent pattern
     */
    public StatsTracker setScreenName(String title) {
        if (tracker == null) {
            return this;
        }
        screenName = title;
        return this;
    }

    /**
     * Set label of tracker
     *
     * @param label new label
     * @return StatsTracker for fluent pattern
     */
    public StatsTracker setCustomLabel(String label) {
        if (tracker == null) {
            return this;
        }
        // Key "3" holds a single label, so a later call replaces it. The sanitized label is
        // wrapped in brackets, so "abc" is stored as "[abc]".
        customObjects.put("3", String.format("[%s]", StringUtils.sanitize(label)));
        return this;
    }

    /**
     * Add custom var
     *
     * @param key   custom var key
     * @param value custom var value
     * @return StatsTracker for fluent pattern
     */

    public StatsTracker addCustomVar(Integer key, String value) {
        if (tracker == null) {
            return this;
        }
        // A repeated key replaces the earlier value. sendScreen sends these with Screen scope.
        customVars.put(key, value);
        return this;
    }

    /**
     * Send one tracking gesture with current section
     *
     * @param name name of gesture
     */
    public void sendGesture(String name) {
        // A null or empty gesture name sends nothing.
        if (tracker == null || TextUtils.isEmpty(name)) {
            return;
        }
        // Null is turned into "" so the isEmpty checks below are safe. This also writes "" back
        // into the fields, and sendScreen later turns "" into null.
        section = !TextUtils.isEmpty(section) ? section : "";
        subsection = !TextUtils.isEmpty(subsection) ? subsection : "";

        // The overload is chosen so that an empty chapter is never passed to the gesture.
        if (section.isEmpty()) {
            if (subsection.isEmpty()) {
                tracker.Gestures().add(StringUtils.sanitize(name)).setLevel2(BaseApplication.getAppContext().getResources().getInteger(level2)).sendTouch();
            } else {
                tracker.Gestures().add(StringUtils.sanitize(name), subsection).setLevel2(BaseApplication.getAppContext().getResources().getInteger(level2)).sendTouch();
            }
        } else {
            if (subsection.isEmpty()) {
                tracker.Gestures().add(StringUtils.sanitize(name), section).setLevel2(BaseApplication.getAppContext().getResources().getInteger(level2)).sendTouch();
            } else {
                tracker.Gestures().add(StringUtils.sanitize(name), section, subsection).setLevel2(BaseApplication.getAppContext().getResources().getInteger(level2)).sendTouch();
            }
        }
    }

    /**
     * Send audio event.
     *
     * @param media    to be sent with section
     * @param audioKey audio event key (AUDIO_PLAY, AUDIO_PAUSE)
     * @param position position inside
     */
    public StatsTracker sendAudioEvent(final Media media, final String audioKey, double position) {
        if (tracker == null) {
            return this;
        }

        // web radios are tracked as live audio, everything else as on-demand audio
        boolean isLive = false;
        // The parts are joined with "::". A podcast episode gives "podcast::<podcast
        // title>::<episode title>". A Media of any other type gives an empty section.
        ArrayList<String> sectionArray = new ArrayList<>();

        if (media instanceof WebRadios) {
            isLive = true;
            sectionArray.add("audio");

            // A web radio's xiti value is preferred. The name is used, under "webradios", only
            // when there is no xiti value.
            if (((WebRadios) media).getXiti() != null && ((WebRadios) media).getXiti().length() > 0) {
                sectionArray.add(StringUtils.sanitize(((WebRadios) media).getXiti()));
            } else if (((WebRadios) media).getName() != null && ((WebRadios) media).getName().length() > 0) {
                sectionArray.add("webradios");
                sectionArray.add(StringUtils.sanitize(((WebRadios) media).getName()));
            }
        } else if (media instanceof PodcastEpisode) {
            sectionArray.add("podcast");

            if (((PodcastEpisode) media).getPodcast() != null && ((PodcastEpisode) media).getPodcast().getTitle() != null && ((PodcastEpisode) media).getPodcast().getTitle().length() > 0) {
                sectionArray.add(StringUtils.sanitize(((PodcastEpisode) media).getPodcast().getTitle()));
            }

            if (((PodcastEpisode) media).getTitle() != null && ((PodcastEpisode) media).getTitle().length() > 0) {
                sectionArray.add(StringUtils.sanitize(((PodcastEpisode) media).getTitle()));
            }
        } else if (media instanceof Mixtape) {
            sectionArray.add("audio");
            sectionArray.add("mixtape");

            if (((Mixtape) media).getTitle() != null && ((Mixtape) media).getTitle().length() > 0) {
                sectionArray.add(StringUtils.sanitize(((Mixtape) media).getTitle()));
            }
        }

        String section = StringUtils.join(sectionArray, "::");
        currentMedia = null;

        if (!isLive) {
            // The int cast truncates the position, so 12.9 becomes 12.
            currentMedia = mediaPlayer.Audios().add(section, (int) position);

            // audioKey must not be null. Any key other than these two registers the media without
            // sending a hit.
            if (audioKey.equals("AUDIO_PAUSE")) {
                currentMedia.sendPause();
            } else if (audioKey.equals("AUDIO_PLAY")) {
                currentMedia.sendPlay(15);
            }
        } else {
            currentMedia = mediaPlayer.LiveAudios().add(section);

            if (audioKey.equals("AUDIO_PAUSE")) {
                currentMedia.sendPause();
            } else if (audioKey.equals("AUDIO_PLAY")) {
                currentMedia.sendPlay(15);
            }
        }
        return this;
    }

    /**
     * stopAudio
     */
    public void stopAudio() {
        // Only stops the media registered by the last sendAudioEvent on this same instance.
        if (tracker == null || currentMedia == null) {
            return;
        }
        currentMedia.sendStop();
    }

    /**
     * Send the stored screen tracker data for tracker.
     */
    public void sendScreen() {
        if (tracker == null) {
            return;
        }

        if (trackingEnabled) trackingEnabled = false;

        // Custom var 4 carries the consent state with App scope on every screen hit.
        tracker.CustomVars().add(4, consent ? "acceptee" : "refusee", CustomVar.CustomVarType.App);

        for (Map.Entry<Integer, String> mapEntry : customVars.entrySet()) {
            tracker.CustomVars().add(mapEntry.getKey(), mapEntry.getValue(), CustomVar.CustomVarType.Screen);
        }

        tracker.CustomObjects().add(customObjects);

        // Empty chapters are sent as null rather than "".
        section = !TextUtils.isEmpty(section) ? section : null;
        subsection = !TextUtils.isEmpty(subsection) ? subsection : null;

        // screenName is null if neither screen-name setter was called.
        tracker.Screens().add(screenName, section, subsection).setLevel2(BaseApplication.getAppContext().getResources().getInteger(level2));
        // Sends the queued screen hit together with the custom vars and objects added above.
        tracker.dispatch();
    }

    /**
     * Send promotion of the live
     *
     * @param touch if true sendTouch, if false sendImpression
     */
    public void sendLivePromotion(boolean touch, String promoName) {
        if (tracker == null) {
            return;
        }
        if (touch) {
            // promoName is wrapped in brackets, so a null name becomes "[null]".
            tracker.Publishers().add("[" + promoName + "]").setCampaignId("promotion_du_live").sendTouch();
        } else {
            tracker.Publishers().add("[" + promoName + "]").setCampaignId("promotion_du_live").sendImpression();
        }
    }

    /**
     * Send promotion of the marketing
     *
     * @param touch if true sendTouch, if false sendImpression
     */
    public void sendMarketingPromotion(boolean touch, String promoName) {
        if (tracker == null) {
            return;
        }
        if (touch) {
            tracker.Publishers().add("[" + promoName + "]").setCampaignId("espace_marketing").sendTouch();
        } else {
            tracker.Publishers().add("[" + promoName + "]").setCampaignId("espace_marketing").sendImpression();
        }
    }

    /**
     * Send promotion of the offline
     *
     * @param touch if true sendTouch, if false sendImpression
     */
    public void sendOfflinePromotion(boolean touch, String promoName) {
        if (tracker == null) {
            return;
        }
        if (touch) {
            tracker.Publishers().add("[" + promoName + "]").setCampaignId("promotion_hors_connexion").sendTouch();
        } else {
            tracker.Publishers().add("[" + promoName + "]").setCampaignId("promotion_hors_connexion").sendImpression();
        }
    }

    /**
     * Affects every later sendScreen call, from any instance.
     */
    public static void setConsent(boolean consent1) {
        consent = consent1;
    }
}
