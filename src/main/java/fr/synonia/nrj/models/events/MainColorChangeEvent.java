package fr.synonia.nrj.models.events;

/**
 * Posted when the primary colour of the app changes.
 */
public class MainColorChangeEvent {

    private final int color;

    public MainColorChangeEvent(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
