/*
 * Runs the radio player as a media browser service: it owns a MediaSessionCompat, a notification
 * manager and a LocalPlayback engine, and shows the radio list to browsing clients under the
 * "__ROOT__" id. Commands arrive as action strings in onStartCommand, as media buttons, and as
 * MediaSessionCallback calls, and most of them end in transport controls, engine calls or
 * PlaybackController requests. Engine callbacks flow into updatePlaybackState, which rebuilds the
 * session state, posts a PlayingEvent on the bus and refreshes the notification. currentMetadata
 * is the shared current track: onPlay hands it to the engine and updateMetadata pushes it, with
 * artwork, to the session. Engine errors schedule a delayed retry through a Handler.
 */
package fr.synonia.nrj.services.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.ExtrasHelper;
import fr.synonia.nrj.util.ImageCache;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.MediaItemLoader;
import fr.synonia.nrj.util.PackageValidator;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.PlaybackQueue;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AutoMetadataEvent;
import fr.synonia.nrj.models.events.PlayingCompletionEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.PlayingProgressEvent;
import fr.synonia.nrj.models.events.SkipToNextEvent;
import fr.synonia.nrj.models.events.SkipToPreviousEvent;
import fr.synonia.nrj.models.events.TrackChangedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a MediaBrowser through a service. It exposes the media library to a browsing
 * client, through the onGetRoot and onLoadChildren methods.
 */
