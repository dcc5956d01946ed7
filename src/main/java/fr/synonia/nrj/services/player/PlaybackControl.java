/*
 * Declares the operations a playback implementation such as LocalPlayback provides, and the
 * PlaybackListener callbacks it uses to report state codes, positions, completion and error
 * messages back to its caller.
 */
package fr.synonia.nrj.services.player;

import android.support.v4.media.MediaMetadataCompat;

interface PlaybackControl {

    /**
     * In LocalPlayback, notify=true reports the STOPPED state to the listener.
     */
    void stop(boolean notify);

    void setState(int state);

    int getState();

    boolean canSeek();

    boolean isPlaying();

    int getPosition();

    int getDuration();

    void destroy();

    void setMedia(MediaMetadataCompat track);

    void pause();

    void seekTo(int position);

    /**
     * Registers the PlaybackListener.
     */
    void setPlaybackListener(PlaybackListener listener);

    interface PlaybackListener {
        void onCompletion();

        void onPositionChanged(int position);

        void onError(String error);

        void onStateChanged(int state);
    }
}
