package fr.synonia.nrj.models;

/**
 * Another app of the brand (inside {@link AppInfos}), read by AppTypeAdapter. JSON object:
 * {"name", "url" (its package name), "scheme" (URL scheme that opens it), "icon" (URL)}.
 */
public class App {

    private String name;
    private String url;
    private String scheme;
    private String icon;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getScheme() {
        return scheme;
    }

    public String getIcon() {
        return icon;
    }
}
