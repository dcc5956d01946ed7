/*
 * Turns the web radio list into media browser items and metadata for playback clients. loadRadios
 * fetches the setup from the API on a background thread, stores the filtered radios and
 * subscriptions through BaseApplication and MetadatasService, then reads them back through
 * getMediaItems and passes the items to the callback on the main thread. getMediaItems and
 * getMediaMetadata both refresh the webRadios field from BaseApplication, and findWebRadio
 * searches that field, so it only sees radios once one of them has run. buildMetadata combines
 * each radio's logo with the first entry of its current playlist.
 */
package fr.synonia.nrj.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.Getter;
import lombok.Setter;

public class MediaItemLoader {

    private static final String TAG = MediaItemLoader.class.getSimpleName();

    @Getter
    @Setter
    private boolean loading = false;

    /**
     * Starts empty and is replaced only by getMediaItems or getMediaMetadata; the list given to
     * the constructor is not stored here.
     */
    private ArrayList<WebRadios> webRadios = new ArrayList<>();

    /**
     * Kept so that a new loadRadios call can cancel the previous task.
     */
    private AsyncTask loadTask;

    public interface Callback {

        void onItemsLoaded(ArrayList<MediaBrowserCompat.MediaItem> mediaItems);
    }

    public MediaItemLoader(Context context, ArrayList<WebRadios> webRadios) {
        // Each radio starts unsubscribed; this map is keyed by getId, whereas loadRadios keys its
        // map by getRadioId.
        HashMap<Integer, Boolean> subscriptions = new HashMap();

        for  (WebRadios webRadio : webRadios) {
            subscriptions.put(webRadio.getId(), false);
        }

        MetadatasService.setSubscriptions(context, subscriptions);
    }

    public ArrayList<MediaBrowserCompat.MediaItem> getMediaItems() {
        // Reading the list fresh on each call means the items reflect whatever loadRadios last
        // stored; a null list yields an empty result.
        webRadios = BaseApplication.getWebRadioList();
        ArrayList<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if (webRadios != null) {
            for (WebRadios webRadio : webRadios) {
                result.add(toMediaItem(webRadio));
            }
        }

        return result;
    }

    public ArrayList<MediaMetadataCompat> getMediaMetadata() {
        webRadios = BaseApplication.getWebRadioList();
        ArrayList<MediaMetadataCompat> result = new ArrayList<>();

        if (webRadios != null) {
            for (WebRadios webRadio : webRadios) {
                result.add(buildMetadata(webRadio));
            }
        }

        return result;
    }

    private MediaBrowserCompat.MediaItem toMediaItem(WebRadios webRadio) {
        MediaMetadataCompat mediaMetadataCompat = buildMetadata(webRadio);

        MediaDescriptionCompat description = mediaMetadataCompat.getDescription();
        MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(
                description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

        Logger.logInfo(TAG, "" + mediaItem);

        return mediaItem;
    }

    private MediaMetadataCompat buildMetadata(WebRadios webRadio) {
        MediaMetadataCompat.Builder mediaMetadataCompatBuilder = new MediaMetadataCompat.Builder();

        // The HD logo is used only when the player is in HD mode and the radio has a non-empty HD
        // logo; otherwise the standard logo is used.
        String logoUrl = BaseApplication.buildUrl(PlaybackController.getInstance().isHD() && webRadio.getLogoHD().length() > 0 ? webRadio.getLogoHD() : webRadio.getLogo());
        Logger.logInfo(TAG, "logoUrl : " + logoUrl);

        // Premium radios with a geo variant are identified by their geo id, so a client selecting
        // this item receives that id instead of the radio id.
        if (webRadio.isPremium() && webRadio.hasGeoRadio()) {
            mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(webRadio.getGeoId()));
        } else {
            mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(webRadio.getRadioId()));
        }

        Playlist playlist;
        Metadata metadata = null;

        // The playlist is always looked up by radio id, even when the media id above is the geo
        // id.
        playlist = MetadatasService.getPlaylist(webRadio.getRadioId());

        // Only the first metadata entry of the playlist is used; an absent or empty playlist leads
        // to the logo-only branch below.
        if (playlist != null && playlist.getMetadatas().size() > 0) {
            metadata = playlist.getMetadatas().get(0);
        }

        Logger.logInfo(TAG, "----------------------");
        Logger.logInfo(TAG, "metadata : " + metadata);

        if (metadata != null) {
            String displaySubtitle;
            // Stays empty when there is no cover image, so no display icon is set in that case.
            String picsUrl = "";


            if (!TextUtils.isEmpty(metadata.getCoverImage())) {
                picsUrl = BaseApplication.getPicsUrl(metadata.getCoverImage());
            }

            if (!TextUtils.isEmpty(metadata.getArtistName())) {
                mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, metadata.getArtistName());
            }

