/*
 * Adapts android.media.MediaPlayer to AbstractPlayer for LocalPlayback. The constructor creates
 * one MediaPlayer with a partial wake lock on the music stream and routes its four callbacks here,
 * and each is forwarded, with this engine as the source, to the listener stored in the inherited
 * field, or dropped when no listener is set. Most calls catch IllegalStateException, log it and
 * return a default (0, false or nothing), so calls made in the wrong MediaPlayer state do nothing.
 * setDataSource, prepare, pause and release let exceptions through.
 */
package fr.synonia.nrj.services.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.util.AppInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a MediaPlayer: each AbstractPlayer method makes the MediaPlayer call of the same name, and
 * each MediaPlayer event reaches the listener of the same name.
 */
class MediaPlayerEngine extends AbstractPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * Package-visible. Only getCurrentPosition and reset check it for null.
     */
    MediaPlayer player;
    private Context context;

    public MediaPlayerEngine(Context context) {
        this.context = context;
        createPlayer();
    }

    /**
     * Takes a new MediaPlayer and routes its events to this engine.
     */
    void createPlayer() {
        this.player = new MediaPlayer();
        // Keeps the CPU awake while playing, which needs the WAKE_LOCK permission.
        this.player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnSeekCompleteListener(this);
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 with no player or in a state without a position. LocalPlayback compares its
        // saved position against this value.
        int position = 0;
        if (this.player != null) {
            try {
                position = this.player.getCurrentPosition();
            } catch (IllegalStateException ignore) {
                // the player is not in a state that has a position
            }
        }
        return position;
    }

    @Override
    public void setDataSource(FileDescriptor descriptor, long offset, long length) throws IOException {
        // Used for jingles. The caller closes the descriptor after this call.
        this.player.setDataSource(descriptor, offset, length);
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;

        try {
            playing = this.player.isPlaying();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }

        return playing;
    }

    @Override
    public void reset() {
        if (this.player != null) {
            try {
                this.player.reset();
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void setDataSource(String url) throws IOException {

        Map<String, String> headers = new HashMap<>();
        // Every URL request carries the app's User-Agent header from AppInfo.
        headers.put("User-Agent", AppInfo.getUserAgent());

        this.player.setDataSource(this.context, Uri.parse(url), headers);
    }

    @Override
    public void prepare() throws IllegalStateException {
        // Asynchronous. The prepared event reaches preparedListener.
        this.player.prepareAsync();
    }

    @Override
    public void pause() {
        this.player.pause();
    }

    @Override
    public void seekTo(int msec) {
        try {
            this.player.seekTo(msec);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void release() {
        // Not null-checked and not caught: after this call the MediaPlayer cannot be used, and
        // LocalPlayback drops the engine.
        this.player.release();
    }

    @Override
    public void setVolume(float vleft, float vright) {
        try {
            this.player.setVolume(vleft, vright);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void start() {
        try {
            this.player.start();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getDuration() {
        int duration = 0;
        try {
            duration = this.player.getDuration();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
        return duration;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            this.completionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if (this.errorListener != null) {
            // The listener's result goes back to MediaPlayer. With no listener, false is returned,
            // and MediaPlayer then reports completion as well.
            return this.errorListener.onError(this, what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (this.preparedListener != null) {
            this.preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (seekCompleteListener != null) {
            this.seekCompleteListener.onSeekComplete(this);
        }
    }
}
