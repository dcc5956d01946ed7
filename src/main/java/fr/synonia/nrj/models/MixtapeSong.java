package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One song of a {@link Mixtape}. JSON object: {"title", "artist", "cover" (file name inside the
 * mixtape archive), "start":int (second of the mixtape at which the song begins)}. Once the archive
 * is unpacked the downloader sets cover to the local file path.
 */
public class MixtapeSong implements Parcelable {

    private String title;
    private String artist;
    private String cover;
    private int start;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    int getStart() {
        return start;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MixtapeSong)) {
            return false;
        }
        MixtapeSong song = (MixtapeSong) o;
        return start == song.start && Objects.equals(title, song.title) && Objects.equals(artist, song.artist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, artist, start);
    }

    protected MixtapeSong(Parcel in) {
        title = in.readString();
        artist = in.readString();
        cover = in.readString();
        start = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(cover);
        dest.writeInt(start);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MixtapeSong> CREATOR = new Creator<MixtapeSong>() {
        @Override
        public MixtapeSong createFromParcel(Parcel in) {
            return new MixtapeSong(in);
        }

        @Override
        public MixtapeSong[] newArray(int size) {
            return new MixtapeSong[size];
        }
    };
}
