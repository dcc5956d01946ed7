/*
 * Stand-in for Google Play services' RemoteMediaPlayer: the media channel of the one cast device
 * that Cast plays. Its commands change the device's media, player state and position; the device's
 * status messages, received once this player is registered on its namespace, update the status
 * and call the status listener back.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private MediaStatus mediaStatus;
    private OnStatusUpdatedListener onStatusUpdatedListener;

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        onStatusUpdatedListener = listener;
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
        Cast.checkConnected(client);
        Cast.media = mediaInfo;
        Cast.setPlayer(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, 0);
        return done();
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        Cast.checkConnected(client);
        Cast.setPlayer(MediaStatus.PLAYER_STATE_PAUSED, Cast.getPosition());
        return done();
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        Cast.checkConnected(client);
        Cast.media = null;
        Cast.setPlayer(MediaStatus.PLAYER_STATE_IDLE, 0);
        return done();
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long positionMs) {
        Cast.checkConnected(client);
        Cast.setPlayer(Cast.getPlayerState(), positionMs);
        return done();
    }

    /**
     * Null until the device has reported a status.
     */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public long getApproximateStreamPosition() {
        return Cast.media == null ? 0 : Cast.getPosition();
    }

    /**
     * The device is not told the length of what it plays, so it knows none.
     */
    public long getStreamDuration() {
        return 0;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        try {
            mediaStatus = new MediaStatus(new JSONObject(message).getInt("playerState"));
        } catch (JSONException e) {
            return;
        }
        if (onStatusUpdatedListener != null) {
            onStatusUpdatedListener.onStatusUpdated();
        }
    }

    private static PendingResult<MediaChannelResult> done() {
        return new PendingResult<MediaChannelResult>(() -> new Status(Status.SUCCESS));
    }

    public interface OnStatusUpdatedListener {

        void onStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }
}
