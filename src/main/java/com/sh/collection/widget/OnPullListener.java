/*
 * Callback contract for pull-down refresh and pull-up load-more gestures.
 */
package com.sh.collection.widget;

public interface OnPullListener {

	void onPullDownToRefresh();

	void onPullUpToLoadMore();
}
