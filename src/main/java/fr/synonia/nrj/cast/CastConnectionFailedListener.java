/*
 * Single shared listener for connection failures of the cast API client. It only logs a warning
 * under CastManager's tag and does not retry or change any CastManager state.
 */
package fr.synonia.nrj.cast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import fr.synonia.nrj.util.Logger;

final class CastConnectionFailedListener implements
        GoogleApiClient.OnConnectionFailedListener {

    private static final CastConnectionFailedListener INSTANCE = new CastConnectionFailedListener();

    private CastConnectionFailedListener() {
    }

    public static GoogleApiClient.OnConnectionFailedListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.logWarning(CastManager.tag, "error while connection cast API");
    }
}
