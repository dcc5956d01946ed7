/*
 * Receives the result of the cast receiver application launch started by
 * CastManager.launchApplication and passes it to that manager's onApplicationConnected, which
 * stores the session or clears it on failure.
 */
package fr.synonia.nrj.cast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.ResultCallback;

final class ApplicationResultCallback implements
        ResultCallback<Cast.ApplicationConnectionResult> {

    private final CastManager manager;

    private ApplicationResultCallback(CastManager manager) {
        this.manager = manager;
    }

    public static ResultCallback create(CastManager manager) {
        return new ApplicationResultCallback(manager);
    }

    @Override
    public void onResult(Cast.ApplicationConnectionResult applicationConnectionResult) {
        manager.onApplicationConnected(applicationConnectionResult);
    }
}
