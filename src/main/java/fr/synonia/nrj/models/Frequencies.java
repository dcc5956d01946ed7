package fr.synonia.nrj.models;

import java.util.ArrayList;

/**
 * The FM frequencies (get_frequencies), read by FrequenciesTypeAdapter from a bare JSON array of
 * {@link Frequency} objects.
 */
public class Frequencies {

    private final ArrayList<Frequency> frequencies;

    public Frequencies(ArrayList<Frequency> frequencies) {
        this.frequencies = frequencies;
    }

    public ArrayList<Frequency> getFrequencies() {
        return frequencies;
    }
}
