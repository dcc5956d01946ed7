package fr.synonia.nrj.models;

/**
 * An FM frequency of a town, read by FrequencyTypeAdapter. JSON object: {"city", "frequency"
 * (e.g. "100.3"), "latitude":double, "longitude":double}.
 */
public class Frequency {

    private String city;
    private String frequency;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getFrequency() {
        return frequency;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
