/*
 * Runs one playback session for the whole process, covering live radios, podcast episodes,
 * mixtapes and a jingle. It turns requests into startService intents for NRJPlayerService, or into
 * calls on CastManager while a cast device is connected. play resets the per-media fields, sets
 * the theme colour and metadata polling, then builds a MediaMetadataCompat carrying the stream
 * source and sends it. The service reports back through application-bus events, which update
 * state, position, duration, tracking and the stream fallback. init must run first: it supplies
 * the Context that every intent, setting and resource lookup uses, and it routes connectivity
 * changes through a private Otto bus. Skipping within lists, like and dislike reporting, Facebook
 * posts and a sleep timer that stops playback are handled here too.
 */
package fr.synonia.nrj.timer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.NetworkEvents;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.github.pwittchen.networkevents.library.event.WifiSignalStrengthChanged;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.cast.CastManager;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.RadioStreamFactory;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.PlayingItem;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.Song;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.CountDownTimerTickEvent;
import fr.synonia.nrj.models.events.DEBUGEvent;
import fr.synonia.nrj.models.events.IcyMetadataFoundEvent;
import fr.synonia.nrj.models.events.LikedEvent;
import fr.synonia.nrj.models.events.MediaChangeEvent;
import fr.synonia.nrj.models.events.MediaDurationAvailable;
import fr.synonia.nrj.models.events.PlayerFallBackEvent;
import fr.synonia.nrj.models.events.PlayingCompletionEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.PlayingProgressEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.models.events.SkipToNextEvent;
import fr.synonia.nrj.models.events.SkipToPreviousEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.redshift.nrjmaurice.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("InlinedApi")
public class PlaybackController {

    private static final String tag = PlaybackController.class.getSimpleName();
    /**
     * Static, so it is shared across calls; null means no timer, which is all isSleepTimerRunning
     * checks. Cleared by cancelSleepTimer and by the timer's own onFinish.
     */
    private static SleepTimer sleepTimer;
    private static PlaybackController instance = new PlaybackController();
    /**
     * Private bus created in init. The network-events library posts on it, which is how
     * ConnectivityChanged and WifiSignalStrengthChanged reach this object apart from the
     * application bus.
     */
    private Bus bus;
    private Context context = null;
    private NetworkEvents networkEvents;
    /**
     * Stream picked for the current radio at streamIndex. It stays null for podcasts and mixtapes,
     * so isHD and isGeo return false for them.
     */
    private PlayingItem currentItem;
    /**
     * Length reported by the last differing progress event. play resets it to 0, so 0 means not
     * known yet.
     */
    private int duration = 0;
    /**
     * Listening-session tracker, non-null while a session is open. play, STATE_PAUSED and
     * STATE_STOPPED close it, and the next progress event while playing opens a new one.
     */
    private StatsTracker tracker;
    /**
     * Remembers what init registered, so release only unregisters those objects; called before
     * init or a second time, it unregisters nothing.
     */
    private HashSet<Object> registered = new HashSet<Object>();
    private Media media;
    /**
     * Last PlaybackStateCompat state from a PlayingEvent; play forces STATE_STOPPED until the
     * service reports again.
     */
    private int state;
    /**
     * Previous connectivity status. It starts UNKNOWN, so the first ConnectivityChanged event can
     * never count as a return from offline.
     */
    private ConnectivityStatus connectivityStatus = ConnectivityStatus.UNKNOWN;
    /**
     * Index of the radio stream in use. play resets it to 0 and each PlayerFallBackEvent raises it
     * by one.
     */
    private int streamIndex = 0;
    private boolean autoPlay = false;
    /**
     * List the current radio was started from. Skips move through it when it is set, otherwise
     * through the application-wide list; a null or empty list passed to play leaves it null.
     */
    private ArrayList<WebRadios> radioList = null;
    /**
     * Song id of the last Facebook play hit, so each song sends one hit however many playlist
     * updates repeat it.
     */
    private String lastSongId;
    private Handler handler = new Handler();
    private ArrayList<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
    /**
     * Position from the last progress event, reset to 0 when a podcast or mixtape completes. It is
     * divided by 1000 to get whole seconds when looking up the mixtape song.
     */
    private int position;
    /**
     * Mixtape song last pushed to the player as metadata; compared by title to decide when to
     * refresh.
     */
    private MixtapeSong currentSong;

    public PlayingItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Registering here means application-bus events arrive as soon as the class loads, before init
     * adds the private bus.
     */
    private PlaybackController() {
        BaseApplication.getBus().register(this);
    }

    public static PlaybackController getInstance() {
        return instance;
    }

