/*
 * Stand-in for Google Play services' CastDevice: a cast device as a media route names it. The
 * route's extras hold the device id as a string under "cast_device_id".
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private static final String EXTRA_DEVICE_ID = "cast_device_id";

    private final String deviceId;

    private CastDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the device that the route extras name, or null when they name none.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        String deviceId = extras == null ? null : extras.getString(EXTRA_DEVICE_ID);
        return deviceId == null ? null : new CastDevice(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
