package fr.synonia.nrj.models;

import fr.synonia.nrj.BaseApplication;

/**
 * One row of the listening page: a song of the radio, the podcast episode or the mixtape being
 * played, reduced to a title, a subtitle and a picture URL.
 */
public class MediaItem {

    private final String title;
    private final String subtitle;
    private final String picture;

    private MediaItem(String title, String subtitle, String picture) {
        this.title = title;
        this.subtitle = subtitle;
        this.picture = picture;
    }

    public static MediaItem newInstance(Metadata metadata) {
        return new MediaItem(metadata.getTitle(), metadata.getArtistName(), BaseApplication.getPicsUrl(metadata.getCoverImage()));
    }

    public static MediaItem newInstance(PodcastEpisode episode, Podcast podcast) {
        return new MediaItem(episode.getTitle(), podcast.getTitle(), podcast.getPicture());
    }

    /**
     * The radio is looked up from the mixtape's radio id and is null when that radio is unknown.
     */
    public static MediaItem newInstance(Mixtape mixtape, WebRadios webRadio) {
        return new MediaItem(mixtape.getTitle(), webRadio == null ? "" : webRadio.getName(), mixtape.getPicture());
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPicture() {
        return picture;
    }
}
