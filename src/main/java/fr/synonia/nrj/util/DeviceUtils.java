package fr.synonia.nrj.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * Facts about the device: its id and the height of the system bars.
 */
public class DeviceUtils {

    /**
     * The device id sent to the API: the Android id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Height of the status bar, in pixels.
     */
    public static int getTopInset(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    /**
     * Height of the navigation bar, in pixels.
     */
    public static int getBottomInset(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    /**
     * A dimension of the system resources, 0 when the system has none of that name.
     */
    private static int getSystemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
