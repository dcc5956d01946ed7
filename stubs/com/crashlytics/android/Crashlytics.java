/*
 * Stand-in for Crashlytics (Fabric kit): reported exceptions go to the device log, not to a crash
 * service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
