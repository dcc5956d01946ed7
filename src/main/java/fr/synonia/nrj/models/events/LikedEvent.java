package fr.synonia.nrj.models.events;

/**
 * Posted when the current song has been liked (true) or disliked (false).
 */
public class LikedEvent {

    private final boolean like;

    public LikedEvent(boolean like) {
        this.like = like;
    }

    public boolean isLike() {
        return like;
    }
}
