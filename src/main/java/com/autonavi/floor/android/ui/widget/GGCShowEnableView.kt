/*
 * Base for overlay views that attach themselves to a parent when shown and remove themselves when
 * dismissed. show adds the view at full size to a parent, to an activity's content view, or to a
 * fragment's activity. It also sets isShowing, which only dismiss clears. dismiss runs the
 * will-callback, detaches the view and then runs the did-callback. listenInBackEvent optionally
 * ties dismissal to the back key.
 */
package com.autonavi.floor.android.ui.widget

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

abstract class GGCShowEnableView : GGCView {
    open var onWillDismissCallback:((View) -> Unit)? = null;
    open var onDidDismissCallback:((View) -> Unit)? = null;
    protected open var isShowing:Boolean = false;

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    @Suppress("UNCHECKED_CAST")
    open fun <T> show(parent: ViewGroup?):T {
        // Repeated calls while the view is shown do nothing. So does a null parent, for example
        // when the activity is null or the fragment has no activity.
        if (isShowing) {
            Log.i("GGCShowEnableView", "正在显示中...");
            return this as T;
        }

        if (parent == null) {
            return this as T;
        }

        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        parent.addView(this);

        isShowing = true;
        // T is unchecked, so a wrong T fails with a ClassCastException at the call site, not here.
        return this as T;
    }

    @Suppress("UNCHECKED_CAST")
    open fun <T> show(activity: Activity?):T = show(activity?.findViewById<ViewGroup>(android.R.id.content));

    @Suppress("UNCHECKED_CAST")
    open fun <T> show(fragment: Fragment):T = show(fragment.activity);

    @Suppress("UNCHECKED_CAST")
    open fun <T> listenInBackEvent() :T{
        // 监听返回键
        isFocusableInTouchMode = true
        // The view must hold focus for its key listener to receive the back key.
        requestFocus()
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only key-up dismisses and is consumed. Key-down and other keys return false and
                // pass on to other handlers.
                if (event.action == KeyEvent.ACTION_UP) {
                    dismiss();
                    return@setOnKeyListener true;
                }
            }
            return@setOnKeyListener false
        }
        return this as T;
    }

    open fun dismiss() {
        // A view that is not attached to a ViewGroup has nothing to remove, so neither callback
        // runs.
        if (parent !is ViewGroup) {
            return;
        }

        if (onWillDismissCallback != null) {
            onWillDismissCallback!!(this);
        }

        val parent: ViewGroup;
        parent = this.parent as ViewGroup;

        parent.removeView(this);

        isShowing = false;

        if (onDidDismissCallback != null) {
            onDidDismissCallback!!(this);
        }
    }
}
