/*
 * Holds a genre's id, name and highlighted radios, and travels between components as a Parcelable.
 * writeToParcel writes the id, the name, then the radio ids as one int array. The Parcel
 * constructor reads them back in that same order and rebuilds one GenreRadio per id, so both sides
 * must change together.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A music genre of the app layout (inside {@link AppInfos}), read by GenreTypeAdapter. JSON
 * object: {"id", "name", "highlightWebRadios":[radioId...]}.
 */
public class Genre implements Parcelable {

    private final String id;
    private final String name;
    private final List<GenreRadio> highlightWebRadios;

    public Genre(String id, String name, List<GenreRadio> highlightWebRadios) {
        this.id = id;
        this.name = name;
        this.highlightWebRadios = highlightWebRadios;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<GenreRadio> getHighlightWebRadios() {
        return highlightWebRadios;
    }

    /**
     * Radios 12 and 30 travel as int[]{12, 30} and come back as two new GenreRadio objects in that
     * order, always in a new ArrayList.
     */
    protected Genre(Parcel in) {
        id = in.readString();
        name = in.readString();
        int[] radioIds = in.createIntArray();
        highlightWebRadios = new ArrayList<>();
        for (int radioId : radioIds) {
            highlightWebRadios.add(new GenreRadio(radioId));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Needs a non-null list. An empty list writes an empty array and reads back as an empty
        // list.
        int[] radioIds = new int[highlightWebRadios.size()];
        for (int i = 0; i < radioIds.length; i++) {
            radioIds[i] = highlightWebRadios.get(i).getWebradio();
        }
        dest.writeIntArray(radioIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
