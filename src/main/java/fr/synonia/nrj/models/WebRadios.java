/*
 * Describes one web radio for three stores at once. Gson fills it from the setup JSON. ORMLite
 * persists the four annotated fields (id, radioId, idx, premium) as table columns. The Parcel
 * methods copy every JSON and geo field but not idx or urls. The geo fields stay empty until their
 * setters are called, and hasGeoRadio tells whether setGeoId has given the radio a geo variant.
 * The transient urls list is null on any freshly parsed, table-read or unparcelled radio until
 * setUrls fills it.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A web radio of the setup (get_mobile_setup, inside {@link Setup}). JSON object:
 * {"id":int, "radioId":int, "name", "logo", "logoHD" (relative to the radio pictures base, "" for
 * none), "premium":bool, "claim", "color":int ARGB (-1 = none), "showUpcoming":bool, "triton":bool,
 * "xiti", "urlHdAac", "url64kAac", "url128kMp3", "urlHdAacAdsWizz", "url64kAacAdsWizz",
 * "url128kMp3AdsWizz"} (stream URLs "" when absent). The geo fields are not served with the radio:
 * they are copied from {@link GeoWebRadios} onto the premium radio. Stored as a table by
 * WebRadioRepository.
 */
@DatabaseTable
public class WebRadios implements Media, Parcelable {

    /**
     * Table primary key. A radio read back from the table carries only the four column values;
     * every other field keeps its default: color and geoId at -1, strings null.
     */
    @DatabaseField(columnName = "id", id = true)
    private int id;
    @DatabaseField(columnName = "radio_id")
    private int radioId;
    /**
     * List position kept by the table only; rows without one are dropped by deleteOldOnes.
     */
    @DatabaseField(columnName = "idx")
    private Integer idx;
    @DatabaseField(columnName = "is_premium")
    private boolean premium;
    private String name;
    private String logo;
    private String logoHD;
    private String claim;
    /**
     * Starts at -1 so that a radio whose JSON has no color key keeps the "none" value. Gson builds
     * the object through the no-argument constructor, which runs this initializer, and leaves
     * absent keys untouched.
     */
    private int color = -1;
    private boolean showUpcoming;
    private boolean triton;
    private String xiti;
    private String urlHdAac;
    private String url64kAac;
    private String url128kMp3;
    private String urlHdAacAdsWizz;
    private String url64kAacAdsWizz;
    private String url128kMp3AdsWizz;
    /**
     * -1 while the radio has no geo variant.
     */
    private int geoId = -1;
    private String geoClaim;
    private String geoRegion;
    private String geoUrlHdAac;
    private String geoUrl64kAac;
    private String geoUrl128kMp3;
    /**
     * Streams built by RadioStreamFactory, in fallback order; never sent or parcelled.
     */
    private transient ArrayList<PlayingItem> urls;

    /**
     * Gson and ORMLite both build instances through this constructor, which keeps the field
     * initializers (color and geoId at -1) in effect for them.
     */
    public WebRadios() {
    }

    public int getId() {
        return id;
    }

