package fr.synonia.nrj.models.events;

/**
 * Posted when playback starts or stops.
 */
public class PlayingStateChangeEvent {

    private final boolean playing;

    public PlayingStateChangeEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
