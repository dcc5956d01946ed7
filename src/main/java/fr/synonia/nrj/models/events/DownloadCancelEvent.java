package fr.synonia.nrj.models.events;

/**
 * Posted when a mixtape download is cancelled.
 */
public class DownloadCancelEvent {

    private final String mixtapeUrl;

    public DownloadCancelEvent(String mixtapeUrl) {
        this.mixtapeUrl = mixtapeUrl;
    }

    public String getMixtapeUrl() {
        return mixtapeUrl;
    }
}
