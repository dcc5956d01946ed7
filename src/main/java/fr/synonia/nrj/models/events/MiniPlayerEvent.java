package fr.synonia.nrj.models.events;

/**
 * Asks the main screen to expand or collapse its mini player.
 */
public class MiniPlayerEvent {

    public final boolean shouldExpandMiniPlayer;
    public final boolean animated;

    public MiniPlayerEvent(boolean shouldExpandMiniPlayer, boolean animated) {
        this.shouldExpandMiniPlayer = shouldExpandMiniPlayer;
        this.animated = animated;
    }
}
