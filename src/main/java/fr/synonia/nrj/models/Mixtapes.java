package fr.synonia.nrj.models;

import java.util.ArrayList;

/**
 * The mixtapes on offer (get_mixtape). JSON object: {"date" ("yyyy-MM-dd'T'HH:mm:ssZ", e.g.
 * "2024-05-01T10:00:00+0200", the date of the selection), "mixtapes":[{@link Mixtape}...]}.
 */
public class Mixtapes {

    private String date;
    private ArrayList<Mixtape> mixtapes;

    public String getDate() {
        return date;
    }

    public ArrayList<Mixtape> getMixtapes() {
        return mixtapes;
    }
}
