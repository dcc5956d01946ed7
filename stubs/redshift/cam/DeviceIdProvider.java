/*
 * Stand-in for the device id provider of the maker's in-house CAM SDK: the device's Android id.
 */
package redshift.cam;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