    public void play(Media media, boolean autoPlay, ArrayList<WebRadios> radios) {
        this.autoPlay = autoPlay;

        // Must run before this.media is replaced, because it needs the old radio's id to stop that
        // radio's metadata updates.
        if (this.media != null && this.media instanceof WebRadios) {
            MetadatasService.unsubscribe(((WebRadios) this.media).getRadioId());
        }

        // The previous listening session is closed before switching, so its time is not counted
        // against the new media.
        if (tracker != null) {
            tracker.stopAudio();
            tracker = null;
        }

        // Clears everything tied to the previous media; streamIndex 0 makes the first stream of a
        // radio the one tried first.
        state = PlaybackStateCompat.STATE_STOPPED;
        this.media = media;
        this.duration = 0;
        streamIndex = 0;
        currentItem = null;
        currentSong = null;

        // Listeners learn of the change before any stream is started.
        BaseApplication.getBus().post(new MediaChangeEvent());
        onMediaChanged();

        this.radioList = null;

        if (this.media instanceof WebRadios) {
            // An empty list is treated like null, so later skips use the application-wide radio
            // list.
            if (radios != null && radios.size() > 0) {
                this.radioList = radios;
            }

            // Only an explicit autoplay request records the radio as the application's current
            // one; resume and the shorter overloads pass false.
            if (autoPlay) {
                BaseApplication.setCurrentRadio((WebRadios) this.media);
            }
            // Radios open a listening session at once, with a length argument of 0 because
            // duration was just reset. Podcasts and mixtapes get their session from the first
            // progress event while playing.
            tracker = StatsTracker.create().sendAudioEvent(media, "AUDIO_PLAY", getDuration() / 1000);

            // -1 means the radio has no colour of its own, so the primary colour from resources is
            // used.
            if (((WebRadios) this.media).getColor() != -1) {
                BaseApplication.setPrimaryColor(((WebRadios) this.media).getColor());
            } else {
                BaseApplication.setPrimaryColor(BaseApplication.getPrimaryColorFromResources());
            }

            currentItem = RadioStreamFactory.getPlayingItem((WebRadios) this.media, streamIndex);
            // Metadata polling is subscribed only for non-Triton streams. A null item, meaning no
            // stream at index 0, skips it as well.
            if (currentItem != null && !currentItem.isTriton()) {
                Logger.logInfo("METADATA", "subscribe for 1 radios NRJPlayer");
                MetadatasService.setSubscription(context, ((WebRadios) this.media).getRadioId(), true);
            }

            Settings2.getInstance(context).setLastListenedRadio(((WebRadios) this.media).getRadioId());

            playRadio((WebRadios) this.media);
        } else if (media instanceof PodcastEpisode) {
            BaseApplication.setPrimaryColor(ContextCompat.getColor(context, R.color.podcast_player_color));
            playPodcast((PodcastEpisode) media);
        } else if (media instanceof Mixtape) {
            // A mixtape takes the colour of the radio matching its radio id when that radio is
            // known; otherwise it uses the podcast player colour.
            WebRadios webRadio = BaseApplication.getWebRadio(((Mixtape) media).getRadioId());
            if (webRadio != null) {
                BaseApplication.setPrimaryColor(webRadio.getColor());
            } else {
                BaseApplication.setPrimaryColor(ContextCompat.getColor(context, R.color.podcast_player_color));
            }

            playMixtape((Mixtape) media);
        }
    }

    /**
     * Plays without marking the radio as current (autoPlay false). The single-argument overload
     * below also passes no radio list, so radioList is cleared.
     */
    public void play(Media media, ArrayList<WebRadios> radios) {
        play(media, false, radios);
    }

    public void play(Media media) {
        play(media, null);
    }

    public void playJingle() {
        boolean autoReload = false;
        // Only media that is currently playing is paused and later restarted; otherwise the jingle
        // just plays.
        if (media != null && state == PlaybackStateCompat.STATE_PLAYING) {
            autoReload = true;
            pause();
        }

        // The jingle's source is the raw resource id written as text, not a URL.
        MediaMetadataCompat jingleMetadata = buildJingleMetadata(String.valueOf(R.raw.alarm_jingle));
        sendAction("action_play", jingleMetadata);

        // resume replays the current media from the start through play, so its play intent is sent
        // right after the jingle's.
        if (autoReload) {
            resume();
        }
    }

    /**
     * Starts the current media again with the given list; does nothing when no media has been set.
     */
    public void reload(boolean autoPlay, ArrayList<WebRadios> radios) {
        this.autoPlay = autoPlay;
        if (this.media != null) {
            play(this.media, autoPlay, radios);
        }
    }

    /**
     * Passes a null list, so play clears radioList.
     */
    public void reload(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (this.media != null) {
            reload(autoPlay, null);
        }
    }

    /**
     * Restarts rather than continues: the media goes through play again, radioList is cleared and
     * the radio is not marked as current.
     */
    public void resume() {
        reload(false);
    }

    /**
     * Picks the stream for streamIndex again. When one exists, it sends metadata built from the
     * first entry of the radio's cached playlist, to the cast device if connected, otherwise to
     * the player service. With no stream, nothing is played.
     */
    private void playRadio(WebRadios webRadio) {
        currentItem = RadioStreamFactory.getPlayingItem((WebRadios) this.media, streamIndex);
        if (currentItem != null) {
            Logger.logWarning("TRITON", "SELECTED URL " + currentItem.getUrl() + " :" + currentItem.isTriton());
            BaseApplication.getBus().post(new DEBUGEvent(currentItem));

            Metadata metadata = null;
            Playlist playlist = MetadatasService.getPlaylist(webRadio.getRadioId());
            // Only the first playlist entry is used; a missing or empty playlist gives metadata
            // without artist, title or cover.
            if (playlist != null && playlist.getMetadatas().size() > 0) {
                metadata = playlist.getMetadatas().get(0);
            }

            MediaMetadataCompat mediaMetadata = buildRadioMetadata(metadata);
            // buildRadioMetadata returns null when it finds no stream, which skips playback.
            if (mediaMetadata != null) {
                if (CastManager.getInstance().isConnected()) {
                    CastManager.getInstance().loadMedia(mediaMetadata);
                } else {
                    Logger.logTrace("TRITON", "PLAY WITH EXOPLAYER");
                    sendAction("action_play", mediaMetadata);
                }
            }
        }
    }

