// Stand-in for the AMap map SDK: a city's offline map with its size, state and download progress.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity extends City {
    /** States as the offline map list reads them: a download failed. */
    static final int STATE_ERROR = -1;
    /** Being downloaded; completeCode is the percent. */
    static final int STATE_LOADING = 0;
    /** Waiting for the download before it. */
    static final int STATE_WAITING = 2;
    /** Download paused. */
    static final int STATE_PAUSED = 3;
    /** The map file is on the device. */
    static final int STATE_DOWNLOADED = 4;
    /** Not downloaded. */
    static final int STATE_NONE = 6;

    private long size;
    private int state;
    private int completeCode;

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

    void setSize(long size) {
        this.size = size;
    }

    public int getState() {
        return state;
    }

    /** Percent downloaded. */
    public int getcompleteCode() {
        return completeCode;
    }

    void setState(int state, int completeCode) {
        this.state = state;
        this.completeCode = completeCode;
    }
}
