/*
 * Turns one child view, the handle, into a vertical drawer by changing its top margin inside this
 * ConstraintLayout. XML attributes give the handle id, the bottom limit and a start state, which
 * is applied once the view has been laid out. After inflation, a gesture detector on the handle
 * drags it with the finger. On release, a margin calculator picks a resting margin and the handle
 * animates there. The current state lives in the inner gesture listener and is shared by
 * forceMoveTo, state() and setState. Optional listeners are told before an animated move, on each
 * frame or drag step, and when an animation ends.
 */
package com.autonavi.floor.android.ui.widget.drawerlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.Px;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.autonavi.floor.android.R;
import com.autonavi.floor.android.ui.widget.drawerlayout.advance.HandleViewHeightCallback;
import com.autonavi.floor.android.ui.widget.drawerlayout.advance.HandleViewTopMarginCalculator;
import com.autonavi.floor.android.ui.widget.drawerlayout.advance.OnDidScrollListener;
import com.autonavi.floor.android.ui.widget.drawerlayout.advance.OnPreScrollListener;
import com.autonavi.floor.android.ui.widget.drawerlayout.advance.OnScrollingListener;
import com.autonavi.floor.android.ui.widget.drawerlayout.advance.TopHalfBottomCalculator;

public class GTDrawerLayout extends ConstraintLayout {

    //全部展开状态
    public static final int STATE_EXPAND_ALL = 0;
    //半展开状态
    public static final int STATE_EXPAND_HALF = 2;
    //折叠状态
    public static final int STATE_COLLAPSE_ALL = 1;
    /**
     * Marker annotation for the three state ints. It declares no allowed values, so nothing checks
     * them.
     */
    public @interface State {}

    private View mHandleView;
    protected OnGestureListener mOnGestureListener;
    private GestureDetector mGestureDetector;
    /**
     * Set only when an animation ends. getHandleViewTopMarginPx reads the live layout params
     * instead.
     */
    @Px
    private int mHandleViewTopMarginPx;

    @IdRes
    private int mHandleViewID;
    /**
     * Not read from XML, so it stays 0 until setTopRemainHeightPx is called.
     */
    private int mTopRemainHeightPx;         //距离顶部剩余距离，当到达此处时，就不能再往上滑了
    private int mBottomRemainHeightPx;      //距离底部剩余距离，当到达此处时，就不能再往下滑了

    /**
     * Guards init so the XML is parsed at most once per instance.
     */
    private boolean mIsInitialed = false;
    private boolean isDebug = false;

    private OnPreScrollListener mOnWillAutoScrollListener;
    private HandleViewHeightCallback mHandleViewHeightCallback;
    private HandleViewTopMarginCalculator mHandleViewTopMarginCalculator;
    private OnDidScrollListener mOnDidScrollListener;
    private OnScrollingListener mOnScrollingListener;

    public GTDrawerLayout(Context context) {
        super(context);
        init(null);
    }

    public GTDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GTDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The handle is looked up only here, so the handle_id child must be a direct part of the
        // inflated layout.
        mHandleView = findViewById(mHandleViewID);

