package fr.synonia.nrj.models;

import java.util.ArrayList;

/**
 * The mood of the moment and the radios that suit it (get_mood). JSON object: {"label",
 * "webRadioses":[radioId...]}.
 */
public class Mood {

    private String label;
    private ArrayList<Integer> webRadioses;

    public String getLabel() {
        return label;
    }

    public ArrayList<Integer> getWebRadioses() {
        return webRadioses;
    }
}
