package com.data.carrier_v5.utils;

import android.text.TextUtils;

import com.data.carrier_v5.bean.CollectCache;

import java.util.HashMap;

/**
 * Keyed cache of CollectCache entries, capped at maxCacheSize.
 */
public class CollectorCacheManager {
    private HashMap<String, Object> cacheMap = new HashMap<>();
    private int maxCacheSize = 200;

    public CollectCache getCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return this.cacheMap != null ? (CollectCache) this.cacheMap.get(key) : null;
    }

    /**
     * At 200 entries the whole map is cleared before the insert, so the 201st put leaves one
     * entry, even when key already exists. Empty keys and null values are ignored.
     */
    public void putCache(String key, CollectCache collectorCache) {
        if (!TextUtils.isEmpty(key) && collectorCache != null && this.cacheMap != null) {
            if (getCacheSize() >= this.maxCacheSize) {
                clearCache();
            }
            this.cacheMap.put(key, collectorCache);
        }
    }

    /**
     * A null cache counts as not expired. getTime and cacheUsePeriod are taken in the millisecond
     * wall-clock unit of System.currentTimeMillis.
     */
    public boolean isExpired(CollectCache collectorCache, long cacheUsePeriod) {
        if (collectorCache == null) {
            return false;
        }
        return System.currentTimeMillis() - collectorCache.getTime() >= cacheUsePeriod;
    }

    public void removeCache(String key) {
        if (!TextUtils.isEmpty(key) && this.cacheMap != null) {
            this.cacheMap.remove(key);
        }
    }

    public boolean hasCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return this.cacheMap != null ? this.cacheMap.containsKey(key) : false;
    }

    public void clearCache() {
        if (this.cacheMap != null) {
            this.cacheMap.clear();
        }
    }

    public int getCacheSize() {
        return this.cacheMap != null ? this.cacheMap.size() : 0;
    }

    /**
     * After destroy the map is null: getters return null, false or 0, and puts do nothing.
     */
    public void destroy() {
        clearCache();
        this.cacheMap = null;
    }
}
