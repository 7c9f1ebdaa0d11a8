/*
 * Callback fired when a pocket data refresh ends, reporting whether the pocket changed.
 */
package com.sh.collectiondata.interfaces;

public interface PocketDataCallBack {
    public void onRefreshFinnish(boolean isPocketChange);
}
