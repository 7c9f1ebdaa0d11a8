/*
 * Extends the platform ScrollView with measure listeners. onInit, run from every constructor,
 * creates the MeasuredListeners collection, and onMeasure notifies it with this view after the
 * parent class has measured. The getter returns that same collection, so callers work with the one
 * that onMeasure notifies.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.util.AttributeSet

import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

/**
 * onInit is open and called from the constructors, so an override runs before the subclass's own
 * property initializers; the annotation silences that warning.
 */
@Suppress("LeakingThis")
open class ScrollView : android.widget.ScrollView, IMeasuredSizeHolder, IMeasuredListenerOwner<ScrollView> {

    private lateinit var measuredListeners: MeasuredListeners<ScrollView>

    protected var isOnInitInvoked: Boolean? = null

    constructor(context: Context?) : super(context) {
        if (isOnInitInvoked == null || isOnInitInvoked == false) {
            onInit()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        if (isOnInitInvoked == null || isOnInitInvoked == false) {
            onInit()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (isOnInitInvoked == null || isOnInitInvoked == false) {
            onInit()
        }
    }

    /**
     * An override that skips super leaves measuredListeners unset, so the next onMeasure throws.
     */
    protected open fun onInit() {
        measuredListeners = MeasuredListeners()
        isOnInitInvoked = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredListeners.notify(this)
    }

    override fun setMeasuredSize(width: Int, height: Int) {
        setMeasuredDimension(width, height)
    }

    override fun getMeasuredListener(): MeasuredListeners<ScrollView> {
        return measuredListeners
    }

}
