// Stand-in for the AMap location SDK: how often an AMapLocationClient asks for fixes.
package com.amap.api.location;

public class AMapLocationClientOption {
    private long interval = 2000L;

    /** Milliseconds between fixes (the platform's minimum time between updates). */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Package-private here, but public in the AMap SDK.
     */
    long getInterval() {
        return interval;
    }
}
