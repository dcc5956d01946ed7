/*
 * Declares the abstract contract for a media player: setting a data source, preparing, transport
 * control, volume, seeking and position queries. It also defines four callback interfaces, and
 * each one hands the player back to its listener. The listener fields are public and sit beside
 * abstract setters, so each subclass decides whether those setters store into these fields.
 */
package fr.synonia.nrj.services.player;

import java.io.FileDescriptor;
import java.io.IOException;

abstract class AbstractPlayer {

    public interface SeekCompleteListener {
        void onSeekComplete(AbstractPlayer mp);
    }

    public interface PreparedListener {
        void onPrepared(AbstractPlayer mp);
    }

    public interface CompletionListener {
        void onCompletion(AbstractPlayer mp);
    }

    public interface ErrorListener {
        /**
         * Returns a boolean whose meaning is left to implementations; what and extra are passed
         * through as plain integer codes.
         */
        boolean onError(AbstractPlayer mp, int what, int extra);
    }

    /**
     * Public and mutable, so any caller in the package can replace a listener without going
     * through the setters.
     */
    public SeekCompleteListener seekCompleteListener;
    public PreparedListener preparedListener;
    public CompletionListener completionListener;
    public ErrorListener errorListener;

    public abstract void setDataSource(String path) throws IOException;

    public abstract void setDataSource(FileDescriptor fileDescriptor, long offset, long
            duration) throws IOException;

    public abstract void prepare() throws IllegalStateException;

    public abstract void pause();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract void release();

    public abstract void setOnSeekCompleteListener(SeekCompleteListener listener);

    public abstract void setOnPreparedListener(PreparedListener listener);

    public abstract void setOnErrorListener(ErrorListener listener);

    public abstract void setOnCompletionListener(CompletionListener listener);

    public abstract void setVolume(float streamVolumeLeft, float streamVolumeRight);

    public abstract void seekTo(int msec);

    public abstract void start();

    public abstract int getDuration();

    public abstract int getCurrentPosition();
}
