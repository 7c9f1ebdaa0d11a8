/*
 * Adapts RecyclerView scroll events to two separate single-method callbacks, so a caller can pass
 * lambdas for just the events it needs.
 */
package com.autonavi.floor.android.ui.wrapper;

import android.support.v7.widget.RecyclerView;

public class GGCOnScrollListener extends RecyclerView.OnScrollListener {

    private OnScrollStateChangedCallback mOnStateChanged;

    private OnScrolledCallback mOnScrolled;

    public GGCOnScrollListener(OnScrolledCallback onScrolled) {
        // The state-change callback stays null here, so state changes are ignored.
        mOnScrolled = onScrolled;
    }

    public GGCOnScrollListener(OnScrollStateChangedCallback onScrollStateChanged) {
        // The scrolled callback stays null here, so scroll deltas are ignored.
        mOnStateChanged = onScrollStateChanged;
    }

    public GGCOnScrollListener(OnScrollStateChangedCallback onScrollStateChanged, OnScrolledCallback onScrolled) {
        mOnStateChanged = onScrollStateChanged;
        mOnScrolled = onScrolled;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Either callback may be null, so each event is forwarded only when its callback was
        // supplied.
        if (mOnStateChanged != null) {
            mOnStateChanged.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (mOnScrolled != null) {
            mOnScrolled.onScrolled(recyclerView, dx, dy);
        }
    }


    public interface OnScrollStateChangedCallback {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    public interface OnScrolledCallback {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }
}
