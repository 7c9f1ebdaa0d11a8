/*
 * Extends the platform FrameLayout so callers can subscribe to its measure results and overwrite
 * its measured size. onInit, run from every constructor, builds the listener set. onMeasure
 * measures the children through the base class and then notifies the listener set with this
 * layout.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.util.AttributeSet
import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

open class FrameLayout : android.widget.FrameLayout, IMeasuredSizeHolder, IMeasuredListenerOwner<FrameLayout> {

    /** setMeasuredSize delegates to setMeasuredDimension */
    override fun setMeasuredSize(width: Int, height: Int) {
        setMeasuredDimension(width, height)
    }

    /** constructor */
    constructor(context: Context): super(context) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
            super(context, attrs, defStyleAttr) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}

    protected var isOnInitInvoked: Boolean? = null
    protected open fun onInit() {
        measuredListeners = MeasuredListeners()

        isOnInitInvoked = true
    }

    /** MeasuredListener controller */
    lateinit private var measuredListeners: MeasuredListeners<FrameLayout>
    /**
     * Reading this before onInit has run throws, because the backing field is lateinit.
     */
    override fun getMeasuredListener(): MeasuredListeners<FrameLayout> = measuredListeners
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs only after super.onMeasure, so listeners see the layout's final measured width and
        // height.
        measuredListeners.notify(this@FrameLayout)
    }
}
