/*
 * Builds the ordered list of stream URLs to try for a web radio and picks one by retry count,
 * falling back to a premium radio or stopping playback when no candidate is left.
 * buildPlayingItems turns a WebRadios into PlayingItem candidates, adding query parameters through
 * appendUserId and buildAdswizzUrl, and stores the list on the radio. getPlayingItem calls it with
 * the retry count as the index and drives PlaybackController when the device is offline or the
 * list is exhausted. Quality preference, network type, user id, advertising id and slider values
 * are read afresh on every call.
 */
package fr.synonia.nrj.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.PlayingItem;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.timer.PlaybackController;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

public class RadioStreamFactory
{

    /**
     * Adds amsparams (a player id resource and a key from the current time), then awparams,
     * listenerid and lat/lon only when each value is available; a null URL gives an empty string
     * rather than null.
     */
    public static String buildAdswizzUrl(String originalUrl)
    {
        if (originalUrl != null)
        {
            String awparams = null;
            // The key is the current time in whole seconds: 1,700,000,000,123 ms times .001 is
            // cast to 1,700,000,000.
            String amsparams = "playerid:" + BaseApplication.getAppContext().getResources().getString(R
                    .string.adswizz_playerid) + ";skey:" + (long) (System.currentTimeMillis() * .001);
            Uri.Builder builder = Uri.parse(originalUrl).buildUpon().appendQueryParameter("amsparams",
                    amsparams);
            awparams = Settings2.getInstance(BaseApplication.getAppContext()).buildSegmentTag();
            if (awparams != null)
            {
                builder.appendQueryParameter("awparams", awparams);
            }
            if (BaseApplication.advertisingId != null)
            {
                builder.appendQueryParameter("listenerid", BaseApplication.advertisingId);
            }
            // Both slider values must differ from -1; if only one is set, neither lat nor lon is
            // added.
            if (BaseApplication.getSliderMin() != -1 && BaseApplication.getSliderMax() != -1)
            {
                builder.appendQueryParameter("lat", String.valueOf(BaseApplication.getSliderMin()))
                        .appendQueryParameter("lon", String.valueOf(BaseApplication.getSliderMax()));
            }
            Uri uri = builder.build();
            Logger.logTrace("ADSWIZZ", "URI " + uri.toString());
            return uri.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Builds the playing items.
     *
     * @param webRadios the web radios
     * @param position  the position
     * @return the array list, or null when position is past its end
     */
    public static ArrayList<PlayingItem> buildPlayingItems(WebRadios webRadios, int position)
    {
        ArrayList<PlayingItem> items = new ArrayList<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isBestQuality;
        int networkType = NetworkUtils.getConnectionType(BaseApplication.getAppContext());
        // True only when the quality setting is bestQuality and Wi-Fi is reported connected by
        // either ConnectivityManager or NetworkUtils; otherwise HD candidates are left out.
        isBestQuality = (Settings2.getInstance(BaseApplication.getAppContext()).getQuality() == Settings2.bestQuality) ? (mWifi.isConnected() || networkType == NetworkUtils.TYPE_WIFI) : false;
        // These Triton entries get only the user id appended and are not passed through
        // buildAdswizzUrl; they are also marked as not Triton.
        if (webRadios.isTriton())
        {
            if (isBestQuality && !TextUtils.isEmpty(webRadios.getUrlHdAacAdsWizz()))
            {
                PlayingItem item = new PlayingItem();
                item.setIsHD(true);
                item.setIsTriton(false);
                item.setMimeType("audio/aac");
                item.setUrl(appendUserId(webRadios.getUrlHdAacAdsWizz()));
                items.add(item);
            }
            if (!TextUtils.isEmpty(webRadios.getUrl64kAacAdsWizz()))
            {
                PlayingItem item = new PlayingItem();
                item.setIsTriton(false);
                item.setUrl(appendUserId(webRadios.getUrl64kAacAdsWizz()));
                item.setMimeType("audio/aac");
                items.add(item);
            }
            if (!TextUtils.isEmpty(webRadios.getUrl128kMp3AdsWizz()))
            {
                PlayingItem item = new PlayingItem();
                item.setIsTriton(false);
                item.setUrl(appendUserId(webRadios.getUrl128kMp3AdsWizz()));
                item.setMimeType("audio/mpeg");
                items.add(item);
            }
        }

        // Geo and plain entries get user_id first and then the AdsWizz parameters, so user_id
        // precedes amsparams in the query.
        if (isBestQuality && !TextUtils.isEmpty(webRadios.getGeoUrlHdAac()))
        {
            PlayingItem item = new PlayingItem();
            item.setIsHD(true);
            item.setIsGeo(true);
            item.setUrl(buildAdswizzUrl(appendUserId(webRadios.getGeoUrlHdAac())));
            item.setMimeType("audio/aac");
            items.add(item);
        }
        if (!TextUtils.isEmpty(webRadios.getGeoUrl64kAac()))
        {
            PlayingItem item = new PlayingItem();
            item.setIsGeo(true);
            item.setUrl(buildAdswizzUrl(appendUserId(webRadios.getGeoUrl64kAac())));
            item.setMimeType("audio/aac");
            items.add(item);
        }
        if (!TextUtils.isEmpty(webRadios.getGeoUrl128kMp3()))
        {
            PlayingItem item = new PlayingItem();
            item.setIsGeo(true);
            item.setUrl(buildAdswizzUrl(appendUserId(webRadios.getGeoUrl128kMp3())));
            item.setMimeType("audio/mpeg");
            items.add(item);
        }

        if (isBestQuality && !TextUtils.isEmpty(webRadios.getUrlHdAac()))
        {
            PlayingItem item = new PlayingItem();
            item.setIsHD(true);
            item.setUrl(buildAdswizzUrl(appendUserId(webRadios.getUrlHdAac())));
            item.setMimeType("audio/aac");
            items.add(item);
        }
        if (!TextUtils.isEmpty(webRadios.getUrl64kAac()))
        {
            PlayingItem item = new PlayingItem();
            item.setUrl(buildAdswizzUrl(appendUserId(webRadios.getUrl64kAac())));
            if ("radioalpha".contains("radiobeta") && webRadios.isPremium())
            {
                item.setMimeType("audio/mpeg");
            }
            else
            {
                item.setMimeType("audio/aac");
            }
            items.add(item);
        }
        if (!TextUtils.isEmpty(webRadios.getUrl128kMp3()))
        {
            PlayingItem item = new PlayingItem();
            item.setUrl(buildAdswizzUrl(appendUserId(webRadios.getUrl128kMp3())));
            if ("radioalpha".contains("radiobeta") && webRadios.isPremium())
            {
                item.setMimeType("audio/aac");
            }
            else
            {
                item.setMimeType("audio/mpeg");
            }
            items.add(item);
        }
        // The full list is stored on the radio even when the position check below returns null.
        webRadios.setUrls(items);
        // With four candidates, positions 0 to 3 return the list and position 4 returns null,
        // which tells getPlayingItem the candidates are used up.
        if (position >= items.size())
        {
            items = null;
        }
        return items;
    }

    /**
     * Gets the playing item.
     *
     * @param currentWebRadio the current web radio
     * @param retry           the retry
     * @return the playing item
     */
    public static PlayingItem getPlayingItem(WebRadios currentWebRadio, int retry)
    {
        PlayingItem ret = null;
        //If we do retries when network is down, stop permanently the stream
        if (retry != 0 && !NetworkUtils.isOnline())
        {
            if (PlaybackController.getInstance().getState() != PlaybackStateCompat.STATE_STOPPED)
            {
                PlaybackController.getInstance().stop();
            }
        }
        else
        {
            ArrayList<PlayingItem> urls = buildPlayingItems(currentWebRadio, retry);
            //No url left to try: switch to the premium radio unless already on a premium one, else stop
            if (urls == null && BaseApplication.getPremiumRadio() != null)
            {
                if (!currentWebRadio.isPremium())
                {
                    PlaybackController.getInstance().play(BaseApplication.getPremiumRadio());
                }
                else
                {
                    PlaybackController.getInstance().stop();
                }
            }
            else
            {
                if (currentWebRadio.getUrls() == null)
                {
                    currentWebRadio.setUrls(urls);
                }
                if (urls != null)
                {
                    // Non-null urls means buildPlayingItems found retry below the list size, so
                    // this index is in range.
                    ret = urls.get(retry);
                }
            }
        }

        return ret;
    }

    /**
     * Uses "&" if the URL already has a query and "?" otherwise: with uid 42, "stream" becomes
     * "stream?user_id=42" and "stream?a=1" becomes "stream?a=1&user_id=42"; an empty or missing
     * uid leaves the URL unchanged.
     */
    private static String appendUserId(String url)
    {
        if (!TextUtils.isEmpty(Settings2.getInstance(BaseApplication.getAppContext()).getUid()))
        {
            return url + (url.contains("?") ? "&" : "?") + "user_id=" + Settings2.getInstance(BaseApplication.getAppContext()).getUid();
        }
        else
        {
            return url;
        }
    }


}
