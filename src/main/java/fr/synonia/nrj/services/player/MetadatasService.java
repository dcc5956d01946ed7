/*
 * Polls a metadata web service for the current tracks of subscribed radios and keeps a shared
 * in-memory playlist per id. Static methods called from other components edit the subscriptions
 * map and start the service; onHandleIntent then requests current metadata for all subscribed ids
 * in one comma-joined call, updates the cached playlists and posts events on the application bus.
 * After each response the service schedules itself again through AlarmManager, 20 s after success
 * and 2 s after failure, until cancelAlarm sets the shared stopped flag. Playlists marked as
 * Triton are not overwritten by these responses.
 */
package fr.synonia.nrj.services.player;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AutoMetadataEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.StringUtils;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MetadatasService extends IntentService {

    /**
     * Static cache shared across service instances and callers, keyed by playlist id; the premium
     * radio is stored under its geo id when it has one.
     */
    private static ConcurrentHashMap<Integer, Playlist> playlists = new ConcurrentHashMap<Integer, Playlist>();
    /**
     * Radio id to whether the full playlist is wanted: every key is polled for current metadata,
     * but only true entries also get full playlist requests.
     */
    private static ConcurrentHashMap<Integer, Boolean> subscriptions = new ConcurrentHashMap<>();
    /**
     * Set only by initService; while it is null triggerAlarm logs instead of scheduling.
     */
    private static AlarmManager alarmManager;
    /**
     * Last pending intent built by triggerAlarm, so cancelAlarm can cancel that same alarm.
     */
    private static PendingIntent alarmIntent;
    /**
     * Once set by cancelAlarm, onHandleIntent stops without fetching and no new alarm is
     * scheduled, until setSubscription or setSubscriptions clear it.
     */
    private static boolean stopped = false;

    public MetadatasService() {
        super("MetadatasService");
    }

    public MetadatasService(String name) {
        super(name);
    }

    /**
     * Stores the AlarmManager that triggerAlarm needs to reschedule, then starts a first poll.
     */
    public static void initService(Context context) {
        Logger.logInfo("METADATA", "initService");
        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent startIntent = new Intent(context, MetadatasService.class);
        startIntent.setAction("fr.synonia.nrj.services.action.retrieving_playlist_action_start");
        context.startService(startIntent);
    }

    /**
     * Re-enables polling, applies each subscription, then starts one poll covering all of them.
     */
    public static void setSubscriptions(Context context, HashMap<Integer, Boolean> subs) {
        stopped = false;
        for (Map.Entry<Integer, Boolean> entry : subs.entrySet()) {
            updateSubscription(context, entry.getKey(), entry.getValue());
        }
        Intent startIntent = new Intent(context, MetadatasService.class);
        startIntent.setAction("fr.synonia.nrj.services.action.retrieving_playlist_action_start");
        context.startService(startIntent);
    }

    public static void setSubscription(Context context, int id, boolean value) {
        stopped = false;
        updateSubscription(context, id, value);
        Intent startIntent = new Intent(context, MetadatasService.class);
        startIntent.setAction("fr.synonia.nrj.services.action.retrieving_playlist_action_start");
        context.startService(startIntent);
    }

    /**
     * An existing true value is never replaced: only absent or false entries take the given value.
     * Example: with {5: true}, (5, false) leaves true; with {5: false}, (5, true) sets true.
     * unsubscribe is what turns an entry false. The playlist is created if missing and, when it
     * already holds metadata and is not Triton, re-posted so listeners refresh at once.
     */
    private static void updateSubscription(Context context, Integer id, Boolean value) {
        Playlist playlist = getPlaylist(id);
        if (!subscriptions.containsKey(id) || (!subscriptions.containsKey(id) || !subscriptions.get(id))) {
            subscriptions.put(id, value);
        }
        if (playlist.getMetadatas().size() > 0 && !playlist.isTriton()) {
            BaseApplication.getBus().post(new PlaylistChangedEvent(playlist));
        }
    }

    public static void clearSubscriptions(HashMap<Integer, Boolean> subs) {
        if (subs != null) {
            for (Map.Entry<Integer, Boolean> entry : subs.entrySet()) {
                unsubscribe(entry.getKey());
            }
        }
    }

    /**
     * A known subscription is kept as false, so it is still polled for current metadata but no
     * longer fetches the full playlist; an unknown id only drops its cached playlist.
     */
    public static void unsubscribe(int id) {
        if(subscriptions != null) {
            if(subscriptions.containsKey(id)) {
                subscriptions.put(id, false);
            }
            else if (playlists != null){
                playlists.remove(id);
                Logger.logWarning("TRITON", "playlists.remove " + id);
            }
        }
    }

    /**
     * Fetches the full playlist for one id and caches it unless the cached one is Triton; the
     * web-service version is sent only when the configured number is 2 or more, otherwise null is
     * passed.
     */
    private static void updatePlaylist(final Playlist playlist) {
        Logger.logTrace("METADATA", "updatePlaylist "+playlist.getId());
        MTSAPI mtsService = ServiceFactory.create(MTSAPI.class)
                .createService(BaseApplication.getAppContext().getString(R.string.mts_base_url));
        Integer version = null;
        if (BaseApplication.getAppContext().getResources().getInteger(R.integer.ws_version_number) >= 2) {
            version = BaseApplication.getAppContext().getResources().getInteger(R.integer.ws_version_number);
        }

        mtsService.getPlaylist(BaseApplication.getAppContext().getString(R.string.url_path_lang),
                version,
                playlist.getId(),
                new Callback<Playlist>() {
                    @Override
                    public void success(Playlist pl, Response response) {
                        handlePlaylist(pl, response);
                    }

                    public void handlePlaylist(Playlist pl, Response response) {
                        if (pl != null
                                && (!playlists.containsKey(pl.getId())
                                || !playlists.get(pl.getId()).isTriton())) {
                            // Stored under the id carried by the response, not the one requested.
                            playlists.put(pl.getId(), pl);
                            BaseApplication.getBus().post(new PlaylistChangedEvent(pl));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failure only logs; listened playlists are requested again on the next
                        // poll.
                        Logger.logWarning("METADATA", "failure " + playlist.getId());
                    }
                });
    }

    /**
     * Synchronized so concurrent getPlaylist calls create at most one Playlist per id. Example: a
     * premium radio with radio id 7 and geo id 42 makes getPlaylist(7) return the playlist stored
     * under 42; a geo id of -1 keeps 7.
     */
    public static synchronized Playlist getPlaylist(int radioId) {
        WebRadios premiumRadio = BaseApplication.getPremiumRadio();
        // The premium radio is tracked under its geo id when it has one
        if (premiumRadio != null && premiumRadio.getRadioId() == radioId && premiumRadio.getGeoId() != -1) {
            radioId = premiumRadio.getGeoId();
        }
        Playlist playlist = playlists.get(radioId);
        if (playlist == null) {
            playlist = Playlist.newInstance(radioId);
            playlists.put(radioId, playlist);
        }
        return playlist;
    }

    /**
     * Cancels the next scheduled poll and marks the service stopped so responses still in flight
     * do not reschedule.
     */
    public static void cancelAlarm() {
        alarmManager.cancel(alarmIntent);
        stopped = true;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Logger.logWarning("METADATA", "onHandleIntent");
        // An intent delivered after cancelAlarm ends the service without fetching.
        if (stopped) {
            this.stopSelf();
            return;
        }
        // Only the start action with at least one subscription triggers a fetch; otherwise no
        // alarm is set, so polling pauses until a new start intent arrives.
        if (intent != null
                && "fr.synonia.nrj.services.action.retrieving_playlist_action_start".equals(intent.getAction())
                && subscriptions.size() != 0) {
            ArrayList<String> list = new ArrayList<>();
            WebRadios premiumRadio = BaseApplication.getPremiumRadio();
            // Builds the id list with the premium radio's geo id substituted. Example:
            // subscriptions 3 and 7, premium radio 7 with geo id 42, give 3 and 42 joined by a
            // comma, in map iteration order.
            for (Integer id : subscriptions.keySet()) {
                if (premiumRadio != null && premiumRadio.getRadioId() == id && premiumRadio.getGeoId() != -1) {
                    list.add(String.valueOf(premiumRadio.getGeoId()));
                }
                else {
                    list.add(String.valueOf(id));
                }
            }
            String subscriptionsURL = StringUtils.join(list, ",");
            Logger.logTrace("METADATA", "subscriptionsURL " + subscriptionsURL);
            MTSAPI mtsService = ServiceFactory.create(MTSAPI.class)
                    .createService(getString(R.string.mts_base_url));
            Integer version = null;
            if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
                version=getResources().getInteger(R.integer.ws_version_number);
            }
            // The request is asynchronous; the next poll is driven only by the alarm set in this
            // callback.
            mtsService.getCurrentMetadataForRadios(getString(R.string.url_path_lang),
                    version,
                    subscriptionsURL,
                    new Callback<Playlist>() {
                        @Override
                        public void success(Playlist pl, Response response) {
                            handlePlaylist(pl, response);
                        }

                        public void handlePlaylist(Playlist pl, Response response) {
                            if (pl != null) {
                                boolean needUpdate = false;

                                // Each metadata in the response carries the id of its playlist and
                                // is compared by timestamp with the cached playlist for that id.
                                for (Metadata metadata : pl.getMetadatas()) {
                                    Playlist playlist = getPlaylist(metadata.getPlaylistId());

                                    // A different timestamp marks a change: a non-Triton playlist
                                    // is reduced to this single current track until its full
                                    // playlist arrives, while a Triton one still counts toward
                                    // needUpdate but keeps its content.
                                    if (playlist.getUpdateTM() != metadata.getTs()) {
                                        needUpdate = true;
                                        if (!playlist.isTriton()) {
                                            playlist.setUpdateTM(metadata.getTs());
                                            playlist.getMetadatas().clear();
                                            playlist.getMetadatas().add(metadata);
                                            playlists.put(metadata.getPlaylistId(), playlist);
                                        }
                                    }
                                    // Get the complete list of metadata only for the listened
                                    // playlists. The premium radio is subscribed under its radio
                                    // id but tracked under its geo id.
                                    int subscriptionId = premiumRadio != null && premiumRadio.getGeoId() == playlist.getId() ? premiumRadio.getRadioId() : playlist.getId();
                                    // Full playlists are requested on every poll for true
                                    // subscriptions, whether or not the timestamp changed.
                                    if (subscriptions.containsKey(subscriptionId)
                                            && subscriptions.get(subscriptionId)) {
                                        updatePlaylist(playlist);
                                    }
                                }
                                if (needUpdate) {
                                    // The event carries the response playlist, not the cached
                                    // per-radio playlists.
                                    BaseApplication.getBus().post(new PlaylistChangedEvent(pl));
                                } else {
                                    Logger.logInfo("METADATA", "NO METADATA DIFFERENT");
                                }
                            } else {
                                // A null body falls back to requesting the full playlist of every
                                // subscribed id, true or false.
                                Set<Map.Entry<Integer, Boolean>> setSubscriptions = subscriptions.entrySet();
                                Iterator<Map.Entry<Integer, Boolean>> iterator = setSubscriptions.iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Integer, Boolean> subscription = iterator.next();
                                    updatePlaylist(getPlaylist(subscription.getKey()));
                                }
                            }

                            // The next poll comes 20 s after a successful response;
                            // AutoMetadataEvent is posted on each one, changed or not.
                            if (!stopped) {
                                triggerAlarm(intent, 20000); // 20 secondes
                            }
                            BaseApplication.getBus().post(new AutoMetadataEvent());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logger.logTrace("METADATA", String.valueOf(error.getLocalizedMessage()));
                            // Failures retry sooner, after 2 s.
                            if (!stopped) {
                                triggerAlarm(intent, 2000); // 2 secondes
                            }
                        }
                    });
        }
    }

    @SuppressLint("NewApi")
    private void triggerAlarm(final Intent intent, int interval) {
        Logger.logInfo("METADATA", "INTERVAL " + interval);
        alarmIntent = PendingIntent.getService(BaseApplication.getAppContext(), 12345, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        long t = System.currentTimeMillis();
        if (alarmIntent == null) {
            Crashlytics.logException(new Exception("MetadataService triggerAlarm NO PENDING INTENT"));
        } else if (alarmManager == null) {
            Crashlytics.logException(new Exception("MetadataService triggerAlarm NO alarmManager"));
        } else {
            // From KitKat plain set may be deferred by the system, so setExact keeps the interval;
            // RTC does not wake the device, so a poll due during sleep waits until it wakes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC, t + interval, alarmIntent);
            } else {
                alarmManager.cancel(alarmIntent);
                alarmManager.set(AlarmManager.RTC, t + interval, alarmIntent);
            }
        }
    }
}
