// Stand-in for the AMap map SDK: how the map's own location layer is to look and follow.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int myLocationType;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
