/*
 * Extends AppCompatTextView so that each measure pass can be observed and its result replaced.
 * Every constructor runs onInit to create the MeasuredListeners collection. onMeasure notifies
 * that collection with this view once the text has been measured, and getMeasuredListener returns
 * it.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

@Suppress("LeakingThis")
open class TextView : AppCompatTextView, IMeasuredSizeHolder, IMeasuredListenerOwner<TextView> {

    private lateinit var measuredListeners: MeasuredListeners<TextView>

    /**
     * Set to true by onInit; its null initializer runs after the super constructor returns, so
     * every constructor body below finds it null.
     */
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

    protected open fun onInit() {
        measuredListeners = MeasuredListeners()
        isOnInitInvoked = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Placed after super.onMeasure so listeners read the dimensions just computed for the
        // text.
        measuredListeners.notify(this)
    }

    override fun setMeasuredSize(width: Int, height: Int) {
        setMeasuredDimension(width, height)
    }

    override fun getMeasuredListener(): MeasuredListeners<TextView> {
        return measuredListeners
    }

}
