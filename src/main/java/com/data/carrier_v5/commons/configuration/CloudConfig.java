/*
 * Wraps a cloud-delivered collection configuration, answering each query from it when
 * CollectConfig.isCloudSwitch is set and from a fixed local default otherwise. The switch is read
 * both in the constructor, which only then obtains the shared instance, and in every getter, so
 * the switch should keep one value for the object's whole life. Callers build one instance with a
 * Context, query it, and call release when done.
 */
package com.data.carrier_v5.commons.configuration;

import android.content.Context;

import com.amap.location.sdk.cloud.model.CollectorCloudConfigImpl;

public class CloudConfig {

    private CollectorCloudConfigImpl mCloudConfig;

    /**
     * With the switch off mCloudConfig stays null, and every getter returns its default without
     * touching the field.
     */
    public CloudConfig(Context context){
        if (CollectConfig.isCloudSwitch) {
            mCloudConfig = CollectorCloudConfigImpl.getInstance(context);
        }
    }

    public boolean getStatellitesCollectState() {
        if (CollectConfig.isCloudSwitch) {
            return mCloudConfig.getStatellitesCollectState();
        }
        return false;
    }

    public boolean getSwitcherState() {
        if (CollectConfig.isCloudSwitch) {
            return mCloudConfig.switcherState();
        }
        return true;
    }

    public long getRunInterval() {
        // Default run interval: 6 × 60 × 60 × 1000 = 21,600,000 ms, six hours.
        long runInterval = 6 * 60 * 60 * 1000;
        if (CollectConfig.isCloudSwitch) {
            runInterval = mCloudConfig.runInterval();
        }
        return runInterval;
    }

    public long getRunDuration() {
        // Default duration: 10 × 60 × 1000 = 600,000 ms, ten minutes.
        long duration = 10 * 60 * 1000;
        if (CollectConfig.isCloudSwitch) {
            duration = mCloudConfig.runDuration();
        }
        return duration;
    }

    public boolean checkModelSupport() {
        if (CollectConfig.isCloudSwitch) {
            return mCloudConfig.checkModelSupport();
        }
        return false;
    }

    public String checkGeoHash(double lat, double lon) {
        if (CollectConfig.isCloudSwitch) {
            return mCloudConfig.checkGeoHash(lat, lon);
        }
        // An empty string is the answer whenever the cloud switch is off.
        return "";
    }

    public boolean getArSwitchState() {
        if (CollectConfig.isCloudSwitch) {
            return mCloudConfig.getArSwitchState();
        }
        return true;
    }

    public long getArCollectPeriod() {
        // Default period: 120 × 1000 = 120,000 ms, two minutes.
        long period = 120 * 1000;
        if (CollectConfig.isCloudSwitch) {
            period = mCloudConfig.getArCollectPeriod();
        }
        return period;
    }

    public boolean checkArModelSupport() {
        if (CollectConfig.isCloudSwitch) {
            return mCloudConfig.checkArModelSupport();
        }
        return false;
    }

    public boolean getGpsJumpSwitchState() {
        if (CollectConfig.isCloudSwitch) {
            return mCloudConfig.getGpsJumpSwitchState();
        }
        return false;
    }




    public long getGpsJumpRunPeriod() {
        // Default period: 5 × 60 × 1000 = 300,000 ms, five minutes.
        long runPeriod = 5 * 60 * 1000;
        if (CollectConfig.isCloudSwitch) {
            runPeriod = mCloudConfig.getGpsJumpRunPeriod();
        }
        return runPeriod;
    }

    public void release() {
        if (CollectConfig.isCloudSwitch) {
            if (mCloudConfig != null) {
                mCloudConfig.release();
            }
        }
    }
}
