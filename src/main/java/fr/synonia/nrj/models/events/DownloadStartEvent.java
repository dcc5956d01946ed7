/*
 * Holds the Mixtape whose download starts and exposes just its radio id and title, read from it at
 * each call.
 */
package fr.synonia.nrj.models.events;

import fr.synonia.nrj.models.Mixtape;

/**
 * Posted when a mixtape download starts.
 */
public class DownloadStartEvent {

    private final Mixtape mixtape;

    public DownloadStartEvent(Mixtape mixtape) {
        this.mixtape = mixtape;
    }

    public int getMixtapeRadioId() {
        return mixtape.getRadioId();
    }

    public String getMixtapeTitle() {
        return mixtape.getTitle();
    }
}
