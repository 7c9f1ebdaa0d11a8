// Stand-in for the AMap map SDK: a city's offline map with its size, state and download progress.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity extends City {
    /** The state of a map whose file is on the device. */
    static final int STATE_DOWNLOADED = 4;

    private final long size;
    private final int state;
    private final int completeCode;

    OfflineMapCity(String city, String adcode, long size, int state, int completeCode) {
        super(city, adcode);
        this.size = size;
        this.state = state;
        this.completeCode = completeCode;
    }

    /** Bytes of the map file. */
    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    /** Percent downloaded. */
    public int getcompleteCode() {
        return completeCode;
    }
}
