package com.autonavi.floor.android.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Note that,
 * 1. No matter what the view's constructor is, the code will be call {@code #innerInit(AttributeSet)}.
 * and the method works only once, even the view be call constructors more than one time!
 * It does nothing in edit mode.
 * 2. Set the view layout by making the method {#layoutID} return a layout ID.
 * if it returns {@link #LAYOUT_ID_NONE}, nothing is inflated.
 * 3. Don't worry how to find subview, the method {#onFindSubViews} will be called automatically,
 * and all the find actions should be invoked in it.
 * 4. If you want to do something when the view initialed, you can write code in method {#onInitSelf}.
 * and init the subviews in method {#onInitSubViews}. Also, you can write code in {#innerInit} method.
 * but it's not recommended to do so.
 */

public abstract class GGCView extends ConstraintLayout {

    /**
     * layoutID() returning this value makes innerInit skip inflation, so the view starts with no
     * children.
     */
    public static final int LAYOUT_ID_NONE = 0;

    /**
     * Set on the first innerInit call that is not in edit mode, so the init sequence runs at most
     * once per instance.
     */
    private boolean mIsInitialed;
    @Deprecated
    public OnMeasuredCallback onMeasuredCallback;

    public interface OnMeasuredCallback {
        void onMeasured(GGCView ggcView);
    }

    public GGCView(Context context) {
        super(context);
        innerInit(null);
    }

    public GGCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerInit(attrs);
    }

    public GGCView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerInit(attrs);
    }

    /**
     * The cast truncates toward zero: 1.5dp at density 2.0 gives 3px, and 0.7dp at density 1.0
     * gives 0px.
     */
    public int dp2px(float dpValue) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /** {@link #dp2px(float)} */
    public int dip(float dpValue) {
        return dp2px(dpValue);
    }

    public int dip(int dpValue) {
        return dip((float) dpValue);
    }

    public ColorStateList createColorStateList(int normal, int disable, int press) {
        int[] colors = new int[] {press, normal, disable};
        // ColorStateList returns the color of the first state set the current state matches, so
        // this array order decides the result.
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{-android.R.attr.state_enabled};
        return new ColorStateList(states, colors);
    }

    public ColorStateList createColorStateList(int color) {
        int[] colors = new int[] {color};
        // An empty state set matches every state, so this one color always applies.
        int[][] states = new int[][]{{}};
        return new ColorStateList(states, colors);
    }

    /**
     * Uses scaledDensity rather than density, so the result also follows the user's font-size
     * setting.
     */
    public int sp2px(float spValue) {
        final float scale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale);
    }

    /**
     * This runs inside the superclass constructor, before any subclass field initializers. A
     * subclass field with an initializer would overwrite what these hooks set.
     */
    protected void innerInit(AttributeSet attrs) {
        // In edit mode everything is skipped, including inflation.
        if (this.isInEditMode()) return;
        if (mIsInitialed) return;
        mIsInitialed = true;
        if (layoutID() != LAYOUT_ID_NONE) {
            LayoutInflater.from(getContext()).inflate(layoutID(), this, true);
        }
        // Defaults are set first so onReadAttributeSet can use them as fallback values.
        onSetDefaultAttribute();
        if (attrs != null) {
            // onReadAttributeSet is called only with non-null attrs, so the one-argument
            // constructor never reaches it.
            onReadAttributeSet(attrs);
        }
        onInitSelf();
        // Subviews can be looked up only after the inflation above has added them.
        onFindSubViews();
        onInitSubViews();
    }

    @LayoutRes
    protected abstract int layoutID();

    protected void onSetDefaultAttribute() {
        // overwrite it if need.
    }

    protected abstract void onReadAttributeSet(@NonNull AttributeSet attrs);

    protected abstract void onInitSelf();

    protected abstract void onFindSubViews();

    protected abstract void onInitSubViews();

    public ViewGroup getParentViewGroup() {
        ViewParent parent = getParent();
        // Returns null when the view is detached or its parent is not a ViewGroup.
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) parent;
    }

    public void removeFromSuperView() {
        ViewGroup parent = getParentViewGroup();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewGroup.LayoutParams> T getLayoutParamsAs() {
        return (T) getLayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fires after every measure pass, which can run several times per layout.
        if (onMeasuredCallback != null) onMeasuredCallback.onMeasured(this);
    }

}
