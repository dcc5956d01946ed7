/*
 * Holds the finished Mixtape and exposes only its URL, radio id and title, each read from the
 * mixtape at the moment its getter is called.
 */
package fr.synonia.nrj.models.events;

import fr.synonia.nrj.models.Mixtape;

/**
 * Posted when a mixtape has been downloaded and saved.
 */
public class DownloadFinishEvent {

    private final Mixtape mixtape;

    public DownloadFinishEvent(Mixtape mixtape) {
        this.mixtape = mixtape;
    }

    public String getMixtapeUrl() {
        return mixtape.getUrl();
    }

    public int getMixtapeRadioId() {
        return mixtape.getRadioId();
    }

    public String getMixtapeTitle() {
        return mixtape.getTitle();
    }
}
