// Stand-in for the AMap location SDK: one fix, an android.location.Location with a coordinate type and adcode.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * A platform fix passed on as given. Android's providers report WGS-84 coordinates, so the
 * coordinate type is "WGS84". No address lookup is made: the fix's district is the adcode that
 * the platform fix carries in its extras under "adcode", else empty.
 */
public class AMapLocation extends Location {
    static final String COORD_TYPE_WGS84 = "WGS84";

    /**
     * Always WGS84 here, whereas the AMap SDK gives GCJ02 coordinates inside mainland China.
     */
    private String coordType = COORD_TYPE_WGS84;
    private final String adCode;

    public AMapLocation(Location location) {
        super(location);
        Bundle extras = location.getExtras();
        adCode = extras == null ? "" : extras.getString("adcode", "");
    }

    public String getCoordType() {
        return coordType;
    }

    void setCoordType(String coordType) {
        this.coordType = coordType;
    }

    public String getAdCode() {
        return adCode;
    }
}
