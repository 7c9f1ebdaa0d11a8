/*
 * Checks gpsinfoOffset against a known GCJ-02 position and against a point abroad. A local
 * haversine measures the error in metres instead of comparing raw degrees.
 */
package com.autonavi.collection.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * WGS-84 to GCJ-02 through the app's own MLocationManager.gpsinfoOffset (a plain Application:
 * the conversion needs none of the app's start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MLocationManagerTest {

    /** Metres between two points (haversine, R = 6378137, as Trace uses). */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double r = 6378137;
        double a = Math.toRadians(lat1 - lat2);
        double b = Math.toRadians(lon1 - lon2);
        double s = Math.sin(a / 2) * Math.sin(a / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(b / 2) * Math.sin(b / 2);
        // Multiplies the central angle 2·asin(√s) by the radius. For example, 0.001° of latitude
        // gives about 111.3 m.
        return 2 * r * Math.asin(Math.sqrt(s));
    }

    @Test
    public void pointInChinaGetsTheGcjOffset() {
        // Tiananmen square, WGS-84; its GCJ-02 position lies about 550 m to the east-north-east
        double[] gcj = MLocationManager.gpsinfoOffset(116.39745, 39.90918);
        // A 5 m tolerance allows for the conversion's approximation but still catches a missing or
        // reversed offset of hundreds of metres.
        assertTrue("off by " + metres(gcj[0], gcj[1], 116.40369, 39.91058),
                metres(gcj[0], gcj[1], 116.40369, 39.91058) < 5);
        // rounded to 5 decimals
        assertEquals(gcj[0], Math.round(gcj[0] * 1e5) / 1e5, 1e-9);
        assertEquals(gcj[1], Math.round(gcj[1] * 1e5) / 1e5, 1e-9);
    }

    @Test
    public void pointOutsideChinaIsLeftUnchanged() {
        // Paris lies outside the converted region, so the expected output is the input unchanged.
        double[] gcj = MLocationManager.gpsinfoOffset(2.35220, 48.85660);
        assertEquals(2.35220, gcj[0], 1e-9);
        assertEquals(48.85660, gcj[1], 1e-9);
    }
}
