package fr.synonia.nrj.models.events;

/**
 * Posted when the mini player has been collapsed or expanded.
 */
public class PlayerEvent {

    public static final int COLLAPSED = 0;
    public static final int EXPANDED = 1;

    private final int state;

    public PlayerEvent(int state) {
        this.state = state;
    }

    /**
     * COLLAPSED or EXPANDED.
     */
    public int getState() {
        return state;
    }
}
