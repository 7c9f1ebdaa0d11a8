// Stand-in for the AMap map SDK: a circle on the map, kept until removed.
package com.amap.api.maps.model;

public final class Circle {
    private final OverlayHost host;
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private boolean removed;

    public Circle(OverlayHost host, CircleOptions options) {
        this.host = host;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.removeOverlay(this);
        }
    }

    @Override
    public String toString() {
        return "Circle(" + center + ", r=" + radius + "m, stroke=#" + Integer.toHexString(strokeColor)
                + "/" + strokeWidth + ", fill=#" + Integer.toHexString(fillColor) + ")";
    }
}
