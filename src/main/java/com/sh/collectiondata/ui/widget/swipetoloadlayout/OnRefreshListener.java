/*
 * The owner ends the refresh started by this callback with setRefreshing(false).
 */
package com.sh.collectiondata.ui.widget.swipetoloadlayout;

/**
 * Called when SwipeToLoadLayout starts refreshing (pulled down at the top, or setRefreshing(true)).
 */
public interface OnRefreshListener {
    void onRefresh();
}