public class NRJPlayerService extends MediaBrowserServiceCompat implements PlaybackControl
        .PlaybackListener {

    private static final String TAG = NRJPlayerService.class.getSimpleName();

    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;
    /**
     * Created in onCreate and destroyed in onDestroy; it reports back through this service's
     * PlaybackListener methods.
     */
    private PlaybackControl playbackEngine;

    private ComponentName mediaButtonReceiver;

    /**
     * Written only by the action_play and action_refresh branches of onStartCommand; read by
     * onPlay, updateMetadata, the notification and the queue lookup in updatePlaybackState.
     */
    private MediaMetadataCompat currentMetadata;

    private PackageValidator packageValidator;
    private MediaItemLoader radioProvider;
    /**
     * Taken from the application in onCreate; onPlayFromMediaId and onSkipToQueueItem reload it
     * before use, while onPlayFromSearch passes the stored value.
     */
    private ArrayList<WebRadios> radios;

    /**
     * Starts empty, and onPlay fills it from PlaybackQueue and publishes it on the session the
     * first time it finds it empty.
     */
    private List<MediaSessionCompat.QueueItem> queue;
    /**
     * Index into queue; onPlay sets it to 0 and updatePlaybackState recomputes it from the current
     * media id.
     */
    private int currentQueueIndex;

    /**
     * Retry policy: each error waits 10,000 ms before calling retryPlayback, and up to 6 resumes
     * are tried. Example: six errors in a row use up six retries, and the seventh pending retry
     * pauses playback instead.
     */
    private int retryDelayMs = 10_000;
    private int retriesLeft = 6;
    /**
     * One Runnable instance, so handler.removeCallbacks can match and cancel the exact callback
     * posted earlier.
     */
    private Runnable retryRunnable = () -> retryPlayback();
    /**
     * Created in onCreate on the main thread, so delayed retries run on the main Looper.
     */
    private Handler handler;

    /**
     * Retries playback a limited number of times, then pauses.
     */
    void retryPlayback() {
        // Reached through retryRunnable; with retriesLeft at 1 it resumes and drops to 0, and the
        // next call pauses through PlaybackController instead.
        if (retriesLeft > 0) {
            retriesLeft--;
            PlaybackController.getInstance().resume();
        } else {
            PlaybackController.getInstance().pause();
        }
    }

    @Override
    public void onCreate() {
        Logger.logInfo(TAG, "onCreate() " + this);

        super.onCreate();

        // An empty queue makes onPlay build the real queue on the first play.
        queue = new ArrayList<>();

        // Needed for @Subscribe handlers such as onMetadataReceived; onDestroy unregisters it.
        BaseApplication.getBus().register(this);

        // Must be set before createMediaButtonPendingIntent runs so the pending intent is
        // addressed to the MediaButtonReceiver component.
        mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);

        mediaSession = new MediaSessionCompat(this, TAG, mediaButtonReceiver,
                createMediaButtonPendingIntent());
        // Publishes the token to MediaBrowserServiceCompat so that connecting browsers can build
        // controllers for this session.
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(new MediaSessionCallback());
        // These flags route media buttons and transport controls to the session, where
        // MediaSessionCallback handles them.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat
                .FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);

        notificationManager = new MediaNotificationManager(this);

        playbackEngine = new LocalPlayback(this);
        // The engine starts in STATE_NONE and reports later changes through onStateChanged,
        // onError, onCompletion and onPositionChanged.
        playbackEngine.setState(PlaybackStateCompat.STATE_NONE);
        playbackEngine.setPlaybackListener(this);

        Bundle extras = new Bundle();
        ExtrasHelper.applyFlags(extras, true, true, true);
        mediaSession.setExtras(extras);

        packageValidator = new PackageValidator(this);

        radios = BaseApplication.getWebRadioList();
        // Turns the radios into browse items for onLoadChildren, and is the source that
        // PlaybackQueue builds the queue from.
        radioProvider = new MediaItemLoader(this, radios);

        handler = new Handler();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Halts playback through the notification manager's transport controls and removes the
        // notification before the base class handles the task removal.
        notificationManager.getTransportControls().stop();
        notificationManager.stopNotification();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo(TAG, "onStartCommand()=" + intent + "|" + flags + "|" + startId);
        // Intents without an action are ignored, as is everything once onDestroy has cleared
        // notificationManager; actions match case-insensitively and unknown ones fall through
        // every branch.
        if (intent != null && intent.getAction() != null && notificationManager != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("action_play")) {
                // Only stores the metadata; onPlay later hands it to the engine.
                currentMetadata = intent.getParcelableExtra("PLAY_MEDIA_METADATA");
                notificationManager.getTransportControls().play();
            } else if (action.equalsIgnoreCase("action_refresh")) {
                MediaMetadataCompat metadataCompat = intent.getParcelableExtra(
                        "PLAY_MEDIA_METADATA");
                // A refresh applies only while the engine is neither stopped nor in error, the
                // item is not a jingle, and artist, image or title differ. isSameMetadata returns
                // true when currentMetadata is null, so the last test, which dereferences
                // currentMetadata, is not reached in that case.
                if (playbackEngine != null && playbackEngine.getState() != PlaybackStateCompat
                        .STATE_STOPPED && playbackEngine.getState() != PlaybackStateCompat
                        .STATE_ERROR && !metadataCompat.getString(
                        "CUSTOM_MEDIA_TYPE_WEBRADIO").equals("CUSTOM_MEDIA_TYPE_JINGLE") &&
                                !isSameMetadata(metadataCompat) &&
                        !currentMetadata.equals(metadataCompat)) {
                    // The order is: session metadata and artwork first, then the notification,
                    // then TrackChangedEvent for bus subscribers.
                    currentMetadata = metadataCompat;
                    updateMetadata();
                    notificationManager.showNotification(currentMetadata);
                    BaseApplication.getBus().post(new TrackChangedEvent(currentMetadata));
                }
            } else if (action.equalsIgnoreCase("action_kill")) {
                notificationManager.getTransportControls().stop();
                notificationManager.stopNotification();
                // Asks the service to stop only after playback is halted and the notification
                // removed.
                stopSelf();
            } else if (action.equalsIgnoreCase("action_pause")) {
                notificationManager.getTransportControls().pause();
            } else if (action.equalsIgnoreCase("action_fast_foward")) {
                notificationManager.getTransportControls().fastForward();
            } else if (action.equalsIgnoreCase("action_rewind")) {
                notificationManager.getTransportControls().rewind();
            } else if (action.equalsIgnoreCase("action_previous")) {
                notificationManager.getTransportControls().skipToPrevious();
            } else if (action.equalsIgnoreCase("action_next")) {
                notificationManager.getTransportControls().skipToNext();
            } else if (action.equalsIgnoreCase("action_seekto")) {
                // A missing position extra seeks to 0.
                int pos = intent.getIntExtra("action_seekto_position", 0);
                notificationManager.getTransportControls().seekTo(pos);
            } else if (action.equalsIgnoreCase("action_stop")) {
                notificationManager.getTransportControls().stop();
            } else if (action.equalsIgnoreCase("action_play_pause")) {
                // Toggles on the engine's own playing flag, not on the published session state.
                if (playbackEngine.isPlaying()) {
                    notificationManager.getTransportControls().pause();
                } else {
                    notificationManager.getTransportControls().play();
                }
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until a new start
        // intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Compares artist, album art URI and title. It returns true when there is no current metadata,
     * and false when the new metadata or any of the six strings is null. It returns true only when
     * all three pairs match. Example: the same title and artist with a new art URI gives false, so
     * action_refresh applies the change.
     */
    private boolean isSameMetadata(MediaMetadataCompat metadataCompat) {
        boolean same = true;
        if (currentMetadata != null) {
            if (metadataCompat == null) {
                return false;
            }
            String newArtist = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String newImage = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            String newTitle = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

            String currentArtist = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String currentImage = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            String currentTitle = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

            if (newArtist == null || currentArtist == null) {
                return false;
            }
            if (newImage == null || currentImage == null) {
                return false;
            }
            if (newTitle == null || currentTitle == null) {
                return false;
            }

            if (newArtist.equals(currentArtist) && newImage.equals(currentImage) && newTitle.equals(currentTitle)) {
                return true;
            } else {
                return false;
            }

        }
        return same;
    }

    private PendingIntent createMediaButtonPendingIntent() {
        // A MEDIA_BUTTON broadcast addressed to the receiver component when one is set, created
        // with request code 0 and no flags.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        if (mediaButtonReceiver != null) {
            mediaButtonIntent.setComponent(mediaButtonReceiver);
        }
        return PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
    }

    @Override
    public void onCompletion() {
        // Marks the session stopped before telling subscribers that the stream ended.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        BaseApplication.getBus().post(new PlayingCompletionEvent());
    }

    @Override
    public void onStateChanged(int state) {
        updatePlaybackState(state);
    }

    @Override
    public void onError(String error) {
        Logger.logInfo(TAG, "ERROR " + error);
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
        // Each error replaces any pending call to retryPlayback with a new delayed one.
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, retryDelayMs);
    }

    @Override
    public void onPositionChanged(int position) {
        // Pairs each position with the engine's current duration so that subscribers can draw
        // progress.
        BaseApplication.getBus().post(new PlayingProgressEvent(position, playbackEngine
                .getDuration()));
    }

    private void updatePlaybackState(int newState) {
        Logger.logInfo(TAG, "updatePlaybackState, current playback state=" + playbackEngine
                .getState());
        Logger.logInfo(TAG, "updatePlaybackState, new playback state=" + newState);

        // The position is reported only when the engine says it can seek; otherwise the session
        // gets PLAYBACK_POSITION_UNKNOWN.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (playbackEngine != null && playbackEngine.canSeek()) {
            position = playbackEngine.getPosition();
        }

        // Previous and Next are only offered when the queue has an item in that direction.
        long actions = PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;

        // The skip flags use currentQueueIndex as left by an earlier call, because it is
        // recomputed only further down. Example: a queue of 3 at index 2 offers Previous but not
        // Next; with an empty queue, size - 1 is -1, so Next is not offered.
        if (currentQueueIndex > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (currentQueueIndex < queue.size() - 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions
                (actions);

        // Speed 0 with the elapsed-realtime timestamp keeps clients from advancing the position on
        // their own.
        stateBuilder.setState(newState, position, 0, SystemClock.elapsedRealtime());

        // Set the activeQueueItemId if the current index is valid.
        if (currentMetadata != null) {
            // Overwrites the stored index with the current media id's position from PlaybackQueue;
            // it becomes the active item only when it is not UNKNOWN_ID.
            currentQueueIndex = PlaybackQueue.indexOfMediaId(currentMetadata.getDescription().getMediaId());
            Logger.logInfo(TAG, "mCurrentIndexOnQueue : " + currentQueueIndex);
            if (currentQueueIndex != MediaSessionCompat.QueueItem.UNKNOWN_ID) {
                stateBuilder.setActiveQueueItemId(currentQueueIndex);
            }
        }


        // Bus subscribers get the new state before the session does.
        BaseApplication.getBus().post(new PlayingEvent(newState));
        mediaSession.setPlaybackState(stateBuilder.build());

        // The notification is refreshed only for the playing and paused states with known
        // metadata; stop and error leave it alone here.
        if (notificationManager != null && currentMetadata != null && (newState == PlaybackStateCompat.STATE_PLAYING || newState == PlaybackStateCompat.STATE_PAUSED)) {
            Logger.logInfo(TAG, "state " + newState + " " + currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
            notificationManager.showNotification(currentMetadata);
        }
    }

    @Override
    public MediaSessionCompat.Token getSessionToken() {
        // Reads the live session, so it relies on onCreate having created mediaSession.
        return mediaSession.getSessionToken();
    }

    public MediaControllerCompat getController() {
        // handleMediaButton uses it to read the published state and to reach the transport
        // controls.
        return mediaSession.getController();
    }

    private void updateMetadata() {
        if (currentMetadata != null) {
            mediaSession.setMetadata(currentMetadata);
            // Tells browsers to reload __ROOT__ so their lists reflect the new track.
            notifyChildrenChanged("__ROOT__");

            // Set the proper album artwork on the media session, so it can be shown in the
            // locked screen and in other places.
            if (currentMetadata.getDescription() != null && currentMetadata.getDescription()
                    .getIconBitmap() == null && currentMetadata.getDescription().getIconUri() !=
                    null) {
                // Artwork is fetched only when the description has an icon URI but no bitmap. Both
                // the image cache and Picasso are asked, and each result replaces the session
                // metadata when it arrives, so the later one wins.
                String albumUri;
                albumUri = currentMetadata.getDescription().getIconUri().toString();


                ImageCache.getInstance().loadImage(albumUri, new ImageCache.ImageLoadListener() {

                    @Override
                    public void onImageLoaded(String url, Bitmap bitmap, Bitmap icon) {
                        // Copies currentMetadata as it stands at callback time and adds the full
                        // bitmap as album art and the smaller icon as display icon.
                        MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat.Builder
                                (currentMetadata)
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
                                .build();

                        mediaSession.setMetadata(mediaMetadataCompat);
                        notifyChildrenChanged("__ROOT__");
                    }
                });

                // The target is a field rather than a local, so a strong reference to it outlives
                // the request; Picasso holds targets only weakly.
                Picasso picasso = PicassoProvider.getPicasso(this);
                picasso.load(albumUri).into(albumArtTarget);
            }
        }
    }

    /**
     * Picasso target shared by every artwork request; it sets the same bitmap as both album art
     * and display icon.
     */
    private Target albumArtTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            Logger.logInfo("albumArtTarget", "onBitmapLoaded " + bitmap);
            // Rebuilding metadata around a large bitmap can exhaust memory; the OutOfMemoryError
            // is reported to Crashlytics and the session keeps its previous metadata.
            try {
                if (bitmap != null && currentMetadata != null) {

                    MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat.Builder
                            (currentMetadata).putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                            bitmap).putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap).build();
                    mediaSession.setMetadata(mediaMetadataCompat);
                }
            } catch (OutOfMemoryError e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure the metadata stays without this artwork; only a log line is written.
            Logger.logInfo("albumArtTarget", "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Logger.logInfo("albumArtTarget", "onPrepareLoad");
        }
    };

    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "onDestroy()");
        if (notificationManager != null) {
            notificationManager.stopNotification();
            // Cleared so that later onStartCommand or updatePlaybackState calls skip the
            // notification.
            notificationManager = null;

        }
        if (handler != null) {
            // Drops any pending retry so it cannot fire after the service is gone.
            handler.removeCallbacks(retryRunnable);
        }
        if (playbackEngine != null) {
            playbackEngine.destroy();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        // Balances the register call in onCreate.
        BaseApplication.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Handle the MEDIA_BUTTON call
     *
     * @param intent intent containing the MEDIA_BUTTON event
     */
    private boolean handleMediaButton(Intent intent) {
        // Precondition: the intent carries extras.
        KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            // Only ACTION_DOWN acts, so a press-and-release pair triggers a single command.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Toggles on the session's published state, which updatePlaybackState keeps
                    // current.
                    if (getController().getPlaybackState().getState() == PlaybackStateCompat
                            .STATE_PLAYING) {
                        getController().getTransportControls().pause();
                    } else {
                        getController().getTransportControls().play();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    getController().getTransportControls().play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    getController().getTransportControls().pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    getController().getTransportControls().stop();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    getController().getTransportControls().skipToNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    getController().getTransportControls().skipToPrevious();
                    break;


                default:
                    return false;
            }
            // True tells the session the key was consumed; keys that are not handled and actions
            // other than ACTION_DOWN return false.
            return true;
        }
        return false;
    }

    /**
     * Called when a browsing client connects to the service
     *
     * @param clientPackageName The package name of the controller to verify
     * @param clientUid         The uid of the controller to verify
     * @param rootHints         An optional bundle of service-specific arguments to send
     * @return root {@link BrowserRoot}
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable
            Bundle rootHints) {
        Logger.logInfo(TAG, "OnGetRoot: clientPackageName=" + clientPackageName + "; " +
                "clientUid=" + clientUid + " ; rootHints=" + rootHints);

        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (!packageValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            // If the request comes from an untrusted package, return null. No further calls will
            // be made to other media browsing methods.
            Logger.logDebug(TAG, "OnGetRoot: IGNORING request from untrusted package " +
                    clientPackageName);
            return null;
        }
        // This root id must match the id passed to notifyChildrenChanged in this class; no root
        // extras are sent.
        return new BrowserRoot("__ROOT__", null);
    }

    /**
     * Called by the MediaSession when requesting radios
     *
     * @param parentId the id of the parent containing the radios
     * @param result   result to which the radios are sent
     */
    @Override
    public void onLoadChildren(@NonNull final String parentId,
                               @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {

        Logger.logInfo(TAG, "onLoadChildren()");

        // With the loading flag set by onMetadataReceived, items are answered at once. Otherwise
        // detach() lets sendResult happen after this method returns, which the browser library
        // requires for asynchronous results.
        if (radioProvider.isLoading()) {
            result.sendResult(radioProvider.getMediaItems());
        } else {
            result.detach();
            radioProvider.loadRadios(this, list -> result.sendResult(list));
        }
    }

    /**
     * Sends the loaded items to a detached browse result.
     */
    static void sendResult(Result result, ArrayList items) {
        // Forwards items to the result with raw types, so generics give no check here.
        result.sendResult(items);
    }

    @Subscribe
    public void onMetadataReceived(AutoMetadataEvent metadataEvent) {
        // Browsers reload the root, and the flag set next makes onLoadChildren answer from
        // getMediaItems without starting a new load.
        notifyChildrenChanged("__ROOT__");
        if (radioProvider != null) {
            radioProvider.setLoading(true);
        }

    }

    /**
     * Turns session transport commands and media buttons into engine calls, bus events or
     * PlaybackController requests.
     */
    final class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            Logger.logInfo(TAG, "MediaSession.Callback onMediaButtonEvent");
            return handleMediaButton(mediaButtonEvent);
        }

        /**
         * Start the player when Play is requested
         */
        @Override
        public void onPlay() {
            super.onPlay();

            Logger.logInfo(TAG, "MediaSession.Callback onPlay");

            // The queue is built only on a play that finds it empty; later plays keep the existing
            // queue and index.
            if (queue == null || queue.isEmpty()) {
                queue = PlaybackQueue.buildQueue(radioProvider);
                mediaSession.setQueue(queue);
                currentQueueIndex = 0;
            }

            // The state becomes playing before the engine receives the media, so the session and
            // notification change ahead of actual playback.
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);

            updateMetadata();
            // If activation throws NullPointerException, the exception is logged to Crashlytics
            // and play continues.
            if (!mediaSession.isActive()) {
                try {
                    mediaSession.setActive(true);
                } catch (java.lang.NullPointerException exception) {
                    Crashlytics.logException(exception);
                }
            }

            // Plays the metadata last stored by onStartCommand.
            playbackEngine.setMedia(currentMetadata);
        }

        /**
         * Play the radio matching the given media id
         *
         * @param mediaId the id of the selected radio
         * @param extras  optional extras {@link Bundle}
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);

            Logger.logInfo(TAG, "MediaSession.Callback onPlayFromMediaId() mediaId=" + mediaId);

            // Asking again for the current media id does nothing.
            if (currentMetadata != null && currentMetadata.getDescription() != null && currentMetadata
                            .getDescription().getMediaId().equals(mediaId)) {
                return;
            } else {
                // Premium radios with a geo variant match on their geo id and others on their
                // radio id. The first match goes to PlaybackController with the whole list, and no
                // match means nothing plays. Example: mediaId "12" selects a non-premium radio
                // whose radio id is 12.
                radios = BaseApplication.getWebRadioList();
                if (radios != null) {
                    if (radios.size() > 0) {
                        for (WebRadios radio : radios) {
                            if (radio.isPremium() && radio.hasGeoRadio()) {
                                if (String.valueOf(radio.getGeoId()).equals(mediaId)) {
                                    PlaybackController.getInstance().play(radio, false, radios);
                                    break;
                                }
                            } else {
                                if (String.valueOf(radio.getRadioId()).equals(mediaId)) {
                                    PlaybackController.getInstance().play(radio, false, radios);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onSkipToQueueItem(long queueIndex) {
            Logger.logInfo(TAG, "MediaSession.Callback onSkipToQueueItem() id=" + queueIndex);
            radios = BaseApplication.getWebRadioList();

            if (radios != null) {
                if (radios.isEmpty()) {
                    return;
                }
                // The index addresses the application's radio list, not the session queue; indexes
                // at or past its size are ignored.
                if (queueIndex >= radios.size()) {
                    return;
                }
                WebRadios radio = radios.get((int) queueIndex);
                if (radio != null) {
                    PlaybackController.getInstance().play(radio, false, radios);
                }
            }
        }

        /**
         * Request the next radio
         */
        @Override
        public void onSkipToNext() {
            Logger.logInfo(TAG, "MediaSession.Callback onSkipToNext");
            // Skipping is left to bus subscribers rather than to the engine.
            BaseApplication.getBus().post(new SkipToNextEvent());
        }

        /**
         * Request the previous radio
         */
        @Override
        public void onSkipToPrevious() {
            Logger.logInfo(TAG, "MediaSession.Callback onSkipToPrevious");
            BaseApplication.getBus().post(new SkipToPreviousEvent());
        }

        /**
         * Pause the player
         */
        @Override
        public void onPause() {
            super.onPause();
            Logger.logInfo(TAG, "MediaSession.Callback onPause");
            // The session state changes before the engine pauses.
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            playbackEngine.pause();
        }

        /**
         * Stop the player
         */
        @Override
        public void onStop() {
            super.onStop();
            Logger.logInfo(TAG, "MediaSession.Callback onStop");
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            // Stops the engine with false, then removes the notification if the manager still
            // exists.
            playbackEngine.stop(false);

            if (notificationManager != null) {
                notificationManager.stopNotification();
            }
        }

        /**
         * Seek to the given player position
         *
         * @param pos the seeking position
         */
        @Override
        public void onSeekTo(long pos) {
            Logger.logInfo(TAG, "MediaSession.Callback onSeekTo : " + pos);
            // Re-shows the notification, then seeks; the position in milliseconds is narrowed from
            // long to int.
            notificationManager.showNotification(currentMetadata);
            playbackEngine.seekTo((int) pos);
        }

        /**
         * Play the radio matching the search query
         *
         * @param query   the search query
         * @param extras  the extras bundle
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            Logger.logInfo(TAG, "MediaSession.Callback onPlayFromSearch : " + query);
            // The engine is put in CONNECTING before the search, and a query with no match leaves
            // that state in place.
            playbackEngine.setState(PlaybackStateCompat.STATE_CONNECTING);
            WebRadios webRadios = radioProvider.findWebRadio(query);
            if (webRadios != null) {
                // Passes the radios list stored on the service, not a freshly loaded one.
                PlaybackController.getInstance().play(webRadios, false, radios);
            }
        }
    }
}
