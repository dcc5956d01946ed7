package fr.synonia.nrj.models.events;

/**
 * Posted on each tick of the sleep timer, and once more at 0 when it ends.
 */
public class CountDownTimerTickEvent {

    private final long startTime;
    private final long elapsedTime;

    /**
     * @param startTime   the timer's whole duration, in ms
     * @param elapsedTime the time left, in ms
     */
    public CountDownTimerTickEvent(long startTime, long elapsedTime) {
        this.startTime = startTime;
        this.elapsedTime = elapsedTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The time left before the timer ends, in ms.
     */
    public long getElapsedTime() {
        return elapsedTime;
    }
}
