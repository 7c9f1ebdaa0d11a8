// Stand-in for the AMap location SDK: passes on the fixes of Android's LocationManager (GPS and network).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * startLocation asks the platform LocationManager for GPS_PROVIDER and NETWORK_PROVIDER updates
 * at the option's interval and hands each fix to the listener as an AMapLocation, on the main
 * thread. A provider that the device lacks, or that the app may not use, is left out.
 */
public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";

    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            AMapLocation fix = new AMapLocation(location);
            fix.setCoordType(AMapLocation.COORD_TYPE_WGS84);
            AMapLocationListener current = listener;
            if (current != null) {
                current.onLocationChanged(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
            if (started) {
                stopLocation();
                startLocation();
            }
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        started = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener,
                        Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // A provider that fails is only logged here. The AMap SDK instead reports a
                // failure to the listener as a fix with a non-zero error code.
                Log.w(TAG, "no updates from " + provider + ": " + e);
            }
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
