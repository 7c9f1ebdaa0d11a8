/*
 * Full-screen white overlay that asks the user to retry, built from R.layout.view_network_retry.
 * show attaches it over a parent or an activity's content frame, and dismiss detaches it.
 * mIsShowing keeps both calls idempotent. The setters return this so they can be chained after
 * show.
 */
package com.autonavi.floor.android.ui.widget.retry

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.annotation.NonNull
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.autonavi.floor.android.R
import com.autonavi.floor.android.ui.widget.GGCView
import com.autonavi.floor.android.ui.wrapper.GGCOnClickListener

open class NetworkRetryView(context: Context?) : GGCView(context) {

    /**
     * Set by show and cleared by dismiss. Both check it first, so a second show does not add the
     * view twice and a second dismiss does nothing.
     */
    private var mIsShowing = false

    override fun layoutID(): Int = R.layout.view_network_retry

    override fun onReadAttributeSet(attrs: AttributeSet) {
        // no-op
    }

    override fun onInitSelf() {
        // Raises the overlay in z-order above lower-elevation siblings in the same parent.
        elevation = dip(10F).toFloat()
        setBackgroundColor(Color.WHITE)

        // Swallow clicks so they don't reach the views underneath
        setOnClickListener { }
    }

    override fun onFindSubViews() {

    }

    override fun onInitSubViews() {
        // Rounded outline for the retry button: a 24dp corner radius and a 1dp stroke. It replaces
        // the button's existing background.
        val drawable = GradientDrawable().also {
            it.cornerRadius = dip(24F).toFloat()
            it.setStroke(dip(1F), Color.parseColor("#4287FF"))
        }
        retryButton.background = drawable
    }

    fun show(activity: Activity?): NetworkRetryView {
        if (activity == null) return this
        // Uses the activity's content frame as the parent. If that frame is not found, nothing is
        // shown.
        activity.findViewById<ViewGroup>(android.R.id.content)?.let { show(it) }
        return this
    }

    fun show(viewGroup: ViewGroup?): NetworkRetryView {
        if (viewGroup == null) return this
        if (mIsShowing) return this

        // Fills the whole parent, so the views underneath are covered.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        viewGroup.addView(this)
        mIsShowing = true
        return this
    }

    fun dismiss() {
        if (!mIsShowing) return
        // The flag is cleared even when there is no parent to remove from.
        parentViewGroup?.removeView(this)
        mIsShowing = false
    }

    fun performReTryButtonClick() {
        retryButton.performClick()
    }

    fun isShowing() = mIsShowing

    fun setHint(text: String?): NetworkRetryView {
        findViewById<TextView>(R.id.mHintTextView).text = text
        return this
    }

    fun setButtonTitle(title: String?): NetworkRetryView {
        retryButton.text = title
        return this
    }

    /**
     * Null clears the listener. A GGCOnClickListener is set as-is so it is not wrapped twice. Any
     * other listener is wrapped in one.
     */
    fun setOnButtonClickListener(listener: View.OnClickListener?): NetworkRetryView {
        when {
            listener == null -> {
                retryButton.setOnClickListener(null)
            }
            listener is GGCOnClickListener -> {
                retryButton.setOnClickListener(listener)
            }
            else -> {
                retryButton
                    .setOnClickListener(GGCOnClickListener(listener))
            }
        }
        return this
    }

    /**
     * Looked up with findViewById on each access rather than cached. Subclasses may override it to
     * point at another button.
     */
    @get:NonNull
    open val retryButton: Button
        get() = findViewById(R.id.mRetryButton)
}