    public int getRadioId() {
        return radioId;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogoHD() {
        return logoHD;
    }

    public void setLogoHD(String logoHD) {
        this.logoHD = logoHD;
    }

    public String getClaim() {
        return claim;
    }

    public int getColor() {
        return color;
    }

    public boolean isShowUpcoming() {
        return showUpcoming;
    }

    public boolean isTriton() {
        return triton;
    }

    public String getXiti() {
        return xiti;
    }

    public String getUrlHdAac() {
        return urlHdAac;
    }

    public String getUrl64kAac() {
        return url64kAac;
    }

    public String getUrl128kMp3() {
        return url128kMp3;
    }

    public String getUrlHdAacAdsWizz() {
        return urlHdAacAdsWizz;
    }

    public String getUrl64kAacAdsWizz() {
        return url64kAacAdsWizz;
    }

    public String getUrl128kMp3AdsWizz() {
        return url128kMp3AdsWizz;
    }

    public int getGeoId() {
        return geoId;
    }

    public void setGeoId(int geoId) {
        this.geoId = geoId;
    }

    /**
     * Only the exact value -1 means there is no geo variant; setGeoId(0), for example, already
     * counts as one.
     */
    public boolean hasGeoRadio() {
        return geoId != -1;
    }

    public String getGeoClaim() {
        return geoClaim;
    }

    public void setGeoClaim(String geoClaim) {
        this.geoClaim = geoClaim;
    }

    public void setGeoRegion(String geoRegion) {
        this.geoRegion = geoRegion;
    }

    public String getGeoUrlHdAac() {
        return geoUrlHdAac;
    }

    public void setGeoUrlHdAac(String geoUrlHdAac) {
        this.geoUrlHdAac = geoUrlHdAac;
    }

    public String getGeoUrl64kAac() {
        return geoUrl64kAac;
    }

    public void setGeoUrl64kAac(String geoUrl64kAac) {
        this.geoUrl64kAac = geoUrl64kAac;
    }

    public String getGeoUrl128kMp3() {
        return geoUrl128kMp3;
    }

    public void setGeoUrl128kMp3(String geoUrl128kMp3) {
        this.geoUrl128kMp3 = geoUrl128kMp3;
    }

    /**
     * Null until setUrls is called, since neither Gson, the table nor the Parcel constructor fills
     * it.
     */
    public ArrayList<PlayingItem> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<PlayingItem> urls) {
        this.urls = urls;
    }

    /**
     * Reads in the same order writeToParcel writes, with booleans as bytes where any non-zero
     * value means true. idx and urls are not in the parcel, so both come back null.
     */
    protected WebRadios(Parcel in) {
        id = in.readInt();
        radioId = in.readInt();
        premium = in.readByte() != 0;
        name = in.readString();
        logo = in.readString();
        logoHD = in.readString();
        claim = in.readString();
        color = in.readInt();
        showUpcoming = in.readByte() != 0;
        triton = in.readByte() != 0;
        xiti = in.readString();
        urlHdAac = in.readString();
        url64kAac = in.readString();
        url128kMp3 = in.readString();
        urlHdAacAdsWizz = in.readString();
        url64kAacAdsWizz = in.readString();
        url128kMp3AdsWizz = in.readString();
        // geoId travels as a plain int, so the -1 of a radio without a geo variant reads back as
        // -1 and hasGeoRadio stays false.
        geoId = in.readInt();
        geoClaim = in.readString();
        geoRegion = in.readString();
        geoUrlHdAac = in.readString();
        geoUrl64kAac = in.readString();
        geoUrl128kMp3 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field has to be written here and read in the Parcel constructor at the same
        // position; a mismatch shifts every value after it.
        dest.writeInt(id);
        dest.writeInt(radioId);
        // true is written as 1 and false as 0, which matches the != 0 test used when reading.
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(logoHD);
        dest.writeString(claim);
        dest.writeInt(color);
        dest.writeByte((byte) (showUpcoming ? 1 : 0));
        dest.writeByte((byte) (triton ? 1 : 0));
        dest.writeString(xiti);
        dest.writeString(urlHdAac);
        dest.writeString(url64kAac);
        dest.writeString(url128kMp3);
        dest.writeString(urlHdAacAdsWizz);
        dest.writeString(url64kAacAdsWizz);
        dest.writeString(url128kMp3AdsWizz);
        dest.writeInt(geoId);
        dest.writeString(geoClaim);
        dest.writeString(geoRegion);
        dest.writeString(geoUrlHdAac);
        dest.writeString(geoUrl64kAac);
        dest.writeString(geoUrl128kMp3);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android looks up this public static field by its name to rebuild radios, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<WebRadios> CREATOR = new Creator<WebRadios>() {
        @Override
        public WebRadios createFromParcel(Parcel in) {
            return new WebRadios(in);
        }

        @Override
        public WebRadios[] newArray(int size) {
            return new WebRadios[size];
        }
    };
}
