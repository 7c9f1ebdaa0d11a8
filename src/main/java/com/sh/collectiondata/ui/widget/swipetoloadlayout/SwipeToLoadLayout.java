/*
 * Vertical drags are intercepted once they pass the touch slop toward an edge the target cannot
 * scroll past. The target then moves with half the finger's travel, and a header or footer text
 * shows the pull. Lifting the finger beyond triggerOffset calls setRefreshing(true) or
 * setLoadingMore(true), which leave the idle state and call the listener. state, pulling, downY
 * and offset are shared by the two touch methods, and no drag is taken while state is not idle.
 */
package com.sh.collectiondata.ui.widget.swipetoloadlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sh.paipai.R;

/**
 * Pull-to-refresh and pull-to-load-more around one scrolling child (id swipe_target): pulled down
 * while the child is at its top it refreshes, pulled up while it is at its end it loads more.
 * setRefreshing(true) / setLoadingMore(true) start the same by code; the owner ends them with
 * setRefreshing(false) / setLoadingMore(false) once its data has arrived.
 */
public class SwipeToLoadLayout extends FrameLayout {
    /**
     * Only one operation runs at a time: setRefreshing and setLoadingMore start only from
     * STATE_IDLE and each ends only its own state.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING_MORE = 2;

    private View target;
    private TextView header;
    private TextView footer;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private int state = STATE_IDLE;

    private final int touchSlop;
    /**
     * Pull distance in pixels (64dp) that arms the trigger; it also sets the padding of the status
     * views.
     */
    private final int triggerOffset;
    /**
     * Y of the ACTION_DOWN that began the current gesture, the origin of dy in both touch methods.
     */
    private float downY;
    /** 1 while pulling down (refresh), -1 while pulling up (load more), 0 otherwise. */
    private int pulling;
    /**
     * Current translation of the target, clamped to the pull direction; it is read on release to
     * decide the trigger.
     */
    private float offset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        header = statusView(context);
        footer = statusView(context);
    }

    private TextView statusView(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.parseColor("#666666"));
        // Padding is a quarter of triggerOffset, e.g. 32px above and below at density 2.
        v.setPadding(0, triggerOffset / 4, 0, triggerOffset / 4);
        v.setVisibility(GONE);
        return v;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The target is found before header and footer are added, so the first-child fallback can
        // never pick either of them.
        target = findViewById(R.id.swipe_target);
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * true starts a refresh (when enabled and nothing else runs) and calls the refresh listener;
     * false ends a running one.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // A request while disabled, or while another operation runs, is dropped without
            // calling the listener.
            if (!refreshEnabled || state != STATE_IDLE) {
                return;
            }
            state = STATE_REFRESHING;
            header.setText("正在刷新...");
            // The header is shown before the listener runs, so a listener that ends the refresh at
            // once leaves it hidden.
            header.setVisibility(VISIBLE);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else if (state == STATE_REFRESHING) {
            // Only a running refresh is ended; setRefreshing(false) while idle or loading more
            // does nothing.
            state = STATE_IDLE;
            header.setVisibility(GONE);
        }
    }

    /**
     * true starts loading more (when enabled and nothing else runs) and calls the load-more
     * listener; false ends it.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!loadMoreEnabled || state != STATE_IDLE) {
                return;
            }
            state = STATE_LOADING_MORE;
            footer.setText("正在加载...");
            footer.setVisibility(VISIBLE);
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        } else if (state == STATE_LOADING_MORE) {
            state = STATE_IDLE;
            footer.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no target, or with an operation already running, children get every event and no
        // pull can start.
        if (target == null || state != STATE_IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture resets the pull, so a pull decision never carries over from a
                // previous touch.
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) false means the target is at its top. E.g. with a slop
                // of 16, a move to downY+20 on a list at its top sets pulling to 1.
                if (dy > touchSlop && refreshEnabled && !target.canScrollVertically(-1)) {
                    pulling = 1;
                } else if (dy < -touchSlop && loadMoreEnabled && !target.canScrollVertically(1)) {
                    // Mirror case: a move upward past the slop while the target cannot scroll
                    // further down.
                    pulling = -1;
                }
                break;
            default:
                break;
        }
        // Once pulling is set this returns true, so the rest of the gesture goes to onTouchEvent
        // instead of the target.
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulling == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The target moves half the finger's travel and never against the pull direction.
                // E.g. at density 2 triggerOffset is 128px, so the finger must travel 256px before
                // the release text appears.
                float dy = (ev.getY() - downY) / 2;
                offset = pulling > 0 ? Math.max(0, dy) : Math.min(0, dy);
                target.setTranslationY(offset);
                boolean enough = Math.abs(offset) >= triggerOffset;
                TextView status = pulling > 0 ? header : footer;
                status.setText(pulling > 0 ? (enough ? "释放立即刷新" : "下拉刷新")
                        : (enough ? "释放加载更多" : "上拉加载更多"));
                status.setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never triggers; only lifting the finger with the offset at or past
                // triggerOffset does.
                boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(offset) >= triggerOffset;
                // The direction is saved before pulling is cleared, and the views are reset first,
                // so the header or footer that setRefreshing or setLoadingMore shows stays
                // visible.
                int direction = pulling;
                target.setTranslationY(0);
                header.setVisibility(GONE);
                footer.setVisibility(GONE);
                pulling = 0;
                offset = 0;
                if (trigger && direction > 0) {
                    setRefreshing(true);
                } else if (trigger) {
                    setLoadingMore(true);
                }
                return true;
            default:
                return true;
        }
    }
}
