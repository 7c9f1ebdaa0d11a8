// Stand-in for the AMap location SDK: how often an AMapLocationClient asks for fixes, and whether only once.
package com.amap.api.location;

public class AMapLocationClientOption {
    private long interval = 2000L;
    private boolean onceLocation;

    /** Milliseconds between fixes (the platform's minimum time between updates). */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** With true the client stops after its first fix. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }
}
