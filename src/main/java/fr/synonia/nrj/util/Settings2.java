/*
 * Persists the app's settings, user profile, favorite radios, read podcast episodes, saved
 * mixtapes, rate-app capping and audience segments in one private SharedPreferences file named
 * "Settings". getInstance lazily creates a shared instance that holds the preferences and a single
 * Editor; most setters stage values on that editor and call apply(), and getters read the
 * preferences with a default. List data is stored as string sets and rebuilt as ArrayLists on
 * read, so order and duplicates are not kept, while mixtapes and segments pass through Gson JSON.
 * Some methods also notify the audience tracker, post favorite events on the app bus, or delete
 * mixtape files.
 */
package fr.synonia.nrj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.redshift.nrjmaurice.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import redshift.service.CamHandlerService;

/**
 * All public methods except getInstance, saveFcmToken and findMixtapeByUrl are synchronized on the
 * instance, so read-modify-write sequences such as incrementCapping, addFavorite or
 * markEpisodeRead do not interleave with other calls on the same object.
 */
public class Settings2 {
    private static Settings2 instance = null;

    /**
     * Builds the instance from the first caller's context and returns that same object afterwards,
     * ignoring the context passed on later calls.
     */
    public static Settings2 getInstance(Context context) {
        if(instance == null) {
            instance = new Settings2(context);
        }
        return instance;
    }

    private final SharedPreferences prefs;
    /**
     * Shared by the synchronized setters; values put on it stay pending until the next apply(),
     * which is why the setters apply right after their puts.
     */
    private final SharedPreferences.Editor editor;

    /**
     * Quality codes: getQuality returns 0 when nothing was stored, and 1 marks the best quality;
     * both fields are public and not final.
     */
    public static int defaultQuality = 0;
    public static int bestQuality = 1;