    /**
     * Podcasts go to the cast device when one is connected, otherwise to the player service.
     */
    private void playPodcast(PodcastEpisode episode) {
        MediaMetadataCompat mediaMetadata = buildPodcastMetadata(episode);

        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().loadMedia(mediaMetadata);
        } else {
            sendAction("action_play", mediaMetadata);
        }
    }

    /**
     * Mixtapes always play through the local player service, even while casting, with the
     * mixtape's local URL as source.
     */
    private void playMixtape(Mixtape mixtape) {
        MediaMetadataCompat mediaMetadata = buildMixtapeMetadata(mixtape);
        sendAction("action_play", mediaMetadata);
    }

    /**
     * Handles PlayerFallBackEvent for radios by advancing streamIndex by one and playing that
     * stream, e.g. from stream 0 to stream 1. With no stream at the new index nothing is played,
     * and streamIndex stays advanced until the next play. Metadata polling is subscribed for
     * whichever stream is chosen, and playback always uses the local player service.
     */
    private void fallBackToNextStream() {
        if (media instanceof WebRadios) {
            streamIndex = streamIndex + 1;
            currentItem = RadioStreamFactory.getPlayingItem((WebRadios) this.media, streamIndex);
            if (currentItem != null) {
                BaseApplication.getBus().post(new DEBUGEvent(currentItem));

                onMediaChanged();

                MetadatasService.setSubscription(context, ((WebRadios) this.media).getRadioId(), true);

                Metadata metadata = null;
                Playlist playlist = MetadatasService.getPlaylist(((WebRadios) media).getRadioId());
                if (playlist != null && playlist.getMetadatas().size() > 0) {
                    metadata = playlist.getMetadatas().get(0);
                }
                MediaMetadataCompat mediaMetadata = buildRadioMetadata(metadata);
                if (mediaMetadata != null) {
                    sendAction("action_play", mediaMetadata);
                    // The playlist is read again and posted, so screens and onPlaylistChangedEvent
                    // refresh against the new stream.
                    Playlist playlist2 = MetadatasService.getPlaylist(((WebRadios) media).getRadioId());
                    BaseApplication.getBus().post(new PlaylistChangedEvent(playlist2));
                }
            }
        }
    }

    /**
     * With a cast device connected, pausing is delegated to it for every media type. Locally, live
     * radio gets action_stop, while podcasts and mixtapes get action_pause.
     */
    public void pause() {
        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().pausePlayback();
        } else {
            Intent stopIntent = new Intent(context, NRJPlayerService.class);
            if (media instanceof WebRadios) {
                stopIntent.setAction("action_stop");
            } else {
                stopIntent.setAction("action_pause");
            }
            context.startService(stopIntent);
        }
    }

    /**
     * Stops on the cast device when connected, otherwise sends action_stop to the player service.
     */
    public void stop() {
        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().stopPlayback();
        } else {
            Intent stopIntent = new Intent(context, NRJPlayerService.class);
            stopIntent.setAction("action_stop");
            context.startService(stopIntent);
        }
    }

    /**
     * Unregisters the private bus and network listener only if init registered them. The
     * application-bus subscription made by the constructor stays. Casting is stopped completely
     * when connected; otherwise the player service receives action_kill.
     */
    public void release() {
        //disconnect to network status
        if (networkEvents != null && registered.contains(networkEvents)) {
            networkEvents.unregister();
            registered.remove(networkEvents);
        }

        if (bus != null && registered.contains(bus)) {
            bus.unregister(this);
            registered.remove(bus);
        }

        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().stopPlayback();
            CastManager.getInstance().stopCasting();
        } else {
            Intent stopIntent = new Intent(context, NRJPlayerService.class);
            stopIntent.setAction("action_kill");
            context.startService(stopIntent);
        }

    }

    /**
     * The position is passed unchanged to the cast device, or as the action_seekto_position extra.
     */
    public void seekTo(int seekToPosition) {
        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().seekTo(seekToPosition);
        } else {
            Logger.logTrace("NRJPlayer", "SEEK TO " + seekToPosition);
            Intent intent = new Intent(context, NRJPlayerService.class);
            intent.setAction("action_seekto");
            intent.putExtra("action_seekto_position", seekToPosition);
            context.startService(intent);
        }
    }

    public void skipToNext() {
        //next radio in list
        if ((media instanceof WebRadios)) {
            ArrayList<WebRadios> webRadioList = null;

            if (radioList != null) {
                webRadioList = this.radioList;
            } else {
                webRadioList = BaseApplication.getWebRadioList();
            }

            if (webRadioList != null) {
                for (int i = 0; i < webRadioList.size(); i++) {
                    WebRadios webRadio = webRadioList.get(i);
                    if (webRadio.getName() != null && ((WebRadios) media).getName() != null && webRadio.getName().equalsIgnoreCase(((WebRadios) media).getName())) {

                        int index = i + 1;
                        if (index > webRadioList.size() - 1) {
                            index = 0;
                        }

                        WebRadios nextRadio = webRadioList.get(index);
                        play(nextRadio, webRadioList);
                        break;
                    }
                }
            }

        } else if ((media instanceof PodcastEpisode)) {
            ArrayList<PodcastEpisode> episodes = ((PodcastEpisode) media).getPodcast().getEpisodes();
            if (episodes != null && episodes.size() > 0) {
                // Episodes are found with indexOf. When the episode is not in the list, -1 + 1
                // gives 0, so the first episode plays; a single-episode list replays it.
                int index = episodes.indexOf(media);
                if ((index + 1) <= episodes.size() - 1) {
                    index = index + 1;
                } else {
                    index = 0;
                }

                PodcastEpisode nextEpisode = episodes.get(index);
                // buildPodcastMetadata and the next skip both read getPodcast() from the playing
                // episode, so the parent is copied onto it first.
                nextEpisode.setPodcast(((PodcastEpisode) media).getPodcast());
                play(nextEpisode);
            }
        } else if ((media instanceof Mixtape)) {
            // Mixtapes come from settings and are matched by local URL, with the last match
            // winning. With no match, tempPosition stays 0, so the second mixtape plays, or the
            // only one again when the list holds just one.
            ArrayList<Mixtape> mixtapes = Settings2.getInstance(context).getMixtapes();
            int tempPosition = 0;

            if (mixtapes != null && mixtapes.size() > 0) {
                for (int i = 0; i < mixtapes.size(); i++) {
                    Mixtape mixtape = mixtapes.get(i);
                    if (mixtape.getLocalUrl().equals(((Mixtape) media).getLocalUrl())) {
                        tempPosition = i;
                    }
                }

                if ((tempPosition + 1) <= (mixtapes.size() - 1)) {
                    tempPosition = tempPosition + 1;
                } else {
                    tempPosition = 0;
                }

                play(mixtapes.get(tempPosition));
            }
        }

        // The gesture is tracked on every call, whether or not anything was skipped.
        StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterPlayer).sendGesture(context.getString(R.string.NRJClickActionNext));
    }

    public void skipToPrevious() {
        // Mirrors skipToNext but wraps from first to last: at index 0 of 3, -1 becomes 2.
        if ((media instanceof WebRadios)) {
            ArrayList<WebRadios> webRadioList = null;

            if (radioList != null) {
                webRadioList = this.radioList;
            } else {
                webRadioList = BaseApplication.getWebRadioList();
            }

            for (int i = 0; i < webRadioList.size(); i++) {
                WebRadios webRadio = webRadioList.get(i);
                if (webRadio.getName().equalsIgnoreCase(((WebRadios) media).getName())) {
                    int index = i - 1;
                    if (index < 0) {
                        index = webRadioList.size() - 1;
                    }

                    WebRadios nextRadio = webRadioList.get(index);
                    play(nextRadio, webRadioList);
                    break;
                }
            }
        } else if ((media instanceof PodcastEpisode)) {
            ArrayList<PodcastEpisode> episodes = ((PodcastEpisode) media).getPodcast().getEpisodes();
            if (episodes != null && episodes.size() > 0) {
                // When indexOf gives -1, -2 is negative, so the last episode plays.
                int index = episodes.indexOf(media);
                if ((index - 1) >= 0) {
                    index = index - 1;
                } else {
                    index = episodes.size() - 1;
                }

                PodcastEpisode previousEpisode = episodes.get(index);
                previousEpisode.setPodcast(((PodcastEpisode) media).getPodcast());

                play(previousEpisode);
            }
        } else if ((media instanceof Mixtape)) {
            // With no matching local URL, tempPosition stays 0, and the previous mixtape is taken
            // to be the last one in the list.
            ArrayList<Mixtape> mixtapes = Settings2.getInstance(context).getMixtapes();
            int tempPosition = 0;

            if (mixtapes != null && mixtapes.size() > 0) {
                for (int i = 0; i < mixtapes.size(); i++) {
                    Mixtape mixtape = mixtapes.get(i);
                    if (mixtape.getLocalUrl().equals(((Mixtape) media).getLocalUrl())) {
                        tempPosition = i;
                    }
                }

                if ((tempPosition - 1) >= 0) {
                    tempPosition = tempPosition - 1;
                } else {
                    tempPosition = mixtapes.size() - 1;
                }

                play(mixtapes.get(tempPosition));
            }
        }

        StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterPlayer).sendGesture(context.getString(R.string.NRJClickActionPrevious));
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Builds the metadata consumed by the player service and cast device: a type marker under the
     * custom key, the stream URL and MIME type, the logo URL, a media id and the station name.
     * Artist, title, cover and display fields are added when metadata is given. It also refreshes
     * currentItem from streamIndex, and returns null when there is no stream at that index.
     */
    private MediaMetadataCompat buildRadioMetadata(Metadata metadata) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_WEBRADIO");

        //STREAM SOURCE
        currentItem = RadioStreamFactory.getPlayingItem((WebRadios) this.media, streamIndex);
        if (currentItem != null) {
            BaseApplication.getBus().post(new DEBUGEvent(currentItem));
            Logger.logWarning("TRITON", "SELECTED URL " + currentItem.getUrl() + " :" + currentItem.isTriton());

            metadataBuilder.putString("__SOURCE__", currentItem.getUrl());
            metadataBuilder.putString("__MIME__", currentItem.getMimeType());

            String logoUrl = null;
            // The HD logo is used only when the chosen stream is HD and the radio has a non-empty
            // HD logo; otherwise the regular logo is used.
            if (PlaybackController.getInstance().isHD() && ((WebRadios) media).getLogoHD() != null && ((WebRadios) media).getLogoHD().length() > 0) {
                logoUrl = BaseApplication.buildUrl(((WebRadios) media).getLogoHD());
            } else {
                logoUrl = BaseApplication.buildUrl(((WebRadios) media).getLogo());
            }

            metadataBuilder.putString("__LOGO__", logoUrl);
            Logger.logInfo(tag, "logoUrl : " + logoUrl);

            // Premium radios that have a geo radio are identified by their geo id; all others by
            // radio id.
            if (((WebRadios) media).isPremium() && ((WebRadios) media).hasGeoRadio()) {
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(((WebRadios) media).getGeoId()));
            } else {
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(((WebRadios) media).getRadioId()));
            }
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, ((WebRadios) media).getName());

            Logger.logInfo(tag, "metadata : " + metadata);
            if (metadata != null) {
                String cover = BaseApplication.getPicsUrl(metadata.getCoverImage());
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, metadata.getArtistName());
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, cover);
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, metadata.getTitle());
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, cover);
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, ((WebRadios) media).getName());
                // The subtitle joins title and artist with a dash, e.g. title T and artist A give
                // T-A.
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, metadata.getTitle() + "-" + metadata.getArtistName());
            }

            return metadataBuilder.build();
        }

        return null;
    }

    /**
     * Uses the episode URL as source and its hashCode as media id; album and art come from the
     * parent podcast, so getPodcast() must be set.
     */
    private MediaMetadataCompat buildPodcastMetadata(PodcastEpisode episode) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_PODCAST");
        metadataBuilder.putString("__SOURCE__", episode.getUrl());
        metadataBuilder.putString("__LOGO__", "logo_podcast.png");
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(episode.hashCode()));
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, episode.getPodcast().getTitle());
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, episode.getPodcast().getPicture());
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, episode.getTitle());
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, "");

        // The empty playlist tells listeners there is no radio track info. This class's own
        // onPlaylistChangedEvent ignores it, because media is already the episode.
        BaseApplication.getBus().post(new PlaylistChangedEvent(new Playlist()));
        return metadataBuilder.build();
    }

    private MediaMetadataCompat buildMixtapeMetadata(Mixtape mixtape) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_MIXTAPE");
        metadataBuilder.putString("__SOURCE__", mixtape.getLocalUrl());
        metadataBuilder.putString("__LOGO__", "logo_podcast.png");
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(mixtape.hashCode()));

        // The song shown depends on position in whole seconds, e.g. 125400 gives 125. With no song
        // at that point, only the source, logo and id are set.
        int currentSending = position / 1000;
        MixtapeSong song = mixtape.getCurrentSong(currentSending);
        if (song != null) {
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, song.getArtist());
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, song.getCover());
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, song.getTitle());
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, "");
        }

        return metadataBuilder.build();
    }

    /**
     * Jingles carry only a type marker and the source.
     */
    private MediaMetadataCompat buildJingleMetadata(String uri) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_JINGLE");
        metadataBuilder.putString("__SOURCE__", uri);
        return metadataBuilder.build();
    }

    /**
     * Every local player command goes through here. The metadata rides as the PLAY_MEDIA_METADATA
     * extra of a startService intent, so context must already be set by init.
     */
    private void sendAction(String action, MediaMetadataCompat metadata) {
        Intent playIntent = new Intent(context, NRJPlayerService.class);
        playIntent.setAction(action);
        playIntent.putExtra("PLAY_MEDIA_METADATA", metadata);
        context.startService(playIntent);
    }

    @Subscribe
    public void onPlaylistChangedEvent(PlaylistChangedEvent event) {
        // Only updates for the playing radio are used. The playlist id must equal the geo id for
        // premium radios whose geo id is not -1, and the radio id otherwise.
        if (media instanceof WebRadios) {

            int geoRadioId = -1;
            if (((WebRadios) media).isPremium() && ((WebRadios) media).getGeoId() != -1) {
                geoRadioId = ((WebRadios) media).getGeoId();
            } else {
                geoRadioId = ((WebRadios) media).getRadioId();
            }

            Playlist playlist = event.getPlaylist();
            if (playlist != null && playlist.getId() == geoRadioId) {
                Metadata metadata = playlist.getCurrentMetadata();
                // A new, non-null song id posts one Facebook play hit and is remembered; a repeat
                // of the same song skips the post.
                if (metadata != null && metadata.getSg() != null && !metadata.getSg().equals(lastSongId)) {
                    postFacebookPlayHit((WebRadios) media, metadata);
                    lastSongId = metadata.getSg();
                }

                // Metadata is rebuilt even when the song is unchanged, and sent as a refresh
                // rather than a new play.
                MediaMetadataCompat mediaMetadata = buildRadioMetadata(metadata);
                if (mediaMetadata != null) {
                    if (CastManager.getInstance().isConnected()) {
                        CastManager.getInstance().sendMetadata(mediaMetadata);
                    } else {
                        sendAction("action_refresh", mediaMetadata);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onPlayingEvent(PlayingEvent event) {
        // Stores the service's state; most branches below only log it.
        state = event.getState();

        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            Logger.logInfo("", "event.state STATE_BUFFERING " + event.getState());
        }
        if (state == PlaybackStateCompat.STATE_CONNECTING) {
            Logger.logInfo("", "event.state STATE_CONNECTING " + event.getState());
        }

        if (state == PlaybackStateCompat.STATE_ERROR) {
            Logger.logInfo("", "event.state STATE_ERROR " + event.getState());
        }
        if (state == PlaybackStateCompat.STATE_FAST_FORWARDING) {
            Logger.logInfo("", "event.state STATE_FAST_FORWARDING " + event.getState());
        }
        if (state == PlaybackStateCompat.STATE_NONE) {
            Logger.logInfo("", "event.state STATE_NONE " + event.getState());
        }
        // Pausing closes the listening session; onPlayingProgressEvent opens a new one once
        // playback is reported again.
        if (state == PlaybackStateCompat.STATE_PAUSED) {
            Logger.logInfo("", "event.state STATE_PAUSED " + event.getState());
            if (getMedia() != null) {
                if (tracker != null) {
                    tracker.stopAudio();
                    tracker = null;
                }
            }
        }
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            Logger.logInfo("", "event.state STATE_PLAYING " + event.getState());
        }
        if (state == PlaybackStateCompat.STATE_REWINDING) {
            Logger.logInfo("", "event.state STATE_REWINDING " + event.getState());
        }
        // Stopping closes the session the same way as pausing.
        if (state == PlaybackStateCompat.STATE_STOPPED) {
            Logger.logInfo("", "event.state STATE_STOPPED " + event.getState());
            if (getMedia() != null) {
                if (tracker != null) {
                    tracker.stopAudio();
                    tracker = null;
                }
            }
        }
        if (state == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
            Logger.logInfo("", "event.state STATE_SKIPPING_TO_NEXT " + event.getState());
        }

        if (state == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
            Logger.logInfo("", "event.state STATE_SKIPPING_TO_PREVIOUS " + event.getState());
        }
        // Posted for every state, so listeners receive false after any state other than
        // STATE_PLAYING.
        BaseApplication.getBus().post(new PlayingStateChangeEvent(isPlaying()));
    }

    public int getState() {
        return state;
    }

    public Media getMedia() {
        return this.media;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Must be called before any method that sends intents or reads settings or resources. It
     * creates the private bus, links the network listener to it and records both in registered for
     * release.
     */
    public void init(Context context) {
        this.context = context;
        //subscribe to event and connectivity changes
        bus = new Bus();

        // The wrapper routes the library's events onto the bus created just above, which this
        // object subscribes to next.
        networkEvents = new NetworkEvents(this.context, createBusWrapper(bus));
        bus.register(this);
        registered.add(bus);
        networkEvents.register();
        registered.add(networkEvents);
    }

    /**
     * Adapts the Otto bus to the BusWrapper interface the network-events library expects; each
     * method forwards its argument unchanged.
     */
    private BusWrapper createBusWrapper(final Bus bus) {
        return new BusWrapper() {
            @Override
            public void register(Object object) {
                bus.register(object);
            }

            @Override
            public void unregister(Object object) {
                bus.unregister(object);
            }

            @Override
            public void post(Object object) {
                bus.post(object);
            }
        };
    }

    public boolean isPlaying() {
        return state == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Posts a play hit through the Facebook Graph API only when the user's setting is on,
     * publishing is allowed and the song id is non-empty. The hit URL is formatted from a resource
     * using the radio id and song id. The request runs asynchronously and its result is only
     * logged.
     */
    private void postFacebookPlayHit(WebRadios webRadio, Metadata metadata) {
        Settings2 settings = Settings2.getInstance(getContext());
        if (settings.isFacebook() && BaseApplication.isFacebookPublishAllowed() && metadata != null && metadata.getSg().length() != 0) {
            Bundle params = new Bundle();
            String play = getContext().getResources().getString(R.string.facebook_action_play);
            String uri = getContext().getResources().getString(R.string.facebook_object_hit, webRadio.getRadioId(), metadata.getSg());
            Logger.logTrace("FACEBOOK", "hitURL " + uri);
            params.putString("hit", uri);

            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/" + play,
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error = response.getError();

                            if (error != null) {
                                Logger.logWarning("Facebook", "" + error);
                            } else {
                                Logger.logTrace("Facebook", response + "");
                            }
                        }
                    });
            request.setVersion("v2.5");
            request.executeAsync();
        }
    }

    /**
     * Reads the cached playlist of the playing radio; with no current metadata, nothing is sent or
     * tracked. The MTS API call and the Facebook post start independently, so a failure in one
     * does not stop the other.
     */
    public void like() {
        if (this.media instanceof WebRadios) {
            final WebRadios webRadio = (WebRadios) this.media;
            Playlist playlist = MetadatasService.getPlaylist(webRadio.getRadioId());
            final Metadata metadata = playlist.getCurrentMetadata();
            if (metadata != null) {
                StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterPlayer).sendGesture(context.getString(R.string.NRJClickActionLike));
                sendLike(webRadio, metadata);
                postFacebookLike(webRadio, metadata);
            }
        }
    }

    /**
     * Posts the song object built from the same resource pattern as the play hit, asynchronously;
     * the callback comes from FacebookCallbackFactory.
     */
    private void postFacebookLike(final WebRadios webRadio, final Metadata metadata) {
        if (BaseApplication.isFacebookPublishAllowed()) {
            final Bundle params = new Bundle();

            String object = getContext().getResources().getString(R.string.facebook_object_hit, webRadio.getRadioId(), metadata.getSg());
            params.putString("object", object);
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/og.likes",
                    params,
                    HttpMethod.POST,
                    FacebookCallbackFactory.create());
            request.setVersion("v2.5");
            request.executeAsync();
        }
    }

    // Logs the result of the Facebook like request
    static void onFacebookLikeCompleted(GraphResponse response) {
        FacebookRequestError error = response.getError();
        if (error != null) {
            Logger.logWarning("Facebook", "" + error);
        } else {
            Logger.logWarning("Facebook", "" + response);
        }
    }

    /**
     * Song id, artist and title are URL-encoded as UTF-8 before the call. The web-service version
     * is sent only when the resource value is 2 or more; otherwise it is null. On success the song
     * is stored as liked in the local database and LikedEvent(true) is posted; a database error
     * goes to Crashlytics and no event is posted. On failure, a snackbar offers a retry that runs
     * like again, which re-reads the current song.
     */
    private void sendLike(final WebRadios webRadio, final Metadata metadata) {
        MTSAPI mtsapi = ServiceFactory.create(MTSAPI.class).createService(context.getString(R.string.mts_base_url));

        try {
            String sg = URLEncoder.encode(metadata.getSg(), "utf-8");
            String artistName = URLEncoder.encode(metadata.getArtistName(), "utf-8");
            String title = URLEncoder.encode(metadata.getTitle(), "utf-8");
            Integer version = null;
            if (context.getResources().getInteger(R.integer.ws_version_number) >= 2)
                version = context.getResources().getInteger(R.integer.ws_version_number);

            mtsapi.like(context.getString(R.string.url_path_lang), version, webRadio.getId(), sg, artistName, title, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleLikeResponse((Response) o, response);
                }

                public void handleLikeResponse(Response body, Response response) {
                    try {
                        new Song(metadata.getSg(), true).save(new AlarmDatabase(context));
                        BaseApplication.getBus().post(new LikedEvent(true));
                    } catch (SQLException e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    BaseApplication.getBus().post(new SnackBarEvent(R.string.snack_error_like, R.string.action_retry, LikeRetryListener.create(PlaybackController.this)));
                }

                void onLikeRetry(View view) {
                    like();
                }
            });
        } catch (UnsupportedEncodingException e) {
            BaseApplication.getBus().post(new SnackBarEvent(R.string.snack_error_like, R.string.action_retry, LikeEncodingRetryListener.create(this)));
        }
    }

    /**
     * Ignores the view and runs like again for the radio's current song.
     */
    void retryLike(View view) {
        like();
    }

    /**
     * Same flow as like, tracked and stored as a dislike.
     */
    public void dislike() {
        if (this.media instanceof WebRadios) {
            final WebRadios webRadio = (WebRadios) this.media;
            Playlist playlist = MetadatasService.getPlaylist(webRadio.getRadioId());
            final Metadata metadata = playlist.getCurrentMetadata();
            if (metadata != null) {
                StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterPlayer).sendGesture(context.getString(R.string.NRJClickActionDislike));
                sendDislike(webRadio, metadata);
                postFacebookDislike(webRadio, metadata);
            }
        }
    }

    private void postFacebookDislike(final WebRadios webRadio, final Metadata metadata) {
        if (BaseApplication.isFacebookPublishAllowed()) {
            final Bundle params = new Bundle();

            String object = getContext().getResources().getString(R.string.facebook_object_hit, webRadio.getRadioId(), metadata.getSg());
            params.putString("object", object);
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/og.likes",
                    params,
                    HttpMethod.POST,
                    DislikeGraphCallbackFactory.create());
            request.setVersion("v2.5");
            request.executeAsync();
        }
    }

    // Logs the result of the Facebook request sent on dislike
    static void onFacebookDislikeCompleted(GraphResponse response) {
        FacebookRequestError error = response.getError();
        if (error != null) {
            Logger.logWarning("Facebook", "" + error);
        } else {
            Logger.logWarning("Facebook", "" + response);
        }
    }

    /**
     * Mirror of sendLike: success stores the song as not liked and posts LikedEvent(false).
     * Failures reuse the like error text, with a dislike retry.
     */
    private void sendDislike(final WebRadios webRadio, final Metadata metadata) {
        MTSAPI mtsapi = ServiceFactory.create(MTSAPI.class).createService(context.getString(R.string.mts_base_url));
        try {
            String sg = URLEncoder.encode(metadata.getSg(), "utf-8");
            String artistName = URLEncoder.encode(metadata.getArtistName(), "utf-8");
            String title = URLEncoder.encode(metadata.getTitle(), "utf-8");
            Integer version = null;
            if (context.getResources().getInteger(R.integer.ws_version_number) >= 2)
                version = context.getResources().getInteger(R.integer.ws_version_number);
            mtsapi.dislike(context.getString(R.string.url_path_lang), version, webRadio.getId(), sg, artistName, title, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleDislikeResponse((Response) o, response);
                }

                public void handleDislikeResponse(Response body, Response response) {
                    try {
                        new Song(metadata.getSg(), false).save(new AlarmDatabase(context));
                        BaseApplication.getBus().post(new LikedEvent(false));
                    } catch (SQLException e) {
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    BaseApplication.getBus().post(new SnackBarEvent(R.string.snack_error_like, R.string.action_retry, DislikeRetryListener.create(PlaybackController.this)));
                }

                void onDislikeRetry(View view) {
                    dislike();
                }
            });
        } catch (UnsupportedEncodingException e) {
            BaseApplication.getBus().post(new SnackBarEvent(R.string.snack_error_like, R.string.action_retry, DislikeEncodingRetryListener.create(this)));
        }
    }

    /**
     * Ignores the view and runs dislike again for the radio's current song.
     */
    void retryDislike(View view) {
        dislike();
    }

    /**
     * Replaces the static timer reference with a new one ticking every 10 ms. For a 60000 ms
     * timer, every tick posts 60000 and the milliseconds left, and the finish posts 60000 and 0.
     */
    public void startSleepTimer(long durationInMillis) {
        sleepTimer = new SleepTimer(durationInMillis, 10);
        sleepTimer.start();
    }

    /**
     * Cancels and forgets the timer so isSleepTimerRunning returns false; does nothing when no
     * timer is set.
     */
    public void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    public boolean isSleepTimerRunning() {
        if (sleepTimer != null) {
            return true;
        }
        return false;
    }

    /**
     * Null for podcasts and mixtapes; for radios, the current entry of the cached playlist.
     */
    public Metadata getCurrentMetadata() {
        Metadata metadata = null;
        if (media instanceof WebRadios) {
            Playlist playlist = MetadatasService.getPlaylist(((WebRadios) media).getRadioId());
            return playlist.getCurrentMetadata();
        }
        return metadata;
    }

    /**
     * Listeners equal to one already added are ignored, so each listener gets a position once per
     * progress event.
     */
    public void addProgressListener(ProgressListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    @Subscribe
    public void onPlayerFallBackEvent(PlayerFallBackEvent event) {
        // The player service asks for the next stream of the current radio.
        fallBackToNextStream();
    }

    @Subscribe
    public void onPlayingProgressEvent(PlayingProgressEvent event) {
        // Runs only while the last reported state is STATE_PLAYING, so progress that arrives after
        // a pause or stop is dropped.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (tracker == null) {
                // Opens a session after play, pause or stop closed the previous one, passing the
                // reported length in seconds (duration / 1000).
                tracker = StatsTracker.create().sendAudioEvent(media, "AUDIO_PLAY", event.getDuration() / 1000);
            }

            // The podcast and mixtape rows of the listening page refresh once the length is known.
            if (this.duration != event.getDuration()) {
                this.duration = event.getDuration();
                BaseApplication.getBus().post(new MediaDurationAvailable());
            }
            this.position = event.getPosition();

            // The loop runs only when listeners are registered, and the mixtape refresh inside it
            // runs within that loop. After the first listener updates currentSong, later listeners
            // see the same title and do not resend.
            if (progressListeners != null && progressListeners.size() > 0) {
                for (ProgressListener listener : progressListeners) {
                    if (listener != null) {
                        listener.onProgress(this.position);

                        if(media instanceof Mixtape) {
                            int currentSending = this.position / 1000;
                            MixtapeSong song = ((Mixtape) media).getCurrentSong(currentSending);
                            // Metadata is refreshed only when the song at the current second has a
                            // different title from the last one pushed, so it is sent at most once
                            // per song change.
                            if (song != null
                                    && (this.currentSong == null || (this.currentSong != null && !this.currentSong.getTitle().equals(song.getTitle())))) {
                                this.currentSong = song;

                                MediaMetadataCompat mixtapeMetadata = buildMixtapeMetadata((Mixtape) media);
                                sendAction("action_refresh", mixtapeMetadata);
                            }

                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onPlayingCompletionEvent(PlayingCompletionEvent event) {
        Logger.logTrace("PLAY", "HAS REACH THE END OF MEDIA");

        // Only podcasts and mixtapes react to the end of media; live radio ignores it. Listeners
        // receive position 0 before stop is requested.
        if (media instanceof PodcastEpisode) {
            this.position = 0;

            if (progressListeners != null && progressListeners.size() > 0) {
                for (ProgressListener listener : progressListeners) {
                    if (listener != null) {
                        listener.onProgress(position);
                    }
                }
            }

            stop();

            // The episode is marked read after stop is requested.
            Settings2.getInstance(context).markEpisodeRead(((PodcastEpisode) media));
        }

        if (media instanceof Mixtape) {
            this.position = 0;

            if (progressListeners != null && progressListeners.size() > 0) {
                for (ProgressListener listener : progressListeners) {
                    if (listener != null) {
                        listener.onProgress(position);
                    }
                }
            }

            stop();
        }
    }

    @Subscribe
    public void onIcyMetadataFoundEvent(IcyMetadataFoundEvent event) {
        Logger.logInfo("ICY", "METADATA " + event.getMetadata());
        // The ICY data is only logged. The broadcast asks MetadatasService to start retrieving the
        // playlist.
        Intent msgIntent = new Intent(context, MetadatasService.class);
        msgIntent.setAction("fr.synonia.nrj.services.action.retrieving_playlist_action_start");
        context.sendBroadcast(msgIntent);
    }

    @Subscribe
    public void onConnectivityChanged(ConnectivityChanged event) {
        // Playback comes back when the device goes from offline to a mobile or Wi-Fi network.
        if (connectivityStatus == ConnectivityStatus.OFFLINE && (event.getConnectivityStatus() == ConnectivityStatus.MOBILE_CONNECTED || event.getConnectivityStatus() == ConnectivityStatus.WIFI_CONNECTED)) {
            // Resuming replays the current media through play, and only when it is paused, stopped
            // or in error; a session in any other state is left alone.
            if (getMedia() != null && (getState() == PlaybackStateCompat.STATE_PAUSED || getState() == PlaybackStateCompat.STATE_STOPPED || getState() == PlaybackStateCompat.STATE_ERROR)) {
                resume();
            }
        }
        // Stored after the check, so the next event is compared with this one. For example,
        // OFFLINE then WIFI_CONNECTED resumes playback, but UNKNOWN then WIFI_CONNECTED does not.
        connectivityStatus = event.getConnectivityStatus();
    }

    @Subscribe
    public void onWifiSignalStrengthChanged(WifiSignalStrengthChanged event) {
    }

    @Subscribe
    public void onSkipToNextEvent(SkipToNextEvent event) {
        // Bus route to skipToNext, which also tracks the gesture.
        skipToNext();
    }

    @Subscribe
    public void onSkipToPreviousEvent(SkipToPreviousEvent event) {
        // Bus route to skipToPrevious, which also tracks the gesture.
        skipToPrevious();
    }

    public boolean isHD() {
        // Reflects the stream last picked for the radio; false when there is none.
        if (currentItem != null && currentItem.isHD()) {
            return true;
        }
        return false;
    }
    
    public boolean isGeo(){
        if(currentItem != null && currentItem.isGeo()) {
            return true;
        }
        return false;
    }

    /**
     * Hook run after play resets its fields and after each stream fallback; it is empty here.
     */
    protected void onMediaChanged() {

    }

    public void onReady() {

    }

    public int getPosition() {
        return position;
    }

    public interface ProgressListener {
        void onProgress(int position);
    }

    /**
     * Countdown that stops playback when it ends. On every tick it posts CountDownTimerTickEvent
     * carrying the starting total together with the time left.
     */
    private class SleepTimer extends CountDownTimer {

        private long totalMillis;

        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.totalMillis = millisInFuture;
        }

        @Override
        public void onFinish() {
            BaseApplication.getBus().post(new CountDownTimerTickEvent(totalMillis, 0));
            // Stops through the singleton, then clears the static reference so isSleepTimerRunning
            // returns false.
            getInstance().stop();
            sleepTimer = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            BaseApplication.getBus().post(new CountDownTimerTickEvent(totalMillis, millisUntilFinished));
        }
    }
}
