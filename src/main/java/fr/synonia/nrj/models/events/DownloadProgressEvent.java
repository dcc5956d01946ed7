package fr.synonia.nrj.models.events;

/**
 * Posted as a mixtape download goes on: progress out of max.
 */
public class DownloadProgressEvent {

    private final String mixtapeUrl;
    private final int progress;
    private final int max;

    public DownloadProgressEvent(String mixtapeUrl, int progress, int max) {
        this.mixtapeUrl = mixtapeUrl;
        this.progress = progress;
        this.max = max;
    }

    public String getMixtapeUrl() {
        return mixtapeUrl;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }
}
