/*
 * Slides a row left to uncover its delete holder. The owner passes each touch to
 * onRequireTouchEvent, which scrolls the whole row with the finger between 0 and mHolderWidth. On
 * release, mScroller and computeScroll animate the row fully open or fully closed. onSlide reports
 * the start of a drag and then whether the row ended open or closed.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.sh.paipai.R;

/**
 * A row that slides left to show its delete button (id holder, whose tag is this view). The
 * row's tag is its content view. The owning scroll view hands touches in through
 * onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private final FrameLayout mViewContent;
    private final View mHolder;
    private final Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    private int mHolderWidth;
    private int mLastX;
    private int mLastY;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
        mViewContent = (FrameLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
        // The holder's tag points back to this row, so the delete click listener can tell which
        // row was tapped.
        mHolder.setTag(this);
        // This is the furthest the row can slide: 80 dp, which is 160 px at density 2.
        mHolderWidth = Math.round(80 * getResources().getDisplayMetrics().density);
    }

    public void setContentView(View view) {
        mViewContent.addView(view);
        setTag(view);
    }

    public void setContentView(View view, LinearLayout.LayoutParams params) {
        // The content frame spans the full width at the requested height; the row takes params
        // only when it has no layout params yet.
        mViewContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, params.height));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            setLayoutParams(params);
        }
        mViewContent.addView(view);
        setTag(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mOnSlideListener = listener;
    }

    public void setDeleteClick(View.OnClickListener listener) {
        mHolder.setOnClickListener(listener);
    }

    /** Closes the row. */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // A running animation is stopped so that the new drag starts from where the
                    // row is now.
                    mScroller.abortAnimation();
                }
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int dx = x - mLastX;
                int dy = y - mLastY;
                // Only a mostly horizontal step slides the row, because |dx| must be at least
                // twice |dy|; a skipped step still advances mLastX and mLastY.
                if (Math.abs(dx) < Math.abs(dy) * 2) {
                    break;
                }
                // Dragging left makes dx negative and the scroll larger: with mHolderWidth 160,
                // scrollX 100 and dx -80, the result 180 is held at 160.
                int newScrollX = Math.max(0, Math.min(mHolderWidth, scrollX - dx));
                scrollTo(newScrollX, 0);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The row opens only past three quarters: with a width of 160 the threshold is
                // 120, so a release at 130 opens and at 100 closes.
                int target = scrollX - mHolderWidth * 0.75 > 0 ? mHolderWidth : 0;
                smoothScrollTo(target);
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, target == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
                }
                break;
            }
        }
        mLastX = x;
        mLastY = y;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // The animation takes 3 ms per pixel of travel, so closing from 160 px takes 480 ms.
        mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves the row to the scroller's current position and asks for another frame
        // until the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
