// Stand-in for the AMap map SDK: the link from a marker, line or circle back to the map holding it.
package com.amap.api.maps.model;

import com.amap.api.maps.Projection;

/**
 * Implemented inside AMap only; overlays use it to leave the map, to show their info window
 * and to turn screen pixels into positions with the current camera.
 */
public interface OverlayHost {
    void removeOverlay(Object overlay);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);

    Projection getProjection();
}
