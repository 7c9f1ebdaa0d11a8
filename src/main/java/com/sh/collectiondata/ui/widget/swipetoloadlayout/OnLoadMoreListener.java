/*
 * The owner ends the load started by this callback with setLoadingMore(false).
 */
package com.sh.collectiondata.ui.widget.swipetoloadlayout;

/**
 * Called when SwipeToLoadLayout starts loading more (pulled up at the bottom, or setLoadingMore(true)).
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
