package fr.synonia.nrj.models.events;

import fr.synonia.nrj.models.PlayingItem;

/**
 * Posted with the stream the player is about to play.
 */
public class DEBUGEvent {

    private final PlayingItem playingItem;

    public DEBUGEvent(PlayingItem playingItem) {
        this.playingItem = playingItem;
    }

    public PlayingItem getPlayingItem() {
        return playingItem;
    }
}
