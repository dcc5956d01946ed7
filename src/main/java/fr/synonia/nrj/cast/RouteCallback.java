/*
 * Connects media router route changes to CastManager. Selecting a route extracts its cast device
 * and calls connect; unselecting a route calls disconnect. CastManager.addRouteCallback registers
 * it with the router.
 */
package fr.synonia.nrj.cast;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

/**
 * The route callback class.
 * Notifies when a Cast route is selected/unselected.
 */
class RouteCallback extends MediaRouter.Callback {

    private final CastManager manager;

    public RouteCallback(CastManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRouteSelected(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {
        CastDevice castDevice = CastDevice.getFromBundle(routeInfo.getExtras());
        manager.connect(castDevice);
    }

    @Override
    public void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {
        manager.disconnect();
    }

}
