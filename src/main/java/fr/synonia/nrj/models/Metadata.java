package fr.synonia.nrj.models;

/**
 * One song of a radio's playlist. JSON object: {"playlistId":int (the radio id), "ts":long (start
 * time, epoch seconds), "sg" (song id), "title", "artistName", "coverImage" (relative to the song
 * pictures base)}.
 */
public class Metadata {

    private int playlistId;
    private long ts;
    private String sg;
    private String title;
    private String artistName;
    private String coverImage;

    public int getPlaylistId() {
        return playlistId;
    }

    public long getTs() {
        return ts;
    }

    public String getSg() {
        return sg;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getCoverImage() {
        return coverImage;
    }
}
