/*
 * Stand-in for Google Play services' LocationServices (the fused location provider and the
 * location settings check). It answers from the device's own android.location.LocationManager:
 * the newest last known location of the enabled providers, and the updates those providers send.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {

    public static final Api<Void> API = new Api<>();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedLocationApi {

        private static final Map<LocationListener, android.location.LocationListener> LISTENERS = new HashMap<>();

        private FusedLocationApi() {
        }

        /**
         * Returns the newest location known to the enabled providers, or null when none knows one.
         */
        public static Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        /**
         * Forwards the updates of every enabled provider to the listener on the main looper, until
         * removed, until the request's number of updates is reached or its duration runs out.
         */
        public static PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
            final LocationManager manager = locationManager(client);
            removeLocationUpdates(client, listener);
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                private int updates;

                @Override
                public void onLocationChanged(Location location) {
                    if (++updates >= request.getNumUpdates()) {
                        removeLocationUpdates(client, listener);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            LISTENERS.put(listener, forwarder);
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0L, 0f, forwarder, Looper.getMainLooper());
            }
            if (request.getExpirationDuration() < Long.MAX_VALUE) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (LISTENERS.get(listener) == forwarder) {
                        removeLocationUpdates(client, listener);
                    }
                }, request.getExpirationDuration());
            }
            return new PendingResult<>(new Status(Status.SUCCESS));
        }

        public static PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = LISTENERS.remove(listener);
            if (forwarder != null) {
                locationManager(client).removeUpdates(forwarder);
            }
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    }

    public static final class SettingsApi {

        private SettingsApi() {
        }

        /**
         * The settings are satisfied when a location provider is enabled. The stand-in cannot ask
         * the user to enable one.
         */
        public static PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            boolean enabled = !locationManager(client).getProviders(true).isEmpty();
            return new PendingResult<>(new LocationSettingsResult(new Status(enabled
                    ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
        }
    }
}
