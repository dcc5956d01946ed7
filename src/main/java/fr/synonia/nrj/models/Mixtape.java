package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * A mixtape of a radio, to download and play offline (inside {@link Mixtapes}). JSON object:
 * {"radioId":int, "title", "picture" (URL), "url" (URL of the zip archive holding the audio file
 * and the song covers), "closed":bool, "songs":[{@link MixtapeSong}...]}. date, localUrl (the
 * unpacked audio file) and targetFolder (where the archive was unpacked) are set on the device;
 * a downloaded mixtape is kept in the preferences as Gson JSON.
 */
public class Mixtape implements Media, Parcelable {

    private int radioId;
    private String title;
    private String picture;
    private String url;
    private boolean closed;
    private ArrayList<MixtapeSong> songs = new ArrayList<>();
    private Date date;
    private String localUrl;
    private String targetFolder;

    public Mixtape() {
    }

    public int getRadioId() {
        return radioId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public boolean isClosed() {
        return closed;
    }

    public ArrayList<MixtapeSong> getSongs() {
        return songs;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    /**
     * The song playing at this second of the mixtape: the one with the latest start not after it;
     * null before the first song.
     */
    public MixtapeSong getCurrentSong(int seconds) {
        MixtapeSong current = null;
        for (MixtapeSong song : songs) {
            if (song.getStart() <= seconds && (current == null || song.getStart() > current.getStart())) {
                current = song;
            }
        }
        return current;
    }

    protected Mixtape(Parcel in) {
        radioId = in.readInt();
        title = in.readString();
        picture = in.readString();
        url = in.readString();
        closed = in.readByte() != 0;
        songs = in.createTypedArrayList(MixtapeSong.CREATOR);
        long time = in.readLong();
        date = time == -1 ? null : new Date(time);
        localUrl = in.readString();
        targetFolder = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(radioId);
        dest.writeString(title);
        dest.writeString(picture);
        dest.writeString(url);
        dest.writeByte((byte) (closed ? 1 : 0));
        dest.writeTypedList(songs);
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeString(localUrl);
        dest.writeString(targetFolder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Mixtape> CREATOR = new Creator<Mixtape>() {
        @Override
        public Mixtape createFromParcel(Parcel in) {
            return new Mixtape(in);
        }

        @Override
        public Mixtape[] newArray(int size) {
            return new Mixtape[size];
        }
    };
}