    public Settings2(Context c) {
        // Goes through the application context, so the long-lived instance does not hold on to the
        // caller's Activity or Service context.
        prefs = c.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    public synchronized int getQuality() {
        return prefs.getInt("quality", defaultQuality);
    }

    public synchronized void setQuality(int quality) {
        editor.remove("quality");
        editor.putInt("quality", quality);
        editor.apply();
    }


    /**
     * Reads true until setFirstLaunch stores a value, so a fresh install counts as a first launch.
     */
    public synchronized boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public synchronized void setFirstLaunch(boolean firstLaunch) {
        editor.remove("first_launch");
        editor.putBoolean("first_launch", firstLaunch);
        editor.apply();
    }

    public synchronized boolean isFacebook() {
        return prefs.getBoolean("facebook", false);
    }

    public synchronized void setFacebook(boolean facebook) {
        editor.remove("facebook");
        editor.putBoolean("facebook", facebook);
        editor.apply();

        // The tracker is told only when the flag turns on, after the value has been applied;
        // turning it off sends nothing.
        if (facebook) {
            AudienceTracker.getInstance().sendFacebookStatus();
        }
    }

    public synchronized boolean isTips() {
        return prefs.getBoolean("tips", false);
    }

    public synchronized void setTips(boolean tips) {
        editor.remove("tips");
        editor.putBoolean("tips", tips);

        // Turning tips on resets the three seen flags so every tip shows again; turning them off
        // leaves the flags as they are.
        if (tips) {
            editor.putBoolean("home_tip", false);
            editor.putBoolean("wall_tip", false);
            editor.putBoolean("alarm_tip", false);
        }

        editor.apply();
    }


    /**
     * Returns -1 when no alarm radio was ever stored.
     */
    public synchronized int getAlarmRadioId() {
        return prefs.getInt("alarmRadioId", -1);
    }

    /**
     * True once an alarm radio has been stored.
     */
    public synchronized boolean hasAlarmRadio() {
        // Tests key presence rather than the value, so a stored -1 still counts as an alarm radio.
        return prefs.contains("alarmRadioId");
    }

    public synchronized void setAlarmRadioId(int alarmRadioId) {
        editor.remove("alarmRadioId");
        editor.putInt("alarmRadioId", alarmRadioId);
        editor.apply();
    }

    public synchronized int getAlarmRepeating() {
        return prefs.getInt("alarmRepeating", 0);
    }

    public synchronized void setAlarmRepeating(int alarmRepeating) {
        editor.remove("alarmRepeating");
        editor.putInt("alarmRepeating", alarmRepeating);
        editor.apply();
    }


    /**
     * Copies the list into a fresh HashSet, which drops duplicates and ordering and never hands
     * putStringSet a set obtained from getStringSet.
     */
    public synchronized void setReadedPodcasts(ArrayList<String> readedPodcasts)
    {
        Set<String> podcasts = new HashSet<>();
        for (String s : readedPodcasts) {
            podcasts.add(s);
        }

        editor.putStringSet("readed_podcasts", podcasts);
        editor.apply();
    }

    public synchronized boolean isEpisodeRead(PodcastEpisode episode) {
        // Episodes are identified by their URL; each call reloads the stored set through
        // getReadedPodcasts.
        return getReadedPodcasts().contains(episode.getUrl());
    }

    /**
     * The URL is added only if absent, but the set is rewritten and the podcast's addReadEpisode
     * runs on every call; toggleEpisodeRead only calls this for unread episodes.
     */
    public synchronized void markEpisodeRead(PodcastEpisode episode) {
        ArrayList<String> readedPodcasts = getReadedPodcasts();

        if (!isEpisodeRead(episode)) {
            readedPodcasts.add(episode.getUrl());
        }

        setReadedPodcasts(readedPodcasts);
        episode.getPodcast().addReadEpisode();
    }

    /**
     * Mirrors markEpisodeRead: removeReadEpisode on the podcast runs whether or not the URL was
     * stored.
     */
    public synchronized void unmarkEpisodeRead(PodcastEpisode episode) {
        ArrayList<String> readedPodcasts = getReadedPodcasts();

        if (readedPodcasts.contains(episode.getUrl())) {
            readedPodcasts.remove(episode.getUrl());
        }

        setReadedPodcasts(readedPodcasts);
        episode.getPodcast().removeReadEpisode();
    }

    public synchronized void toggleEpisodeRead(PodcastEpisode episode) {
        if(isEpisodeRead(episode)) {
            unmarkEpisodeRead(episode);
        }
        else {
            markEpisodeRead(episode);
        }
    }

    public synchronized ArrayList<String> getReadedPodcasts() {
        // The null default tells a missing key apart from an empty set; the returned list is a new
        // copy in the set's iteration order, so callers may change it without touching the stored
        // set.
        Set<String> podcasts = prefs.getStringSet("readed_podcasts", null);

        if (podcasts == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(podcasts);
    }

    public synchronized int getCapping() {
        return prefs.getInt("capping", 0);
    }

    /**
     * Read and write happen under the same lock, so concurrent calls on this instance do not lose
     * increments.
     */
    public synchronized void incrementCapping() {
        setCapping(getCapping() + 1);
    }

    public synchronized void setCapping(int capping) {
        editor.remove("capping");
        editor.putInt("capping", capping);
        editor.apply();
    }

    /**
     * A value never set reads as 0, which gives the epoch date, earlier than any real time.
     */
    public synchronized Date getLastCapping() {
        long lastLike = prefs.getLong("last_capping", 0);
        return new Date(lastLike);
    }

    /**
     * Stores a future moment: now plus the rate_app_freq minutes from CamHandlerService, read as a
     * string with default "30". For example, freq "45" at 10:00 stores 10:45, which getLastCapping
     * then returns.
     */
    public synchronized void updateLastCapping() {
        int cap = 30;
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());

        CamHandlerService handlerService = CamHandlerService.getInstance(BaseApplication.getAppContext());
        String freq = handlerService.getString("rate_app_freq", String.valueOf(cap));

        try {
            // A value that does not parse as an integer leaves cap at 30, since the exception is
            // caught and nothing else happens.
            cap = Integer.parseInt(freq);
        }
        catch (NumberFormatException e) {
        }

        // Calendar.add rolls over hours and days, so 90 minutes added at 23:00 gives 00:30 the
        // next day.
        calNow.add(Calendar.MINUTE, cap);

        editor.remove("last_capping");
        editor.putLong("last_capping", calNow.getTimeInMillis());
        editor.apply();
    }

    public synchronized void setValidateForm(boolean validate) {
        editor.remove("validate_form");
        editor.putBoolean("validate_form", validate);
        editor.apply();
    }

    public synchronized boolean isValidateForm() {
        return prefs.getBoolean("validate_form", false);
    }

    public synchronized boolean isFirstAlarm() {
        return prefs.getBoolean("first_alarm", true);
    }

    public synchronized void setFirstAlarm(boolean firstAlarm) {
        editor.remove("first_alarm");
        editor.putBoolean("first_alarm", firstAlarm);
        editor.apply();
    }


    /**
     * Each mark method applies its flag before resetTipsIfSeen reads the preferences, so the check
     * sees the new value.
     */
    public synchronized void markHomeTipSeen() {
        editor.remove("home_tip");
        editor.putBoolean("home_tip", true);
        editor.apply();
        resetTipsIfSeen();
    }

    public synchronized void markWallTipSeen() {
        editor.remove("wall_tip");
        editor.putBoolean("wall_tip", true);
        editor.apply();
        resetTipsIfSeen();
    }

    public synchronized void markAlarmTipSeen() {
        editor.remove("alarm_tip");
        editor.putBoolean("alarm_tip", true);
        editor.apply();
        resetTipsIfSeen();
    }

    // Turns tips off once every tip has been seen
    private synchronized void resetTipsIfSeen() {
        boolean home = prefs.getBoolean("home_tip", false);
        boolean wall = prefs.getBoolean("wall_tip", false);
        boolean alarm = prefs.getBoolean("alarm_tip", false);
        // setTips(false) keeps the three seen flags at true; only turning tips on again clears
        // them.
        if(home && wall && alarm) {
            setTips(false);
        }
    }

    public synchronized boolean isHomeTip() {
        return prefs.getBoolean("home_tip", false);
    }

    public synchronized boolean isWallTip() {
        return prefs.getBoolean("wall_tip", false);
    }

    public synchronized boolean isAlarmTip() {
        return prefs.getBoolean("alarm_tip", false);
    }


    public synchronized void setLastListenedRadio(int radio) {
        editor.remove("last_listened_radio");
        editor.putInt("last_listened_radio", radio);
        editor.apply();
    }

    /**
     * Returns -1 when no radio has been stored.
     */
    public synchronized int getLastListenedRadio() {
        return prefs.getInt("last_listened_radio", -1);
    }

    /**
     * Writes through a new editor of its own rather than the shared one, outside the instance
     * lock.
     */
    public void saveFcmToken(Context context, String token) {
        prefs.edit().putString("fcm_token", token).apply();
    }

    public synchronized void setRegistrationId(String id)
    {
        editor.remove("registrationId");
        editor.putString("registrationId", id);
        editor.apply();
    }

    public synchronized String getRegistrationId()
    {
        // Null until setRegistrationId stores a value.
        return prefs.getString("registrationId", null);
    }

    public synchronized void setPushToken(String token)
    {
        editor.remove("pushToken");
        editor.putString("pushToken", token);
        editor.apply();
    }


    /**
     * Radio ids are kept as strings and a null radio is never a favorite; since the list comes
     * from getFavorites, once any favorites are stored the premium id counts as a favorite.
     */
    public synchronized boolean isFavorite(WebRadios radio)
    {
        return (radio != null && getFavorites() != null ? getFavorites().contains(String.valueOf(radio.getRadioId())) : false);
    }

    /**
     * A null radio is ignored; the list, including the premium id that getFavorites adds, is saved
     * even when the radio was already present.
     */
    public synchronized void addFavorite(WebRadios radio)
    {
        if(radio != null) {
            ArrayList<String> favorites = getFavorites();
            if (!isFavorite(radio)) {
                favorites.add(String.valueOf(radio.getRadioId()));
            }
            setFavorites(favorites);
        }
    }

    public synchronized ArrayList<String> getFavorites()
    {
        Set<String> favoriteRadio = prefs.getStringSet("favorites", null);
        ArrayList<String> favoriteStringArray;
        // With nothing stored the result is empty and, unlike the branch below, the premium id is
        // not added.
        if (favoriteRadio == null)
        {
            favoriteStringArray = new ArrayList<>();
        }
        else
        {
            favoriteStringArray = new ArrayList<>();
            // The premium radio always comes first
            int radioID = BaseApplication.getAppContext().getResources().getInteger(R.integer.premium_id);
            // Works on a copy because the set returned by getStringSet must not be modified;
            // removing the premium id here keeps it from appearing twice. For example, stored
            // {"12","3","7"} with premium_id 3 yields "3" first, then 12 and 7.
            favoriteRadio = new HashSet<>(favoriteRadio);
            favoriteRadio.remove(String.valueOf(radioID));
            favoriteStringArray.add(String.valueOf(radioID));
            // The remaining ids follow in HashSet iteration order, which is not the order they
            // were added in.
            favoriteStringArray.addAll(favoriteRadio);

        }
        return favoriteStringArray;
    }

    /**
     * Saving into a HashSet drops duplicates and the premium-first order; getFavorites rebuilds
     * that order on each read.
     */
    public synchronized void setFavorites(ArrayList<String> favorites)
    {
        Set<String> favoriteRadio = new HashSet<>();
        for(String i : favorites)
        {
            favoriteRadio.add(i);
        }

        editor.putStringSet("favorites", favoriteRadio);
        editor.apply();
    }

    /**
     * The radio must not be null. Removing the premium radio lasts only until the next read, since
     * getFavorites puts its id back at the front.
     */
    public synchronized void removeFavorite(WebRadios radio)
    {
        ArrayList<String> favorites = getFavorites();
        if(favorites.contains(String.valueOf(radio.getRadioId()))) {
            favorites.remove(String.valueOf(radio.getRadioId()));
        }
        setFavorites(favorites);
    }

    /**
     * Premium radios can only be toggled while isLoggedIn is true; otherwise nothing changes and
     * false is returned. After a toggle, a FavoriteChangeEvent carrying the radio id is posted on
     * the application bus.
     */
    public synchronized boolean toggleFavorite(WebRadios radio) {
        if(!radio.isPremium() || isLoggedIn()) {
            if (isFavorite(radio)) {
                removeFavorite(radio);
            }
            else {
                addFavorite(radio);
            }

            BaseApplication.getBus().post(new FavoriteChangeEvent(radio.getRadioId()));
            return true;
        }

        return false;
    }

    public synchronized void setLiveNotification(boolean liveNotification) {
        editor.remove("live_notification");
        editor.putBoolean("live_notification", liveNotification);
        editor.apply();
    }

    public synchronized boolean isLiveNotification() {
        return prefs.getBoolean("live_notification", false);
    }

    /**
     * marketing_capping holds a remaining count: hasMarketingCapping is true while it is above 0,
     * and decrementMarketingCapping lowers it by one per call.
     */
    public synchronized void setMarketingCapping(int capping)
    {
        editor.putInt("marketing_capping", capping);
        editor.apply();
    }

    public synchronized boolean hasMarketingCapping()
    {
        return prefs.getInt("marketing_capping", 0) > 0;
    }

    public synchronized void decrementMarketingCapping()
    {
        int marketingCapping = prefs.getInt("marketing_capping", 0);
        editor.remove("marketing_capping");
        // Math.max floors the count at 0, so 2 becomes 1, then 0, and a call at 0 keeps it at 0
        // instead of going negative.
        editor.putInt("marketing_capping", Math.max(marketingCapping - 1, 0));
        editor.apply();
    }

    /**
     * Each mixtape is stored as its own JSON string inside a string set and is parsed back
     * separately with the same date pattern setMixtapes writes.
     */
    public synchronized ArrayList<Mixtape> getMixtapes() {
        Set<String> mixtapes = prefs.getStringSet("mixtapes", null);
        ArrayList<Mixtape> mixtapesArray;

        if (mixtapes == null) {
            mixtapesArray = new ArrayList<>();
        }
        else {
            // The 'Z' is quoted, so it is a literal character and not a time-zone field; this
            // pattern must stay identical to the one in setMixtapes or stored dates no longer
            // parse.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

            mixtapesArray = new ArrayList<>();
            for (String mixtapeRaw:mixtapes) {
                mixtapesArray.add(gson.fromJson(mixtapeRaw, Mixtape.class));
            }
        }

        return mixtapesArray;
    }

    public synchronized void setMixtapes(ArrayList<Mixtape> mixtapes) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        // Because the set holds JSON strings, two mixtapes that serialize identically are kept
        // once, and the list order is lost.
        Set<String> mixtapesArray = new HashSet<>();
        for(Mixtape mixtape : mixtapes) {
            mixtapesArray.add(gson.toJson(mixtape));
        }

        editor.putStringSet("mixtapes", mixtapesArray);
        editor.apply();
    }

