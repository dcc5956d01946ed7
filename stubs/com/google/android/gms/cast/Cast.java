/*
 * Stand-in for Google Play services' Cast API. It plays ONE cast device, kept in memory: the
 * receiver application it runs and the session, the callbacks registered per namespace, the
 * volume, and the media loaded with its player state and position (RemoteMediaPlayer drives that
 * part). Each change of the player state is sent back as a status message on the media namespace,
 * on the main looper.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Cast {

    public static final Api<CastOptions> API = new Api<>();

    private static final int STATUS_NOT_RUNNING = 2005;

    private static CastDevice device;
    private static String applicationId;
    private static String sessionId;
    private static double volume = 1.0;
    private static final Map<String, MessageReceivedCallback> CALLBACKS = new HashMap<>();
    static MediaInfo media;
    private static int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private static long position;
    private static long positionTime;

    private Cast() {
    }

    /**
     * The device answers only through a connected client.
     */
    static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    static long getPosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return position + SystemClock.elapsedRealtime() - positionTime;
        }
        return position;
    }

    /**
     * Sets the player state and position, and sends the new state to the callback registered on
     * the media namespace.
     */
    static void setPlayer(int state, long positionMs) {
        playerState = state;
        position = positionMs;
        positionTime = SystemClock.elapsedRealtime();
        final MessageReceivedCallback callback = CALLBACKS.get(RemoteMediaPlayer.NAMESPACE);
        if (callback != null) {
            final String message = "{\"playerState\":" + state + "}";
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onMessageReceived(device, RemoteMediaPlayer.NAMESPACE, message));
        }
    }

    static int getPlayerState() {
        return playerState;
    }

    public interface Listener {

        void onApplicationDisconnected(int statusCode);
    }

    public interface MessageReceivedCallback {

        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {

        ApplicationMetadata getApplicationMetadata();

        String getSessionId();
    }

    public static final class CastOptions {

        private CastOptions() {
        }

        /**
         * The device named here is the one the stand-in plays. It never drops a receiver
         * application by itself, so the listener is not called.
         */
        public static final class Builder {

            private final CastDevice castDevice;

            public Builder(CastDevice castDevice, Listener listener) {
                this.castDevice = castDevice;
            }

            public CastOptions build() {
                device = castDevice;
                return new CastOptions();
            }
        }
    }

    public static final class CastApi {

        private CastApi() {
        }

        /**
         * Starts the receiver application, or joins it when it already runs and the options do
         * not ask for a relaunch.
         */
        public static PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String appId, LaunchOptions options) {
            checkConnected(client);
            if (!appId.equals(applicationId) || sessionId == null || options.getRelaunchIfRunning()) {
                applicationId = appId;
                sessionId = UUID.randomUUID().toString();
                media = null;
                playerState = MediaStatus.PLAYER_STATE_IDLE;
                position = 0;
            }
            final ApplicationMetadata metadata = new ApplicationMetadata(applicationId);
            final String session = sessionId;
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public ApplicationMetadata getApplicationMetadata() {
                    return metadata;
                }

                @Override
                public String getSessionId() {
                    return session;
                }

                @Override
                public Status getStatus() {
                    return new Status(Status.SUCCESS);
                }
            });
        }

        /**
         * Stops the receiver application: its session, channels and media end.
         */
        public static PendingResult<Status> stopApplication(GoogleApiClient client) {
            checkConnected(client);
            applicationId = null;
            sessionId = null;
            CALLBACKS.clear();
            media = null;
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            position = 0;
            return new PendingResult<>(new Status(Status.SUCCESS));
        }

        public static void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callback) throws IOException {
            checkConnected(client);
            CALLBACKS.put(namespace, callback);
        }

        /**
         * The running receiver application takes the message; without one it fails.
         */
        public static PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            checkConnected(client);
            return new PendingResult<>(new Status(sessionId != null ? Status.SUCCESS : STATUS_NOT_RUNNING));
        }

        public static double getVolume(GoogleApiClient client) {
            checkConnected(client);
            return volume;
        }

        public static void setVolume(GoogleApiClient client, double level) {
            checkConnected(client);
            volume = level;
        }
    }
}
