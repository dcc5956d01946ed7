package fr.synonia.nrj.services.player;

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
 * Plays a web radio stream straight from its URL on a MediaPlayer. It keeps the names and crossed
 * events of MediaPlayerEngine, which LocalPlayback relies on: start resets, release starts, pause
 * releases, stop pauses, setAudioStreamType seeks, getDuration gives the position and
 * getCurrentPosition the length; prepared goes to completionListener, completion to
 * seekCompleteListener and seek complete to preparedListener. LocalPlayback keeps one engine for
 * every web radio, so the start (reset) after a pause (release) takes a new MediaPlayer.
 */
class UrlPlayerEngine extends AbstractPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    private final NRJPlayerService service;
    private MediaPlayer player;

    /**
     * The url is the stream the engine is first built for; LocalPlayback hands it over through
     * setDataSource, as for every later stream.
     */
    public UrlPlayerEngine(NRJPlayerService service, String url) {
        this.service = service;
        this.player = createMediaPlayer();
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        return mediaPlayer;
    }

    @Override
    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * Returns the current position, or 0 when the player is released or has no position.
     */
    @Override
    public int getDuration() {
        int position = 0;
        if (player != null) {
            try {
                position = player.getCurrentPosition();
            } catch (IllegalStateException ignore) {
                // the player is not in a state that has a position
            }
        }
        return position;
    }

    @Override
    public void setDataSource(FileDescriptor descriptor, long offset, long length) throws IOException {
        player.setDataSource(descriptor, offset, length);
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (player != null) {
            try {
                playing = player.isPlaying();
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
        }
        return playing;
    }

    /**
     * Resets the player to Idle, or takes a new one when the last was released.
     */
    @Override
    public void start() {
        if (player == null) {
            player = createMediaPlayer();
        } else {
            try {
                player.reset();
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void setDataSource(String url) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", AppInfo.getUserAgent());
        player.setDataSource(service, Uri.parse(url), headers);
    }

    @Override
    public void prepare() throws IllegalStateException {
        // Asynchronous. The prepared event reaches completionListener.
        player.prepareAsync();
    }

    @Override
    public void stop() {
        player.pause();
    }

    @Override
    public void setAudioStreamType(int msec) {
        try {
            player.seekTo(msec);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void setVolume(float vleft, float vright) {
        if (player != null) {
            try {
                player.setVolume(vleft, vright);
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void release() {
        try {
            player.start();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getCurrentPosition() {
        int duration = 0;
        if (player != null) {
            try {
                duration = player.getDuration();
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
        }
        return duration;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (errorListener != null) {
            return errorListener.onError(this, what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }
}