    /**
     * Keeps the radios of the last set-up, in order, as one Gson JSON string.
     */
    public synchronized void saveRadios(List<WebRadios> radios) {
        editor.putString("radios", new Gson().toJson(radios));
        editor.apply();
    }

    /**
     * Duplicates are detected by URL through containsMixtape, which reloads and parses all stored
     * mixtapes a second time.
     */
    public synchronized void addMixtape(Mixtape mixtape)
    {
        ArrayList<Mixtape> mixtapes = getMixtapes();
        if (!containsMixtape(mixtape)) mixtapes.add(mixtape);
        setMixtapes(mixtapes);
    }

    /**
     * Matches on URL only; a null argument or a null stored entry never matches.
     */
    public synchronized boolean containsMixtape(Mixtape mixtape)
    {
        ArrayList<Mixtape> mixtapes = getMixtapes();
        for (Mixtape m : mixtapes)
        {
            if (m!= null && mixtape!=null && m.getUrl().equals(mixtape.getUrl()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Every stored mixtape whose URL equals the argument's has its target folder deleted and is
     * left out, while the others are saved back; the files go before the preference is rewritten.
     */
    public synchronized void removeMixtape(Mixtape mixtape)
    {
        ArrayList<Mixtape> mixtapeArrayList = getMixtapes();
        ArrayList<Mixtape> selectedMixtapes = new ArrayList<>();

        for(Mixtape m : mixtapeArrayList) {
            if (m.getUrl().equals(mixtape.getUrl())) {
                FileUtils.deleteRecursively(new File(m.getTargetFolder()));
            }
            else {
                selectedMixtapes.add(m);
            }
        }

        setMixtapes(selectedMixtapes);
    }

    /**
     * Keeps only mixtapes whose local path is non-empty and still exists as a file, reading and
     * writing through the instance returned by getInstance.
     */
    public synchronized void removeMissingMixtapes() {
        ArrayList<Mixtape> mixtapes = new ArrayList<>();
        ArrayList<Mixtape> savedMixtapes = Settings2.getInstance(BaseApplication.getAppContext()).getMixtapes();
        if(savedMixtapes.size() > 0) {
            for (Mixtape mixtape:savedMixtapes) {
                if(mixtape.getLocalUrl() != null && (mixtape.getLocalUrl() != null && mixtape.getLocalUrl().length() != 0)) {
                    File f = new File(mixtape.getLocalUrl());
                    if(f.exists()) mixtapes.add(mixtape);
                }
            }
        }

        Settings2.getInstance(BaseApplication.getAppContext()).setMixtapes(mixtapes);
    }

    /**
     * Deletes each mixtape's local file, not its target folder as removeMixtape does, then stores
     * an empty set. Each stored mixtape needs a non-null local URL, because new File(null) throws.
     */
    public synchronized void clearMixtapes() {
        ArrayList<Mixtape> savedMixtapes = Settings2.getInstance(BaseApplication.getAppContext()).getMixtapes();
        if(savedMixtapes.size() > 0) {
            for (Mixtape mixtape:savedMixtapes) {
                final File file = new File(mixtape.getLocalUrl());
                if(file.exists()) file.delete();
            }
        }

        Settings2.getInstance(BaseApplication.getAppContext()).setMixtapes(new ArrayList<Mixtape>());
    }

    public synchronized void setToken(String token) {
        editor.putString("token", token);
        editor.apply();
    }

    public synchronized String getToken() {
        return prefs.getString("token", null);
    }

    public synchronized void setFacebookToken(String token) {
        editor.putString("facebook_token", token);
        editor.apply();
    }

    public synchronized String getFacebookToken() {
        return prefs.getString("facebook_token", null);
    }

    public synchronized void setEmail(String email) {
        editor.putString("email", email);
        editor.apply();
    }

    public synchronized String getEmail() {
        return prefs.getString("email", null);
    }

    public synchronized void setFirstName(String firstName) {
        editor.putString("first_name", firstName);
        editor.apply();
    }

    public synchronized void setLastName(String lastName) {
        editor.putString("last_name", lastName);
        editor.apply();
    }

    public synchronized String getLastName() {
        return prefs.getString("last_name", null);
    }

    public synchronized void setGender(String gender) {
        editor.putString("gender", gender);
        editor.apply();
    }

    /**
     * Gender, birthdate and country default to an empty string, the other profile fields to null.
     */
    public synchronized String getGender() {
        return prefs.getString("gender", "");
    }

    public synchronized void setBirthdate(String birthdate) {
        editor.putString("birthdate", birthdate);
        editor.apply();
    }

    public synchronized String getBirthdate() {
        return prefs.getString("birthdate", "");
    }

    public synchronized void setZipCode(String zipCode) {
        editor.putString("zip_code", zipCode);
        editor.apply();
    }

    public synchronized String getZipCode() {
        return prefs.getString("zip_code", null);
    }

    public synchronized void setCountry(String country) {
        editor.putString("country", country);
        editor.apply();
    }

    public synchronized String getCountry() {
        return prefs.getString("country", "");
    }

    public synchronized void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.apply();
    }

    public synchronized String getPhone() {
        return prefs.getString("phone", null);
    }

    public synchronized void setStreet(String street) {
        editor.putString("street", street);
        editor.apply();
    }

    public synchronized String getStreet() {
        return prefs.getString("street", null);
    }

    public synchronized void setCity(String city) {
        editor.putString("city", city);
        editor.apply();
    }

    public synchronized String getCity() {
        return prefs.getString("city", null);
    }

    public synchronized void setMailNrj(boolean mailNrj) {
        editor.putBoolean("mail_nrj", mailNrj);
        editor.apply();
    }

    public synchronized boolean isMailNrj() {
        return prefs.getBoolean("mail_nrj", false);
    }

    public synchronized void setMailPartners(boolean mailPartners) {
        editor.putBoolean("mail_partners", mailPartners);
        editor.apply();
    }

    public synchronized boolean isMailPartners() {
        return prefs.getBoolean("mail_partners", false);
    }

    public synchronized void setGame(boolean game) {
        editor.putBoolean("GAME", game);
        editor.apply();
    }

    public synchronized boolean isGame() {
        return prefs.getBoolean("GAME", false);
    }

    public synchronized void setUid(String uid) {
        editor.putString("uid", uid);
        editor.apply();
    }

    public synchronized String getUid() {
        return prefs.getString("uid", null);
    }

    /**
     * Resets the profile, both login tokens and the uid with one apply per setter, leaving
     * account_status untouched. Passing null to putString removes the key, so birthdate and
     * country then read back as their "" defaults. Afterwards isLoggedIn is false unless the app
     * has no account menu.
     */
    public synchronized void clearUserData() {
        // Information utilisateur
        setEmail(null);
        setLastName(null);
        setFirstName(null);
        setGender("");
        setBirthdate(null);
        setZipCode(null);
        setCountry(null);
        setPhone(null);
        setStreet(null);
        setCity(null);
        setMailNrj(false);
        setMailPartners(false);
        setGame(false);
        setToken(null);
        setFacebookToken(null);
        setUid(null);
    }

    public synchronized void setAccountStatus(int status) {
        editor.putInt("account_status", status);
        editor.apply();
    }

    /**
     * Vérifie que l'utilisateur est connecté via son compte, ou via Facebook, ou que l'application n'a pas de compte
     *
     * @return true si l'utilisateur n'a pas de compte ou s'il est connecté, false sinon
     */
    public synchronized boolean isLoggedIn() {
        // When BaseApplication.getAppInfos() returns null only the two tokens decide, and a stored
        // empty token string still counts as logged in.
        return getToken() != null || getFacebookToken() != null || (BaseApplication.getAppInfos() != null && !BaseApplication.getAppInfos().hasAccountMenu());
    }

    /**
     * Not synchronized itself, though getMixtapes is; returns the first mixtape whose URL equals
     * url, or null, which is also the result for a null url.
     */
    public Mixtape findMixtapeByUrl(String url)
    {
        for (Mixtape m : getMixtapes())
        {
            if (m.getUrl().equals(url))
                return m;
        }
        return null;
    }

    /**
     * The map is written as one JSON object; getSegments reads it back with string values.
     */
    public synchronized void saveSegments(Map<String, Object> segments) throws JSONException {
        Gson gson = new Gson();
        String jsonSegments = gson.toJson(segments);
        editor.putString("segments", jsonSegments);
        editor.apply();
    }

    /**
     * Returns null, not an empty map, when no segments were saved; buildSegmentTag handles that
     * case.
     */
    public synchronized HashMap<String, String> getSegments() {
        String s = prefs.getString("segments", null);
        HashMap<String, String> segments = null;
        if(s != null) {
            // convert JSON string to Map
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            segments = new Gson().fromJson(s, type);
        }
        return segments;
    }

    /**
     * Builds "segment:" followed by every value part in brackets, comma-joined. For example, one
     * entry whose value is "age=18-24,25-34" gives "segment:[18-24],[25-34]", and with no segments
     * the result is "segment:".
     */
    public synchronized String buildSegmentTag() {
        ArrayList<String> rawSegments = new ArrayList<>();

        HashMap<String, String>  hashMap = getSegments();

        if (hashMap != null) {
            for (Map.Entry<String, String> entry : hashMap.entrySet())
            {
                String segment = entry.getValue();
                // Keeps the text after the first '='; with no '=' indexOf returns -1, so the whole
                // value is kept, and a value ending in '=' yields one empty part that becomes
                // "[]".
                segment = segment.substring(segment.indexOf("=") + 1, segment.length());

                for(String splitSegment:segment.split(",")) {
                    rawSegments.add(String.format(Locale.getDefault(), "[%s]", splitSegment));
                }
            }
        }

        // Entries come in HashMap order, so the order of segments from different keys is not
        // fixed.
        String segments = TextUtils.join(",", rawSegments);
        return String.format(Locale.getDefault(),"segment:%s", segments);
    }
}
