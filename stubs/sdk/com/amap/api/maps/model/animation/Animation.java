// Stand-in for the AMap map SDK: a marker animation (duration and interpolator).
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;

public abstract class Animation {
    private long duration;
    private Interpolator interpolator;

    public void setDuration(long duration) {
        // Only stored here; in the SDK it sets how long the animation runs.
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Where the animation is at its end, 0 = start, 1 = target (used by Marker). */
    public float endFraction() {
        return interpolator == null ? 1f : interpolator.getInterpolation(1f);
    }

    /** The point the animation moves towards (used by Marker). */
    public abstract LatLng target();
}
