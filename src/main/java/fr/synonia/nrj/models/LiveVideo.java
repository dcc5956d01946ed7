/*
 * Holds one live video event as read from JSON and passes it between Android components as a
 * Parcelable. All ten fields are kept as strings, dates and colours included, so any parsing of
 * them is left to whoever reads the getters. writeToParcel and the Parcel constructor, reached
 * through CREATOR, must handle the fields in the same order, because a Parcel is read back by
 * position.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live video event (inside {@link LiveVideos}). JSON object: {"name", "claim", "logo" (URL),
 * "url" (video URL), "promoStartDate", "startDate", "endDate" ("yyyy-MM-dd HH:mm:ss"), "promoText",
 * "foregroundColor", "backgroundColor" (hex without '#', e.g. "FFFFFF")}.
 */
public class LiveVideo implements Parcelable {

    /**
     * Debug switches: show the promotion or the live whatever the dates.
     */
    public static boolean debugPromo = false;
    public static boolean debugLive = false;

    private String name;
    private String claim;
    private String logo;
    private String url;
    private String promoStartDate;
    private String startDate;
    private String endDate;
    private String promoText;
    private String foregroundColor;
    private String backgroundColor;

    public String getName() {
        return name;
    }

    public String getClaim() {
        return claim;
    }

    public String getLogoURLString() {
        return logo;
    }

    public String getUrlString() {
        return url;
    }

    public String getPromoStartDateString() {
        return promoStartDate;
    }

    public String getStartDateString() {
        return startDate;
    }

    public String getEndDateString() {
        return endDate;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getForegroundColorString() {
        return foregroundColor;
    }

    public String getBackgroundColorString() {
        return backgroundColor;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field has to go at the
     * same position in both methods; otherwise every later field is read shifted into the wrong
     * member.
     */
    protected LiveVideo(Parcel in) {
        name = in.readString();
        claim = in.readString();
        logo = in.readString();
        url = in.readString();
        promoStartDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        promoText = in.readString();
        foregroundColor = in.readString();
        backgroundColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(claim);
        dest.writeString(logo);
        dest.writeString(url);
        dest.writeString(promoStartDate);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(promoText);
        dest.writeString(foregroundColor);
        dest.writeString(backgroundColor);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android finds this public static field by its name when it rebuilds instances, or arrays of
     * them, from a Parcel.
     */
    public static final Creator<LiveVideo> CREATOR = new Creator<LiveVideo>() {
        @Override
        public LiveVideo createFromParcel(Parcel in) {
            return new LiveVideo(in);
        }

        @Override
        public LiveVideo[] newArray(int size) {
            return new LiveVideo[size];
        }
    };
}
