/*
 * Stand-in for the Médiamétrie audience tracker of the maker's in-house SDK: it records the
 * configuration it is given and sends nothing.
 */
package redshift.tracking;

import android.util.Log;

public class MediametrieTracker {

    private static String url;
    private static String extra;

    public static void configure(String url, String extra) {
        MediametrieTracker.url = url;
        MediametrieTracker.extra = extra;
        Log.d("MediametrieTracker", "configure " + url + " " + extra);
    }
}
