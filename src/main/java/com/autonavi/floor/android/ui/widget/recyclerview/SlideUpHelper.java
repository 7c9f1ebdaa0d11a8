/*
 * Watches touch events on a GGCRecyclerView and, once its last item is fully visible, measures how
 * far the finger moves up from where it was at that moment. Each move is classed as none, inactive
 * or active against a pixel threshold and reported through onTouchMove. Lifting or cancelling
 * reports a final state through onTouchUp and clears the anchor.
 */
package com.autonavi.floor.android.ui.widget.recyclerview;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

/**
 * 描述：监听 RecyclerView 的触摸事件；只有当 RecyclerView 滚到底部后再上滑，才计算并回调上滑的状态与位移。
 */
public class SlideUpHelper {

    public static final int STATE_NONE = 0 ;
    public static final int STATE_ACTIVE = 2 ;
    public static final int STATE_INACTIVE = 1 ;
    /**
     * Y of the first move seen at the bottom; 0 means no anchor yet, so a real touch at y=0 is
     * treated as unset.
     */
    private float mFullDisplayY = 0;
    private OnTouchListener mTouchListener;
    private GGCRecyclerView mRecyclerView;
    private int mState;
    /**
     * Defaults to 0, so any upward movement counts as active until a threshold is set.
     */
    private float mCallbackThresholdPx;
    public SlideUpHelper(@NonNull GGCRecyclerView recyclerView){
        mRecyclerView = recyclerView;
        init();
    }

    public void setOnTouchListener(OnTouchListener touchListener) {
        mTouchListener = touchListener;
    }
    public void setThresholdPx(int thresholdPx) {
        this.mCallbackThresholdPx = thresholdPx;
    }
    /***********************************       私有方法       ***********************************************/
    @SuppressLint("ClickableViewAccessibility")
    private void init(){
        // Replaces any earlier OnTouchListener on the view; returning false lets RecyclerView
        // still scroll with the same events.
        mRecyclerView.setOnTouchListener((view, motionEvent) -> {
            onTouch(motionEvent);
            return false;
        });
    }
    private void onTouch(MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
            if (!isScrolledAtBottom()){
                return;
            }
            // The first qualifying move only records the anchor and reports nothing.
            if(mFullDisplayY == 0){
                mFullDisplayY = motionEvent.getY();
                return;
            }
            // Positive when the finger has moved up. With threshold 50 and anchor 800, y=760 gives
            // 40 (inactive), y=740 gives 60 (active) and y=810 gives -10 (none).
            float dy = mFullDisplayY - motionEvent.getY();
            int state = calculateState(mFullDisplayY, motionEvent.getY(), mCallbackThresholdPx);
            updateState(state, dy);
        }
        if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
            if(mTouchListener == null) {
                mFullDisplayY = 0;
                return;
            }
            // If the gesture never reached the bottom, the anchor is still 0, so dy is negative
            // and the state is NONE. A cancelled gesture ends the same way but loads nothing.
            mState = motionEvent.getAction() == MotionEvent.ACTION_CANCEL ? STATE_NONE
                    : calculateState(mFullDisplayY, motionEvent.getY(), mCallbackThresholdPx);
            mTouchListener.onTouchUp(mState, mFullDisplayY - motionEvent.getY());
            mFullDisplayY = 0;
        }
    }
    private void updateState(int state, float dy) {
        mState = state;
        if(mTouchListener != null) {
            mTouchListener.onTouchMove(state, dy);
        }
    }
    private boolean isScrolledAtBottom(){
        int findLastVisibleItemPosition = mRecyclerView.getLinearLayoutManager().findLastVisibleItemPosition();
        if(findLastVisibleItemPosition == -1){
            return false;
        }
        final boolean isUseLoadMore = findLastVisibleItemPosition == mRecyclerView.getItemCount() - 1;
        if(!isUseLoadMore){
            return false;
        }
        View lastView = mRecyclerView.getLinearLayoutManager().findViewByPosition(findLastVisibleItemPosition);
        if(lastView == null){
            return false;
        }
        Rect rect = new Rect();
        boolean isScreenVisible = lastView.getGlobalVisibleRect(rect);
        // True only when the last adapter item is the last visible one and its whole measured
        // height is on screen; an empty list yields -1 above and returns false.
        return isScreenVisible && rect.height() >= lastView.getMeasuredHeight();
    }

    /******
     *  根据两个值，计算此时的状态；
     * @param fullDisplayY    被认作为全部展示的Y值
     * @param currentY         此刻的Y值
     * @param threshold        判定为激活状态的位移值阈值
     * @return
     */
    private int calculateState(float fullDisplayY, float currentY, float threshold){
        float dValue = fullDisplayY - currentY;
        if(dValue <= 0){
            return STATE_NONE;
        }
        else if(dValue > threshold){
            return STATE_ACTIVE;
        }
        return STATE_INACTIVE;
    }
    public interface OnTouchListener {
        /**
         * @param state     RecyclerView的状态（0：无状态（即无任何动作），1：未激活状态（即无有效动作）；2：激活状态（有效动作））
         * @param dy        被遮蔽的Y轴位移
         */
        void onTouchMove(int state, float dy);

        void onTouchUp(int state, float dy);
    }
}
