/*
 * Immutable except for time, which setTime refreshes so an entry's age can be measured from its
 * last use. Key, data and the used flag stay fixed from construction.
 */
package com.data.carrier_v5.bean;

/**
 * A cache entry of the fused-location provider: a geohash cell, its payload and when it was last
 * used (wall-clock ms).
 */
public class CollectCache {
    private String key;
    private Object data;
    private long time;
    private boolean used;

    public CollectCache(String key, Object data, long time, boolean used) {
        this.key = key;
        this.data = data;
        this.time = time;
        this.used = used;
    }

    public String getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isUsed() {
        return used;
    }
}
