/*
 * Extends the platform LinearLayout so other code can observe each measure pass and replace the
 * measured size. Every constructor ends by calling onInit, which creates the MeasuredListeners
 * collection, and onMeasure then hands this view to that collection after the platform has
 * measured it.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.util.AttributeSet

import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

@Suppress("LeakingThis")
open class LinearLayout : android.widget.LinearLayout, IMeasuredSizeHolder, IMeasuredListenerOwner<LinearLayout> {

    private lateinit var measuredListeners: MeasuredListeners<LinearLayout>

    protected var isOnInitInvoked: Boolean? = null

    constructor(context: Context) : super(context) {
        // Property initializers run after the super constructor returns, so the flag holds null
        // here and onInit runs once per construction.
        if (isOnInitInvoked == null || isOnInitInvoked == false) {
            onInit()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isOnInitInvoked == null || isOnInitInvoked == false) {
            onInit()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (isOnInitInvoked == null || isOnInitInvoked == false) {
            onInit()
        }
    }

    protected open fun onInit() {
        measuredListeners = MeasuredListeners()
        isOnInitInvoked = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Called after super.onMeasure so listeners see this pass's measured size, and a
        // setMeasuredSize call from a listener replaces it.
        measuredListeners.notify(this)
    }

    override fun setMeasuredSize(width: Int, height: Int) {
        setMeasuredDimension(width, height)
    }

    override fun getMeasuredListener(): MeasuredListeners<LinearLayout> {
        return measuredListeners
    }
}
