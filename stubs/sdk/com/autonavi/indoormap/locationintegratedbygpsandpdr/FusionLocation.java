// Stand-in for the GPS + PDR fusion location library (dead path): with no step sensor data, the fused result is the GPS fix.
package com.autonavi.indoormap.locationintegratedbygpsandpdr;

import com.autonavi.indoor.constant.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * No pedestrian dead reckoning runs here: each external GPS fix is handed to the listeners as
 * the GPS result and as the fused result (altitude and accuracy unknown, 0). NMEA is not used.
 */
public class FusionLocation {
    private static FusionLocation instance;

    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private boolean initialised;

    private FusionLocation() {
    }

    public static synchronized FusionLocation getInstance() {
        if (instance == null) {
            instance = new FusionLocation();
        }
        return instance;
    }

    public synchronized void initLocation(Configuration configuration, DataProviderMode mode, int interval,
                                          boolean debug) {
        initialised = mode == DataProviderMode.USE_EXT_GPS;
    }

    public synchronized void registerListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public void setExtGpsLocation(long time, double latitude, double longitude) {
        List<LocationListener> current;
        synchronized (this) {
            if (!initialised) {
                return;
            }
            current = new ArrayList<LocationListener>(listeners);
        }
        for (LocationListener listener : current) {
            listener.gpsLocationResult(latitude, longitude);
            listener.fusionLocationResult(latitude, longitude, 0, 0);
        }
    }

    public void setExtNmea(long time, String nmea) {
    }

    public enum DataProviderMode {
        USE_EXT_GPS
    }

    public interface LocationListener {
        void fusionLocationResult(double latitude, double longitude, double altitude, double accuracy);

        void gpsLocationResult(double latitude, double longitude);

        void pdrLocationResult(int stepcount, double displacement);
    }
}
