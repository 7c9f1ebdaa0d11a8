/*
 * Kotlin subclass of the base GGCView that keeps its three constructors and lets callers pass a
 * plain lambda as the measured callback, instead of an OnMeasuredCallback object.
 */
package com.autonavi.floor.android.ui.widget.kotlin

import android.content.Context
import android.util.AttributeSet
import android.view.View

abstract class GGCView : com.autonavi.floor.android.ui.widget.GGCView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Wraps the lambda in an OnMeasuredCallback. Passing null still installs a wrapper, which then
     * does nothing. The lambda receives this view rather than the callback's view argument.
     */
    fun setOnMeasuredCallback(block: ((View) -> Unit)?) {
        onMeasuredCallback = object : com.autonavi.floor.android.ui.widget.GGCView.OnMeasuredCallback {
            override fun onMeasured(view: com.autonavi.floor.android.ui.widget.GGCView) {
                block?.invoke(this@GGCView)
            }
        }
    }

    companion object

}
