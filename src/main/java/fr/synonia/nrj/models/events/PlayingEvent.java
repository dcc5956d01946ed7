package fr.synonia.nrj.models.events;

/**
 * Posted with the new playback state (a PlaybackStateCompat.STATE_* value).
 */
public class PlayingEvent {

    private final int state;

    public PlayingEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
