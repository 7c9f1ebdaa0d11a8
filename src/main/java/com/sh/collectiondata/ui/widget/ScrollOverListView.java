/*
 * Turns vertical drags into calls on an OnScrollOverListener and into a pull-to-refresh header.
 * Each move's delta goes first to onMotionMove, then to onListViewTopAndPullDown at the top or to
 * onListViewBottomAndPullUp at the bottom, and a true return consumes the event. At the top the
 * header grows by half the finger travel. On release, onMotionUp runs before the header collapses,
 * while canRefleash still holds the outcome.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView of PullEffectView: reports touches and pulls past its top or bottom to an
 * OnScrollOverListener. Pulled down far enough at the top while showRefresh is set, it shows its
 * header and sets canRefleash, which the owner reads when the finger is lifted.
 */
public class ScrollOverListView extends ListView {

    /** Set when a pull at the top went far enough to refresh; the owner clears it. */
    public static boolean canRefleash;
    /** Whether pulling down at the top may refresh. */
    public boolean showRefresh;

    /**
     * This is a zero-height first row, and its height follows the pull.
     */
    private final TextView header;
    private final int refreshOffset;
    private OnScrollOverListener onScrollOverListener;
    private float lastY;
    /**
     * This is the header height built up in the current gesture, in pixels; it is reset on every
     * down and up.
     */
    private float pulled;
    /** Rows at the end (footers) that do not count when deciding whether the list is at its bottom. */
    private int bottomPosition;

    public ScrollOverListView(Context context) {
        this(context, null);
    }

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels: at density 2 it is 120 px, which takes 240 px of finger travel because
        // each move adds only half its delta.
        refreshOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 0, 0, 0);
        header.setHeight(0);
        // Added as not selectable; because the header is position 0, atTop tests the header's own
        // top edge.
        addHeaderView(header, null, false);
    }

    public void setOnScrollOverListener(OnScrollOverListener onScrollOverListener) {
        this.onScrollOverListener = onScrollOverListener;
    }

    public void setBottomPosition(int index) {
        bottomPosition = index;
    }

    /** Hides the header again once the refresh the owner started has finished. */
    public void onRefreshComplete() {
        pulled = 0;
        refreshHeight();
    }

    /** Sizes the header to the current pull. */
    public void refreshHeight() {
        int height = (int) Math.max(0, pulled);
        header.setHeight(height);
        header.setText(height >= refreshOffset ? "松开刷新" : height > 0 ? "下拉刷新" : "");
        header.requestLayout();
    }

    private boolean atTop() {
        // The list is at its top only when the header is the first visible row and its top is not
        // scrolled above the list; an empty list counts as at its top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private boolean atBottom() {
        // getCount includes the header and any footers: with 22 rows and bottomPosition 1, the
        // list is at its bottom once position 20 is visible.
        return getCount() == 0 || getLastVisiblePosition() >= getCount() - 1 - bottomPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener the list behaves as a plain ListView and never pulls the header.
        if (onScrollOverListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = 0;
                if (onScrollOverListener.onMotionDown(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is truncated to whole pixels and measured from the previous event, so
                // each move adds only its own step.
                int delta = (int) (ev.getRawY() - lastY);
                lastY = ev.getRawY();
                if (onScrollOverListener.onMotionMove(ev, delta)) {
                    return true;
                }
                if (delta > 0 && atTop() && showRefresh && onScrollOverListener.onListViewTopAndPullDown(delta)) {
                    pulled += delta / 2f;
                    // canRefleash is static, so every ScrollOverListView in the process shares it.
                    canRefleash = pulled >= refreshOffset;
                    refreshHeight();
                    return true;
                }
                if (delta < 0 && atBottom() && onScrollOverListener.onListViewBottomAndPullUp(delta)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = onScrollOverListener.onMotionUp(ev);
                pulled = 0;
                refreshHeight();
                if (handled) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** What the owner of the list does with touches and with pulls past the list's ends. */
    public interface OnScrollOverListener {
        boolean onListViewTopAndPullDown(int delta);

        boolean onListViewBottomAndPullUp(int delta);

        boolean onMotionDown(MotionEvent ev);

        boolean onMotionMove(MotionEvent ev, int delta);

        boolean onMotionUp(MotionEvent ev);
    }
}
