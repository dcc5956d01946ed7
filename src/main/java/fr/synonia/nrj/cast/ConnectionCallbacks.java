/*
 * Passes the cast API client's connection events on. A connection calls launch on the given
 * CastLauncher, while a suspension only logs a warning with its cause under CastManager.tag and
 * launches nothing.
 */
package fr.synonia.nrj.cast;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import fr.synonia.nrj.util.Logger;

/**
 * Launches the receiver application as soon as the cast API client connects.
 */
final class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    private final CastLauncher launcher;

    ConnectionCallbacks(CastLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        launcher.launch();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.logWarning(CastManager.tag, "cast API connection suspended " + cause);
    }
}
