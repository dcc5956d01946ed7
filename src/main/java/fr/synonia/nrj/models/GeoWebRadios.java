package fr.synonia.nrj.models;

/**
 * The local variant of the premium radio for a position (get_premium?lt=&lg=). JSON object:
 * {"id":int, "logo", "claim", "region", "urlHdAac", "url64kAac", "url128kMp3"}.
 */
public class GeoWebRadios {

    private int id;
    private String logo;
    private String claim;
    private String region;
    private String urlHdAac;
    private String url64kAac;
    private String url128kMp3;

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getClaim() {
        return claim;
    }

    public String getRegion() {
        return region;
    }

    public String getUrlHdAac() {
        return urlHdAac;
    }

    public String getUrl64kAac() {
        return url64kAac;
    }

    public String getUrl128kMp3() {
        return url128kMp3;
    }
}
