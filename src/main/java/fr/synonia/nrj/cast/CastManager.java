/*
 * Drives Google Cast playback as a singleton that must be set up with init before routes, buttons
 * or playback are used. Selecting a route leads to connect, which builds a GoogleApiClient.
 * launchApplication then starts the receiver app, and its result comes back to
 * onApplicationConnected, which stores the session id and registers the metadata and media
 * channels. loadMedia, sendMetadata, seekTo, pause and stop all work through the shared apiClient
 * and mediaPlayer. Remote player states become PlayingEvent posts on the app bus, and while
 * playing a timer posts PlayingProgressEvent every half second.
 */
package fr.synonia.nrj.cast;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.models.events.CastConnectingEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.PlayingProgressEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cast manager.
 */

public class CastManager implements Cast.MessageReceivedCallback, CastLauncher {

    /**
     * Package-visible so CastConnectionFailedListener logs under the same tag.
     */
    static final String tag = CastManager.class.getSimpleName();

    /**
     * Created eagerly with every field unset. init must run before the route and playback methods,
     * because they dereference the fields that init assigns.
     */
    private static CastManager instance = new CastManager();
    /**
     * Replaced by a new daemon Timer each time the player enters the playing state, because a
     * Timer that pause, stop or an earlier play has cancelled cannot schedule tasks again.
     */
    public Timer progressTimer;
    private Context context;
    private String appId;
    /**
     * Buttons that already carry routeSelector. The list is only used to keep addRouteButton from
     * configuring the same button twice.
     */
    private ArrayList<MediaRouteButton> routeButtons;
    private MediaRouteSelector routeSelector;
    private MediaRouter mediaRouter;
    private RouteCallback routeCallback; // cast events callback
    /**
     * Rebuilt on every connect and set to null by disconnect and stopCasting, so getApiClient may
     * return null between sessions.
     */
    private GoogleApiClient apiClient;
    /**
     * Set only by a successful application launch. isConnected reports false while it is null.
     */
    private String sessionId; //app session Id
    private MetadataChannel metadataChannel;
    private ApplicationMetadata applicationMetadata;
    private ProgressTask progressTask;
    /**
     * Created in init. onApplicationConnected creates it again if stopCasting has set it to null.
     */
    private RemoteMediaPlayer mediaPlayer;
    /**
     * Maps the remote player state to a PlaybackStateCompat value posted on the app bus. Only the
     * playing state keeps a progress task running; every other handled state cancels the current
     * task.
     */
    private RemoteMediaPlayer.OnStatusUpdatedListener statusListener = new RemoteMediaPlayer.OnStatusUpdatedListener() {
        @Override
        public void onStatusUpdated() {
            // No status has arrived from the receiver yet, so there is no state to report.
            if (mediaPlayer.getMediaStatus() == null) return;
            int playerState = mediaPlayer.getMediaStatus().getPlayerState();

            if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                BaseApplication.getBus().post(new PlayingEvent(PlaybackStateCompat.STATE_PLAYING));

                // The previous task and timer are cancelled first, so repeated playing updates do
                // not stack several progress loops.
                if (progressTask != null) progressTask.cancel();
                if (progressTimer != null) progressTimer.cancel();
                progressTimer = new Timer("progress", true);
                progressTask = new ProgressTask();
                // The first report comes at once and then every 500 ms. For example, after 2 s of
                // playback, reports have run at 0, 500, 1000, 1500 and 2000 ms, five in all.
                progressTimer.schedule(progressTask, 0, 500);
            } else if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
                BaseApplication.getBus().post(new PlayingEvent(PlaybackStateCompat.STATE_STOPPED));

                if (progressTask != null) progressTask.cancel();
                // purge drops the cancelled task from the timer's queue; the timer object itself
                // is kept.
                progressTimer.purge();
            } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                BaseApplication.getBus().post(new PlayingEvent(PlaybackStateCompat.STATE_PAUSED));
                if (progressTask != null) progressTask.cancel();
                progressTimer.purge();
            } else if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                BaseApplication.getBus().post(new PlayingEvent(PlaybackStateCompat.STATE_BUFFERING));
                if (progressTask != null) progressTask.cancel();
                progressTimer.purge();
            } else if (playerState == MediaStatus.PLAYER_STATE_UNKNOWN) {
                BaseApplication.getBus().post(new PlayingEvent(PlaybackStateCompat.STATE_STOPPED));
                if (progressTask != null) progressTask.cancel();
                progressTimer.purge();
            }
        }
    };

    /**
     * Get the instance of the cast manager.
     *
     * @return the instance of cast manager
     */
    public static CastManager getInstance() {
        return instance;
    }

    /**
     * Initialize the cast manager.
     *
     * @param context the application's context
     * @param appId   the cast application's id
     */
    public void init(Context context, String appId) {
        // Because the button list and timer are reset here, a second init forgets buttons added
        // earlier.
        routeButtons = new ArrayList<MediaRouteButton>();
        progressTimer = new Timer("progress");
        this.context = context;
        this.appId = appId;
        mediaRouter = MediaRouter.getInstance(this.context);
        // Only routes that support remote playback are discovered and offered on the route
        // buttons.
        routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();
        routeCallback = new RouteCallback(this);
        mediaPlayer = new RemoteMediaPlayer();
        // The status listener is attached up front. connect attaches it again because disconnect
        // removes it.
        mediaPlayer.setOnStatusUpdatedListener(statusListener);
    }

    /**
     * Get the cast application id.
     *
     * @return the cast application id.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Add the current route callback.
     * It will make the media button visible when Cast devices are found.
     */
    public void addRouteCallback() {
        // CALLBACK_FLAG_REQUEST_DISCOVERY makes the router actively scan while this callback is
        // registered, so pair this call with removeRouteCallback to end scanning.
        mediaRouter.addCallback(
                routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    /**
     * Remove the current route callback.
     * It will make the media button invisible when no cast device is detected.
     */
    public void removeRouteCallback() {
        mediaRouter.removeCallback(routeCallback);
    }

    /**
     * Get the GoogleApiClient.
     *
     * @return the cast API client instance
     */
    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void connect(final CastDevice castDevice) {

        // CastDevice.getFromBundle yields null when the route extras describe no cast device; such
        // routes are ignored.
        if (castDevice == null) return;

        // When the current item is a Triton item, no cast session is opened. The playback
        // controller is told it is ready and the method returns.
        if (PlaybackController.getInstance().getCurrentItem() != null && PlaybackController.getInstance().getCurrentItem().isTriton()) {
            PlaybackController.getInstance().onReady();
            return;
        }

        // Tells listeners a connection is in progress. The flag is cleared by a successful
        // onApplicationConnected, by disconnect, or when the receiver application disconnects.
        BaseApplication.getBus().post(new CastConnectingEvent(true));

        Cast.CastOptions.Builder apiOptionsBuilder = new Cast.CastOptions.Builder(castDevice,
                new Cast.Listener() {
                    @Override
                    public void onApplicationDisconnected(int errorCode) {
                        Logger.logInfo(tag, "onApplicationDisconnected");
                        BaseApplication.getBus().post(new CastConnectingEvent(false));
                    }
                });

        // A new client is built for each device; any previous apiClient is simply replaced.
        apiClient = new GoogleApiClient.Builder(BaseApplication.getAppContext())
                .addApi(Cast.API, apiOptionsBuilder.build())
                .addConnectionCallbacks(new ConnectionCallbacks(this))
                .addOnConnectionFailedListener(CastConnectionFailedListener.getInstance())
                .build();
        // The connection is asynchronous. Success goes to ConnectionCallbacks and failure to
        // CastConnectionFailedListener, so apiClient is not yet connected when this method
        // returns.
        apiClient.connect();
        if (mediaPlayer != null) mediaPlayer.setOnStatusUpdatedListener(statusListener);
    }

    /**
     * Disconnect the local client from cast devices.
     */
    public void disconnect() {
        // Remote playback is stopped only while the client is still connected, since the stop
        // request needs a live connection.
        if (apiClient != null && apiClient.isConnected()) {
            stopPlayback();
            apiClient.disconnect();
            apiClient = null;
        }

        // Detached so that late status updates from the old session post no playing events;
        // connect attaches it again.
        if (mediaPlayer != null) mediaPlayer.setOnStatusUpdatedListener(null);
        applicationMetadata = null;
        sessionId = null;
        BaseApplication.getBus().post(new CastConnectingEvent(false));
        // Hands playback back to the local controller whether or not a session was active.
        PlaybackController.getInstance().resume();
    }

    /**
     * Launch the cast application.
     */
    public void launchApplication() {
        // Local playback is stopped before the receiver starts, so audio does not play on both
        // devices.
        if (PlaybackController.getInstance().isPlaying()) PlaybackController.getInstance().stop();

        try {
            // setRelaunchIfRunning(false) joins the receiver application if it is already running,
            // instead of restarting it.
            LaunchOptions launchOptions = new LaunchOptions.Builder().setRelaunchIfRunning(false).build();
            // The result arrives asynchronously in onApplicationConnected through
            // ApplicationResultCallback. Exceptions thrown while starting the request are only
            // logged.
            Cast.CastApi.launchApplication(getApiClient(), getAppId(), launchOptions).setResultCallback(ApplicationResultCallback.create(this));
        } catch (Exception e) {
            Logger.logError(tag, "Failed to launch application", e);
        }
    }

    /**
     * Called when the application is connected. It checks the application's metadata and the application's status.
     *
     * @param result the result of the connect application request.
     */
    void onApplicationConnected(Cast.ApplicationConnectionResult result) {
        // On success, the session id is stored, and isConnected requires it.
        Status status = result.getStatus();
        if (status.isSuccess()) {
            BaseApplication.getBus().post(new CastConnectingEvent(false));
            applicationMetadata = result.getApplicationMetadata();
            sessionId = result.getSessionId();
            // A new metadata channel is created for each session; sendMessage uses its namespace.
            metadataChannel = new MetadataChannel();

            try {
                // stopCasting sets mediaPlayer to null, so a launch after it builds a fresh player
                // with the status listener attached.
                if (mediaPlayer == null) {
                    mediaPlayer = new RemoteMediaPlayer();
                    mediaPlayer.setOnStatusUpdatedListener(statusListener);
                }

                // Registers the metadata namespace and then the media namespace, so the remote
                // player receives its status messages through this client.
                Cast.CastApi.setMessageReceivedCallbacks(
                        getApiClient(),
                        metadataChannel.getNamespace(),
                        metadataChannel);

                Cast.CastApi.setMessageReceivedCallbacks(
                        getApiClient(),
                        mediaPlayer.getNamespace(),
                        mediaPlayer);

                // The playback controller is asked to resume only after both channels are
                // registered.
                PlaybackController.getInstance().resume();
            } catch (IOException e) {
                Logger.logError(tag, "Error creating media channel", e);
            } catch (Exception e) {
                // nothing here
            }
        } else {
            // A failed launch leaves no session, so isConnected stays false.
            applicationMetadata = null;
            sessionId = null;
        }
    }

    /**
     * Stop the current Cast session.
     */
    public void stopCasting() {

        // Stops the receiver application first, while the client that carries the request is still
        // connected.
        if (getApiClient() != null && getApiClient().isConnected()) {
            Cast.CastApi.stopApplication(getApiClient());

            if (apiClient != null && apiClient.isConnected()) {
                apiClient.disconnect();
                apiClient = null;
            }

            sessionId = null;
            BaseApplication.getBus().post(new CastConnectingEvent(false));
        }

        // Unlike disconnect, this cancels the progress timer and drops the remote player, so the
        // next session gets a new player from onApplicationConnected.
        if (progressTask != null) progressTask.cancel();
        progressTimer.cancel();
        mediaPlayer = null;

        if (applicationMetadata != null) {
            applicationMetadata = null;
        }
    }

    @Override
    public void launch() {
        launchApplication();
    }

    /**
     * Check if the application is connected to a Cast device.
     */
    public boolean isConnected() {
        // All three are needed: a launched session, an existing client and a live connection.
        if (sessionId == null) return false;
        if (getApiClient() == null) return false;
        return getApiClient().isConnected();
    }

    /**
     * Add a new route button.
     *
     * @param button the new route button
     */
    public void addRouteButton(MediaRouteButton button) {
        // No-op before init, since no selector exists yet.
        if (routeSelector == null) return;
        if (!routeButtons.contains(button)) {
            button.setRouteSelector(routeSelector);
            routeButtons.add(button);
        }
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String s, String s1) {
        Logger.logInfo(tag, "onMessageReceived " + castDevice.getDeviceId() + " s " + s + " s1 " + s1);
    }

    /**
     * Builds the cast media description and loads it with autoplay set to true. Any exception is
     * logged as a warning and nothing is loaded.
     */
    public void loadMedia(MediaMetadataCompat mediaMetadata) {
        try {
            MediaInfo mediaInfo = buildMediaInfo(mediaMetadata);
            PendingResult<RemoteMediaPlayer.MediaChannelResult> pendingResult = mediaPlayer.load(getApiClient(), mediaInfo, true);
            pendingResult.setResultCallback(MediaChannelResultCallback.getInstance());
        } catch (Exception e) {
            Logger.logWarning(tag, e.getMessage());
        }
    }

    /**
     * The progress timer is cancelled before the stop request, so no progress event follows it. An
     * IllegalStateException from stop is reported to Crashlytics; other exceptions are ignored.
     */
    public void stopPlayback() {

        if (progressTask != null) progressTask.cancel();
        progressTimer.cancel();

        try {
            mediaPlayer.stop(getApiClient());
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        } catch (Exception e) {
            // nothing here
        }

        progressTimer.purge();
    }

    public void pausePlayback() {

        if (progressTask != null) progressTask.cancel();
        progressTimer.cancel();

        // The progress loop starts again only when a later status update reports the playing
        // state.
        mediaPlayer.pause(getApiClient());
    }

    /**
     * ms is the target position in milliseconds and is passed straight to the remote player.
     */
    public void seekTo(long ms) {
        mediaPlayer.seek(getApiClient(), ms);
    }

    /**
     * Sends title, artist, album art URI and logo as one JSON text on the metadata namespace.
     * Putting a null value removes that key, so missing metadata is simply left out of the
     * message.
     */
    public void sendMetadata(MediaMetadataCompat mediaMetadata) {

        JSONObject object = new JSONObject();

        try {
            object.put("art", mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
            object.put("title", mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            object.put("artist", mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            object.put("logo", mediaMetadata.getString("__LOGO__"));
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        sendMessage(object.toString());
    }

    /**
     * Turns the local metadata into a buffered music-track MediaInfo whose content id is the
     * __SOURCE__ string.
     */
    private MediaInfo buildMediaInfo(MediaMetadataCompat mediaMetadata) {

        MediaMetadata castMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        castMetadata.putString(MediaMetadata.KEY_TITLE, mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        castMetadata.putString(MediaMetadata.KEY_ARTIST, mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        // An image is added only when the album art URI is not empty.
        if (!TextUtils.isEmpty(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))) {
            castMetadata.addImage(new WebImage(Uri.parse(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))));
        }

        String mimeType = "audio/mp3";

        // Web radio items are marked by the CUSTOM_MEDIA_TYPE_WEBRADIO key holding its own name.
        // They take their MIME type from __MIME__ and fall back to audio/aac when it is empty; all
        // other items use audio/mp3.
        if (mediaMetadata.getString("CUSTOM_MEDIA_TYPE_WEBRADIO").equals("CUSTOM_MEDIA_TYPE_WEBRADIO")) {
            mimeType = mediaMetadata.getString("__MIME__");

            if (mimeType.length() == 0) {
                mimeType = "audio/aac";
            }
        }

        String url = mediaMetadata.getString("__SOURCE__");
        return new MediaInfo.Builder(url).setContentType(mimeType).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(castMetadata).build();
    }

    private void sendMessage(final String message) {
        // Without a client the message is dropped. Send failures go to Crashlytics, and
        // StatusResultCallback ignores the returned status.
        if (getApiClient() == null) return;
        try {
            Cast.CastApi.sendMessage(getApiClient(), metadataChannel.getNamespace(), message).setResultCallback(StatusResultCallback.getInstance());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Volume keys change the receiver volume in steps of 0.1, kept within 0 to 1. For example,
     * 0.95 up gives min(1.05, 1.0) = 1.0, and 0.05 down gives max(-0.05, 0.0) = 0.0. Both press
     * and release of a volume key return true, so the key is consumed, but only ACTION_DOWN
     * changes the volume. Other keys return false.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = true; // be optimistic.

        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mediaPlayer != null) {
                        double currentVol = Cast.CastApi.getVolume(getApiClient());
                        if (currentVol < 1.0) {
                            try {
                                Cast.CastApi.setVolume(getApiClient(), Math.min(currentVol + 0.1, 1.0));
                            } catch (Exception e) {
                                Logger.logError(tag, "unable to set volume", e);
                            }
                        }
                    } else {
                        Logger.logWarning(tag, "dispatchKeyEvent - volume up");
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mediaPlayer != null) {
                        double currentVol = Cast.CastApi.getVolume(getApiClient());
                        if (currentVol > 0.0) {
                            try {
                                Cast.CastApi.setVolume(getApiClient(), Math.max(currentVol - 0.1, 0.0));
                            } catch (Exception e) {
                                Logger.logError(tag, "unable to set volume", e);
                            }
                        }
                    } else {
                        Logger.logWarning(tag, "dispatchKeyEvent - volume down");
                    }
                }
                break;
            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Runs on the timer thread and posts each report to the main looper, so PlayingProgressEvent
     * is posted from the main thread.
     */
    class ProgressTask extends TimerTask {

        private final Handler handler = new Handler(Looper.getMainLooper());

        private ProgressTask() {
        }

        @Override
        public void run() {
            // Skips the tick once stopCasting has dropped the player.
            if (mediaPlayer == null) return;
            Logger.logInfo(tag, "position " + mediaPlayer.getApproximateStreamPosition());
            Logger.logInfo(tag, "getStreamDuration " + mediaPlayer.getStreamDuration());
            handler.post(ProgressRunnable.create(this));
        }

        void reportProgress() {
            // Position and duration are the player's millisecond values, narrowed to int.
            BaseApplication.getBus().post(new PlayingProgressEvent((int) mediaPlayer.getApproximateStreamPosition(), (int) mediaPlayer.getStreamDuration()));
        }
    }

    /**
     * Supplies the custom namespace used for the messages that sendMetadata sends. Messages
     * arriving on it are ignored.
     */
    class MetadataChannel implements Cast.MessageReceivedCallback {
        public String getNamespace() {
            return "urn:x-cast:fr.redshift.nrj.metadata";
        }

        @Override
        public void onMessageReceived(CastDevice castDevice, String s, String s1) {
        }
    }
}
