// Stand-in for the AMap map SDK: a camera move, made by CameraUpdateFactory and run by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this move, from the camera before it and the map view's size. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
