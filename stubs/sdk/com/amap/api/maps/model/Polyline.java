// Stand-in for the AMap map SDK: a line on the map, kept until removed.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final OverlayHost host;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;
    private final boolean visible;
    private final BitmapDescriptor texture;
    private boolean removed;

    public Polyline(OverlayHost host, PolylineOptions options) {
        this.host = host;
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
        this.texture = options.useTexture ? options.customTexture : null;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.removeOverlay(this);
        }
    }

    @Override
    public String toString() {
        return "Polyline(" + points.size() + " points, color=#" + Integer.toHexString(color)
                + ", width=" + width + ", z=" + zIndex + ", visible=" + visible + ", texture=" + texture + ")";
    }
}