            if (!TextUtils.isEmpty(logoUrl)) {
                mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, logoUrl);
            }

            if (!TextUtils.isEmpty(metadata.getTitle())) {
                mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata.getTitle());
            }

            if (!TextUtils.isEmpty(picsUrl)) {
                mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, picsUrl);
            }

            if (!TextUtils.isEmpty(webRadio.getName())) {
                mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, webRadio.getName());
            }

            // The subtitle prefers the track title, falls back to the artist name, and is empty
            // otherwise; TextUtils.isEmpty("") is true, so the separator is always empty and the
            // artist appears bare.
            if (!TextUtils.isEmpty(metadata.getTitle())) {
                displaySubtitle = metadata.getTitle();
            } else if (!TextUtils.isEmpty(metadata.getArtistName())) {
                String sepForArtist = TextUtils.isEmpty("") ? "" : "-";
                displaySubtitle = sepForArtist + metadata.getArtistName();
            } else {
                displaySubtitle = "";
            }

            mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, displaySubtitle);

            MediaMetadataCompat mediaMetadataCompat = mediaMetadataCompatBuilder.build();

            Logger.logInfo(TAG, "mediaMetadataCompat : " + mediaMetadataCompat);

            return mediaMetadataCompat;

        } else {
            // Without playlist metadata, the radio logo serves as both album art and display icon.
            if (!TextUtils.isEmpty(webRadio.getName())) {
                mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, webRadio.getName());
            }

            if (!TextUtils.isEmpty(logoUrl)) {
                mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, logoUrl);
                mediaMetadataCompatBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, logoUrl);
            }

            MediaMetadataCompat mediaMetadataCompat = mediaMetadataCompatBuilder.build();

            Logger.logInfo(TAG, "mediaMetadataCompat : " + mediaMetadataCompat);

            return mediaMetadataCompat;
        }
    }

    public void loadRadios(final Context context, final Callback callback)
    {
        // cancel(false) does not interrupt a running doInBackground, but a cancelled AsyncTask
        // skips onPostExecute, so only the latest request reaches its callback.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new AsyncTask<Void, Void, ArrayList<MediaBrowserCompat.MediaItem>>() {
            @Override
            protected ArrayList<MediaBrowserCompat.MediaItem> doInBackground(Void... params) {
                MTSAPI api = (MTSAPI)ServiceFactory.create(MTSAPI.class).createService(context.getString(R.string.mts_base_url));
                // The version is sent only when the configured number is 2 or more; lower values
                // pass null instead.
                Integer wsVersionNumber = (context.getResources().getInteger(R.integer.ws_version_number)) >= 2 ? context.getResources().getInteger(R.integer.ws_version_number) : null;
                Setup setup = api.getSetup(context.getString(R.string.url_path_lang), wsVersionNumber, context.getString(R.string.mts_radio_id));

                Logger.logInfo("auto", "" + setup);
                LinkedHashMap<Integer, WebRadios> webRadiosHashMap = new LinkedHashMap<>();
                HashMap<Integer, Boolean> subscriptions = new HashMap();

                // Radios without a logo are dropped; the LinkedHashMap keeps the setup's order,
                // and a later radio with the same radio id replaces the earlier one.
                for (WebRadios webRadio : setup.getWebRadioses()) {
                    if (webRadio.getLogo().length() > 0) {
                        webRadiosHashMap.put(webRadio.getRadioId(), webRadio);
                        subscriptions.put(webRadio.getRadioId(), false);
                    }
                }

                // These calls must come before getMediaItems, which reads the list back from
                // BaseApplication rather than from this map.
                MetadatasService.setSubscriptions(context, subscriptions);
                BaseApplication.setWebRadios(webRadiosHashMap);
                BaseApplication.applySetup(setup);

                return getMediaItems();
            }

            @Override
            protected void onPostExecute(ArrayList<MediaBrowserCompat.MediaItem> mediaItems) {
                // onPostExecute runs on the main thread, so the callback can touch UI or session
                // state directly.
                onRadiosLoaded(mediaItems);
            }

            protected void onRadiosLoaded(ArrayList<MediaBrowserCompat.MediaItem> mediaItems) {
                if (callback != null) {
                    callback.onItemsLoaded(mediaItems);
                }
            }
        }.execute();
    }

    /**
     * Returns the first radio whose name matches the query, else the first premium radio seen
     * before a match, else null.
     */
    public WebRadios findWebRadio(String searchQuery) {
        WebRadios premiumMatch = null;
        if (webRadios != null) {
            if (!webRadios.isEmpty()) {
                for (WebRadios webRadio : webRadios) {

                // With an empty query the first premium radio is returned at once; otherwise it is
                // remembered as the fallback.
                if (premiumMatch == null && webRadio.isPremium()) {
                    if (TextUtils.isEmpty(searchQuery)) {
                        // if no query, we return the first premium radio by default
                        return webRadio;
                    } else {
                        premiumMatch = webRadio;
                    }
                }

                if (TextUtils.isEmpty(webRadio.getName()) || TextUtils.isEmpty(searchQuery)) {
                    continue;
                }

                // Check if the name contains the search query as a substring.
                if (webRadio.getName().contains(searchQuery)) {
                    return webRadio;
                } else {
                    // The stripped query is written back into searchQuery, so later radios are
                    // tested against it; e.g. "NRJ Hits" becomes "Hits" and then matches a radio
                    // named "hits radio" by word. A query of just "NRJ" becomes empty, so the next
                    // premium radio, if none was remembered yet, is returned by the empty-query
                    // rule.
                    searchQuery = searchQuery.replace("NRJ", "").trim().replace("nrj", "").trim();
                    // Any single word found in the name, ignoring case, is enough for a match;
                    // empty words are skipped.
                    String[] words = searchQuery.split("\\s+");
                    if (words.length != 0) {
                        for (String word : words) {
                            if (TextUtils.isEmpty(word)) {
                                continue;
                            }
                            if (webRadio.getName().toLowerCase().contains(word.toLowerCase())) {
                                return webRadio;
                            }
                        }
                    }
                }
                }
            }
        }
        return premiumMatch;
    }
}
