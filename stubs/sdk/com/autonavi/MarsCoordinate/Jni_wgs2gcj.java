// Stand-in for the maker's native WGS-84 to GCJ-02 converter: the public GCJ-02 offset formula in Java.
package com.autonavi.MarsCoordinate;

/**
 * wgs2gcj takes {longitude, latitude} in WGS-84 and writes {longitude, latitude} in GCJ-02.
 * Points outside China's bounding box are not offset. Returns 0 on success, -1 when an array is
 * missing or shorter than 2. The third argument (the caller passes 10000) is not needed by the
 * formula and is ignored.
 */
public class Jni_wgs2gcj {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static Jni_wgs2gcj instance;

    private Jni_wgs2gcj() {
    }

    public static synchronized Jni_wgs2gcj getInstance() {
        if (instance == null) {
            instance = new Jni_wgs2gcj();
        }
        return instance;
    }

    public int wgs2gcj(double[] wgs, double[] gcj, int unused) {
        if (wgs == null || gcj == null || wgs.length < 2 || gcj.length < 2) {
            return -1;
        }
        double lon = wgs[0];
        double lat = wgs[1];
        if (outOfChina(lon, lat)) {
            gcj[0] = lon;
            gcj[1] = lat;
            return 0;
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        gcj[0] = lon + dLon;
        gcj[1] = lat + dLat;
        return 0;
    }

    private static boolean outOfChina(double lon, double lat) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
