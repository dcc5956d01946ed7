/*
 * Describes one web radio stream as a mutable holder: its URL, MIME type and three flags, each set
 * one by one through the setters after the no-argument construction.
 */
package fr.synonia.nrj.models;

/**
 * One stream of a web radio, built by RadioStreamFactory (never read from JSON).
 */
public class PlayingItem {

    private String url;
    private String mimeType;
    private boolean triton;
    /**
     * The three flags start false and change only through their setters.
     */
    private boolean hd;
    private boolean geo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isTriton() {
        return triton;
    }

    public void setIsTriton(boolean triton) {
        this.triton = triton;
    }

    public boolean isHD() {
        return hd;
    }

    public void setIsHD(boolean hd) {
        this.hd = hd;
    }

    public boolean isGeo() {
        return geo;
    }

    public void setIsGeo(boolean geo) {
        this.geo = geo;
    }
}
