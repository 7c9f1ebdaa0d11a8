// Stand-in for the AMap map SDK: a marker on the map, with its position, icon, object and info window.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

/**
 * A marker kept by the map until removed. A marker set by pixels stays on that screen point:
 * its position is then worked out from the current camera each time it is read.
 */
public final class Marker {
    private final OverlayHost host;
    private LatLng position;
    private Point pinnedPixel;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private boolean visible;
    private final boolean draggable;
    private String title;
    private Object object;
    private Animation animation;
    private boolean removed;

    public Marker(OverlayHost host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
        this.draggable = options.draggable;
        this.title = options.title;
    }

    public LatLng getPosition() {
        if (pinnedPixel != null) {
            return host.getProjection().fromScreenLocation(pinnedPixel);
        }
        return position;
    }

    /** Pins the marker to a screen point (pixels from the map view's top left). */
    public void setPositionByPixels(int x, int y) {
        this.pinnedPixel = new Point(x, y);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            host.hideInfoWindow(this);
        }
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.hideInfoWindow(this);
            host.removeOverlay(this);
        }
    }

    /** The info window of a removed or hidden marker is not shown. */
    public void showInfoWindow() {
        if (!removed && visible) {
            host.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * Runs the set animation at once to its end: the marker ends where the animation's
     * interpolator puts it at time 1 (a bounce that comes back ends where it started). A marker
     * pinned by pixels moves on the screen, any other one on the map.
     */
    public boolean startAnimation() {
        if (animation == null || removed) {
            return false;
        }
        float fraction = animation.endFraction();
        LatLng target = animation.target();
        if (target == null) {
            return false;
        }
        if (pinnedPixel != null) {
            Projection projection = host.getProjection();
            Point to = projection.toScreenLocation(target);
            pinnedPixel = new Point(Math.round(pinnedPixel.x + (to.x - pinnedPixel.x) * fraction),
                    Math.round(pinnedPixel.y + (to.y - pinnedPixel.y) * fraction));
        } else if (position != null) {
            position = new LatLng(position.latitude + (target.latitude - position.latitude) * fraction,
                    position.longitude + (target.longitude - position.longitude) * fraction);
        }
        return true;
    }

    @Override
    public String toString() {
        return "Marker(" + getPosition() + ", title=" + title + ", icon=" + icon + ", z=" + zIndex + ")";
    }
}
