package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a {@link Podcast}. JSON object: {"title", "url" (audio URL)}. The podcast link is
 * set by the screens that list the episodes; it is not parcelled, so an unparcelled episode gets
 * it set again. Two episodes are equal when their URLs are.
 */
public class PodcastEpisode implements Media, Parcelable {

    private String title;
    private String url;
    private transient Podcast podcast;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PodcastEpisode && url != null && url.equals(((PodcastEpisode) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    protected PodcastEpisode(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastEpisode> CREATOR = new Creator<PodcastEpisode>() {
        @Override
        public PodcastEpisode createFromParcel(Parcel in) {
            return new PodcastEpisode(in);
        }

        @Override
        public PodcastEpisode[] newArray(int size) {
            return new PodcastEpisode[size];
        }
    };
}
