package fr.synonia.nrj.models.events;

/**
 * Posted when a radio is added to or removed from the favourites.
 */
public class FavoriteChangeEvent {

    private final int radioID;

    public FavoriteChangeEvent(int radioID) {
        this.radioID = radioID;
    }

    public int getRadioID() {
        return radioID;
    }
}
