/*
 * Makes GPS-provider Location fixes and hands them to Robolectric's shadow of the platform
 * LocationManager, as a receiver would. fix sets position, accuracy, wall-clock time and an
 * elapsed-realtime stamp measured from the device clock. inDistrict adds the district extra,
 * deliver hands a finished fix over, and fixNow chains fix and deliver for a fix taken now.
 */
package com.sh.paipai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

/** The device's GPS receiver for tests: fixes handed to the platform's location manager, as a phone's receiver gives them. */
public final class HostGps {
    private HostGps() {
    }

    /** A GPS fix at (longitude, latitude), taken at {@code time} (ms), {@code afterNanos} past the device's clock now. */
    public static Location fix(double longitude, double latitude, float accuracy, long time, long afterNanos) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        // Elapsed realtime is the device clock's reading plus afterNanos. With afterNanos
        // 1_000_000_000 the fix is stamped one second after now; with 0 it is stamped exactly now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + afterNanos);
        return fix;
    }

    /** {@code fix} with the district (adcode) that a device's location SDK gives with it, carried in its extras. */
    public static Location inDistrict(Location fix, String adcode) {
        Bundle extras = new Bundle();
        extras.putString("adcode", adcode);
        // setExtras gives the fix this new bundle in place of any extras it held. The key "adcode"
        // is the one AMapLocation reads.
        fix.setExtras(extras);
        return fix;
    }

    /** Hands {@code fix} to the location manager. */
    public static void deliver(Location fix) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /** A fix at (longitude, latitude) taken now, handed to the location manager. */
    public static void fixNow(double longitude, double latitude, float accuracy) {
        // The fix carries the wall-clock time now and an elapsed-realtime offset of 0, so both
        // stamps mean the present.
        deliver(fix(longitude, latitude, accuracy, System.currentTimeMillis(), 0));
    }
}
