/*
 * Holds a podcast and its episode list, plus a count of read episodes kept on the device, and
 * passes it between Android components as a Parcelable. readEpisodes is transient, so Gson neither
 * fills nor writes it, yet the Parcel methods do carry it.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A podcast and its episodes (inside {@link Podcasts}). JSON object: {"title", "picture" (URL),
 * "episodes":[{@link PodcastEpisode}...]}. The count of read episodes is kept on the device.
 */
public class Podcast implements Parcelable {

    private String title;
    private String picture;
    private ArrayList<PodcastEpisode> episodes;
    /**
     * Changed only by the three methods below, by one step or back to 0. It is not checked against
     * zero or the episode count, so removeReadEpisode on 0 yields -1.
     */
    private transient int readEpisodes;

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public ArrayList<PodcastEpisode> getEpisodes() {
        return episodes;
    }

    public int getReadEpisodes() {
        return readEpisodes;
    }

    public void addReadEpisode() {
        readEpisodes++;
    }

    public void removeReadEpisode() {
        readEpisodes--;
    }

    public void resetReadedEpisodes() {
        readEpisodes = 0;
    }

    /**
     * Reads in the order writeToParcel writes. The episodes are rebuilt through
     * PodcastEpisode.CREATOR, which reads only title and url, so each episode's podcast link comes
     * back unset.
     */
    protected Podcast(Parcel in) {
        title = in.readString();
        picture = in.readString();
        episodes = in.createTypedArrayList(PodcastEpisode.CREATOR);
        readEpisodes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(picture);
        dest.writeTypedList(episodes);
        dest.writeInt(readEpisodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
        @Override
        public Podcast createFromParcel(Parcel in) {
            return new Podcast(in);
        }

        @Override
        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };
}
