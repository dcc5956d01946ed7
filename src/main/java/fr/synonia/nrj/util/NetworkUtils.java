package fr.synonia.nrj.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.synonia.nrj.BaseApplication;

/**
 * State of the active network, as ConnectivityManager reports it.
 */
public class NetworkUtils {

    /**
     * getConnectionType value of a Wi-Fi network.
     */
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    /**
     * A network is there, though perhaps not connected yet.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo(BaseApplication.getAppContext());
        return info != null && info.isAvailable();
    }

    /**
     * A network is connected or connecting.
     */
    public static boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo(BaseApplication.getAppContext());
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * A network is connected and can carry data.
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo(BaseApplication.getAppContext());
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI for Wi-Fi), -1 when there is
     * none.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
