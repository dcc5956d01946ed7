package fr.synonia.nrj.models;

import java.util.ArrayList;

/**
 * The podcast catalogue (get_podcasts). JSON object: {"podcasts":[{@link Podcast}...]}.
 */
public class Podcasts {

    private ArrayList<Podcast> podcasts;

    public ArrayList<Podcast> getPodcasts() {
        return podcasts;
    }
}
