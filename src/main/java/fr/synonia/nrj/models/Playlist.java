package fr.synonia.nrj.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of a radio (get_plist, by PlaylistTypeAdapter), or the current song of several radios
 * (get_cur, each metadata naming its playlistId). JSON object: {"id":int (the radio id, 0 for
 * get_cur), "triton":bool, "metadatas":[{@link Metadata}...]}.
 */
public class Playlist {

    private int id;
    private boolean triton;
    private ArrayList<Metadata> metadatas = new ArrayList<>();
    /**
     * ts of the metadata last taken from get_cur; kept by MetadatasService, never sent.
     */
    private transient long updateTM;

    public Playlist() {
    }

    public static Playlist newInstance(int id) {
        Playlist playlist = new Playlist();
        playlist.id = id;
        return playlist;
    }

    public int getId() {
        return id;
    }

    public boolean isTriton() {
        return triton;
    }

    public List<Metadata> getMetadatas() {
        return metadatas;
    }

    public long getUpdateTM() {
        return updateTM;
    }

    public void setUpdateTM(long updateTM) {
        this.updateTM = updateTM;
    }

    /**
     * The song on air: the one whose start time is the latest not after now; null when every song
     * starts later or the list is empty.
     */
    public Metadata getCurrentMetadata() {
        long now = System.currentTimeMillis() / 1000;
        Metadata current = null;
        for (Metadata metadata : metadatas) {
            if (metadata.getTs() <= now && (current == null || metadata.getTs() > current.getTs())) {
                current = metadata;
            }
        }
        return current;
    }
}
