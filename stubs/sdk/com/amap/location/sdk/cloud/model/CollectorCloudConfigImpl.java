// Stand-in for the AMap location SDK's cloud collector config: no cloud is reached, so every collection switch is off.
package com.amap.location.sdk.cloud.model;

import android.content.Context;

/**
 * The config would come from a server the stand-in can't reach. Until it arrives nothing is
 * switched on: the switches answer false, no area (geohash) is configured, and the periods keep
 * the collector's own defaults.
 */
public class CollectorCloudConfigImpl {
    private static CollectorCloudConfigImpl instance;

    private CollectorCloudConfigImpl() {
    }

    public static synchronized CollectorCloudConfigImpl getInstance(Context context) {
        if (instance == null) {
            instance = new CollectorCloudConfigImpl();
        }
        return instance;
    }

    public boolean getStatellitesCollectState() {
        return false;
    }

    public boolean switcherState() {
        return false;
    }

    public long runInterval() {
        return 6 * 60 * 60 * 1000L;
    }

    public long runDuration() {
        return 10 * 60 * 1000L;
    }

    public boolean checkModelSupport() {
        return false;
    }

    public String checkGeoHash(double lat, double lon) {
        return "";
    }

    public boolean getArSwitchState() {
        return false;
    }

    public long getArCollectPeriod() {
        return 120 * 1000L;
    }

    public boolean checkArModelSupport() {
        return false;
    }

    public boolean getGpsJumpSwitchState() {
        return false;
    }

    public long getGpsJumpRunPeriod() {
        return 5 * 60 * 1000L;
    }

    public void release() {
        synchronized (CollectorCloudConfigImpl.class) {
            instance = null;
        }
    }
}
