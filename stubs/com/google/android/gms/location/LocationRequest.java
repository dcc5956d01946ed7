/*
 * Stand-in for Google Play services' LocationRequest: how many updates a caller wants and for how
 * long. The stand-in serves every priority from the same providers.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private long expirationDuration = Long.MAX_VALUE;
    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setExpirationDuration(long millis) {
        expirationDuration = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }

    int getNumUpdates() {
        return numUpdates;
    }
}
