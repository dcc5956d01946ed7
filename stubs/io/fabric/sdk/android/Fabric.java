/*
 * Stand-in for Fabric: starting its Crashlytics kit needs nothing, since the stand-in Crashlytics
 * only writes to the device log.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics crashlytics) {
    }
}
