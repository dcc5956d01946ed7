package fr.synonia.nrj.models.events;

/**
 * Posted when the user opens the store page of another app.
 */
public class AppDownloadEvent {

    private final String appName;

    public AppDownloadEvent(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