        if (mHandleView == null && !isDebug) {
            throw new IllegalArgumentException("找不到HandleView");
        }
        // Runs even when the handle is missing in debug mode, so mOnGestureListener exists and
        // state() still works.
        initViews();
    }

    //强制移动到某个位置
    public void forceMoveTo(@State int state) {
        if (mHandleView == null) {
            return;
        }
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mHandleView.getLayoutParams();
        int srcTopMargin = lp.topMargin;
        int dstTopMargin = lp.topMargin;

        // Example: a height of 1000, a handle of 200 and a bottom remain of 50 give a half margin
        // of 400 and a collapsed margin of 750. Fully expanded uses the top remain height.
        int handleViewHeight = mHandleViewHeightCallback == null ?
                mHandleView.getHeight() : (int) mHandleViewHeightCallback.heightForState(state);
        if (state == STATE_EXPAND_ALL) {
            dstTopMargin = mTopRemainHeightPx;
        } else if (state == STATE_EXPAND_HALF) {
            int halfSpace = (int) ((getHeight() - handleViewHeight) * 0.5);
            dstTopMargin = halfSpace;
        } else if (state == STATE_COLLAPSE_ALL) {
            dstTopMargin = getHeight() - handleViewHeight - mBottomRemainHeightPx;
        }

        // The state is recorded right away, while the animation still runs. state() therefore
        // reports the target before the handle arrives.
        animateToPosition(state, srcTopMargin, dstTopMargin);
        mOnGestureListener.mState = state;
    }

    @Deprecated
    public int heightForState(@State int state) {
        return handleViewHeight(state);
    }

    /**
     * 获取特定状态下的handleView高度
     */
    public @Px int handleViewHeight(@State int state) {
        // A callback value of zero or less falls back to the handle's measured height.
        float defaultHeight = mHandleView.getHeight();
        float customHeight = mHandleViewHeightCallback == null ? defaultHeight : mHandleViewHeightCallback.heightForState(state);
        defaultHeight = customHeight <= 0 ? defaultHeight : customHeight;
        return (int) defaultHeight;
    }

    //handleViewTop占中间区域（除去boundsTop，handleViewHeight和bottomRemianHeight）的百分比
    public double handleViewTopMarginPercent() {
        // Example: a height of 1000, a top remain of 100, a bottom remain of 50 and a handle of
        // 200 give 650. A margin of 425 then gives (425-100)/650 = 0.5. A contain height of 0
        // makes the double division return infinity or NaN instead of throwing.
        int containHeight = getContainHeight();
        double percent = (getHandleViewTopMarginPx() - mTopRemainHeightPx) * 1.0d / containHeight;
        return percent;
    }

    /**
     * 返回当前高度可以移动的高度
     */
    public int getContainHeight() {
        // Uses the height for the current state when a callback is set, or the handle's measured
        // height.
        int handleViewHeight = mHandleViewHeightCallback != null ?
                (int) mHandleViewHeightCallback.heightForState(state()) : getHandleView().getHeight();
        int containHeight = getHeight() - mTopRemainHeightPx - mBottomRemainHeightPx - handleViewHeight;
        return containHeight;
    }

    private void init(AttributeSet attrs) {
        if (mIsInitialed) {
            return;
        }
        mIsInitialed = true;
        parseXML(attrs);
    }

    /**
     * The Context-only constructor passes null, so it needs no handle_id and never schedules a
     * start state.
     */
    private void parseXML(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GTDrawerLayout);
        isDebug = ta.getBoolean(R.styleable.GTDrawerLayout_is_debug, false);
        mHandleViewID = ta.getResourceId(R.styleable.GTDrawerLayout_handle_id, 0);

        // Outside debug mode, a missing handle_id fails at inflation time instead of later on a
        // null handle.
        if (mHandleViewID == 0 && !isDebug) {
            throw new IllegalArgumentException("缺少handle_id参数");
        }

        mBottomRemainHeightPx = (int) ta.getDimension(R.styleable.GTDrawerLayout_bottom_remain_height, 0);
        // Falls back to the half-expanded state when the attribute is absent.
        int settleState = ta.getInt(R.styleable.GTDrawerLayout_state, STATE_EXPAND_HALF);
        // Posted so it runs after construction and onFinishInflate. By then the handle and gesture
        // listener exist and the layout has a height to compute margins from.
        post(() -> forceMoveTo(settleState));
        ta.recycle();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        mOnGestureListener = createOnGestureListener();
        // The detector is created before the null check, so forceMoveTo and state() can use the
        // listener without a handle.
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
        if (mHandleView == null) {
            return;
        }

        mHandleView.setOnTouchListener((v, event) -> {
            boolean res = mGestureDetector.onTouchEvent(event);
            // GestureDetector returns true on ACTION_UP only for a tap or a handled fling. So a
            // finished drag returns false and snaps to a resting position, while a tap does not.
            if (event.getAction() == MotionEvent.ACTION_UP && !res) {
                mOnGestureListener.onActionUp();
            }
            // Always consumes the event so the handle keeps getting the rest of the gesture.
            // Clicks are restored through onSingleTapUp.
            return true;
        });
    }

    //移动到特定位置
    private void animateToPosition(@State int state, int srcTopMargin, int dstTopMargin) {
        if (mOnWillAutoScrollListener != null) {
            mOnWillAutoScrollListener.onBeforeScroll(this, state);
        }
        // The same params object is changed on every frame and reapplied, which triggers a new
        // layout each time.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mHandleView.getLayoutParams();
        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofInt(srcTopMargin, dstTopMargin);
        // With a tension of 1, the margin briefly passes the target and then settles on it over
        // the 400 ms duration.
        valueAnimator.setInterpolator(new OvershootInterpolator(1f));
        valueAnimator.addUpdateListener(animation -> {
            lp.topMargin = (int) animation.getAnimatedValue();
            mHandleView.setLayoutParams(lp);
            if (mOnScrollingListener != null) {
                mOnScrollingListener.onScroll(this, lp.topMargin);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHandleViewTopMarginPx = dstTopMargin;
                if (mOnDidScrollListener != null) {
                    mOnDidScrollListener.onDidScroll(GTDrawerLayout.this, state, dstTopMargin);
                }
            }
        });
        valueAnimator.setDuration(400);
        valueAnimator.start();
    }

    protected OnGestureListener createOnGestureListener() {
        // Subclasses can override this to change the drag limits or snapping. true lets dragging
        // go past the remain heights up to the layout edges.
        return new OnGestureListener(true);
    }

    public void setOnDidScrollListener(OnDidScrollListener onDidScrollListener) {
        mOnDidScrollListener = onDidScrollListener;
    }

    public void setHandleViewHeightCallback(HandleViewHeightCallback handleViewHeightCallback) {
        mHandleViewHeightCallback = handleViewHeightCallback;
    }

    public void setOnWillAutoScrollListener(OnPreScrollListener onWillAutoScrollListener) {
        mOnWillAutoScrollListener = onWillAutoScrollListener;
    }

    public void setHandleViewTopMarginCalculator(HandleViewTopMarginCalculator handleViewTopMarginCalculator) {
        mHandleViewTopMarginCalculator = handleViewTopMarginCalculator;
    }

    public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
        mOnScrollingListener = onScrollingListener;
    }

    public void setState(@State int state) {
        // Only records the state. The handle does not move.
        mOnGestureListener.mState = state;
    }

    public @State int state() {
        return mOnGestureListener.mState;
    }

    public void setBottomRemainHeightPx(int bottomRemainHeightPx) {
        mBottomRemainHeightPx = bottomRemainHeightPx;
    }

    public int getBottomRemainHeightPx() {
        return mBottomRemainHeightPx;
    }

    public int getHandleViewTopMarginPx() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mHandleView.getLayoutParams();
        return lp.topMargin;
    }

    public View getHandleView() {
        return mHandleView;
    }

    public void setTopRemainHeightPx(int topRemainHeightPx) {
        mTopRemainHeightPx = topRemainHeightPx;
    }

    public int getTopRemainHeightPx() {
        return mTopRemainHeightPx;
    }

    /**
     * Holds the drag state: the handle top during a gesture, the clamp range taken on each down
     * event, and the current drawer state.
     */
    protected class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @State
        private int mState;
        private float mHandleViewTop;
        private int mMinimumY;
        private int mMaximumY;
        private boolean mCanMoveOut;

        public OnGestureListener(boolean canMoveOut) {
            mCanMoveOut = canMoveOut;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Taken on each down event so a drag starts from where the handle actually is.
            mHandleViewTop = mHandleView.getTop();
            if (mCanMoveOut) {
                mMinimumY = 0;
                mMaximumY = GTDrawerLayout.this.getHeight() - mHandleView.getHeight();
            } else {
                mMinimumY = getTopRemainHeightPx();
                // Without move-out, the range is limited by the top and bottom remain heights as
                // well as the layout edges.
                mMaximumY = GTDrawerLayout.this.getHeight() - mHandleView.getHeight() - getBottomRemainHeightPx();
            }
            // Returning false here is allowed because the touch listener consumes events on its
            // own.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // e1 is the down event. Its coordinates and e2's are relative to the handle, which has
            // already moved with the finger. So each difference works as a step since the last
            // layout and is added to the running top.
            int offset = (int) (e2.getY() - e1.getY());
            mHandleViewTop += offset;
            int value = (int) mHandleViewTop;
            if (value < mMinimumY) {
                value = mMinimumY;
            }
            if (value > mMaximumY) {
                value = mMaximumY;
            }
            // Storing the clamped value stops movement past a limit from building up, so dragging
            // back responds at once.
            mHandleViewTop = value;

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mHandleView.getLayoutParams();
            lp.topMargin = value;
            mHandleView.setLayoutParams(lp);

            if (mOnScrollingListener != null) {
                mOnScrollingListener.onScroll(GTDrawerLayout.this, value);
            }

            // The superclass returns false, so the handled flag on ACTION_UP depends only on taps
            // and flings.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Needed because the touch listener consumes all events, so the handle's click
            // listeners would not fire otherwise.
            mHandleView.performClick();
            return true;
        }

        public void onActionUp() {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mHandleView.getLayoutParams();
            int dstTopMargin = destHandleViewTopMargin(lp.topMargin);
            // Animates with the recorded state. Any state change has to come from the calculator
            // or the listeners.
            animateToPosition(mState, lp.topMargin, dstTopMargin);
        }

        private int destHandleViewTopMargin(int currentTopMargin) {
            if (mHandleViewTopMarginCalculator == null) {
                // Installs the default calculator lazily and keeps it in the field. A later
                // setHandleViewTopMarginCalculator call replaces it.
                mHandleViewTopMarginCalculator = new TopHalfBottomCalculator();
            }
            int dstMargin = mHandleViewTopMarginCalculator.calculateTopMargin(currentTopMargin, GTDrawerLayout.this);
            return dstMargin;
        }
    }
}
