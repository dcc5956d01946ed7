package fr.synonia.nrj.models.events;

/**
 * Posted about once a second while a media plays: position and duration, in ms.
 */
public class PlayingProgressEvent {

    private final int position;
    private final int duration;

    public PlayingProgressEvent(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
