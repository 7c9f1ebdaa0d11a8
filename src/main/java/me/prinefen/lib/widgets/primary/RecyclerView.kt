/*
 * Extends the support-library RecyclerView so that measure passes can be observed and their result
 * replaced. Each constructor calls onInit, which creates the listener collection, and onMeasure
 * hands this view to it once the parent class has finished measuring.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.util.AttributeSet

import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

@Suppress("LeakingThis")
open class RecyclerView : android.support.v7.widget.RecyclerView, IMeasuredSizeHolder, IMeasuredListenerOwner<RecyclerView> {

    /**
     * Left unset until onInit runs; any earlier access, such as a measure pass before onInit,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var measuredListeners: MeasuredListeners<RecyclerView>

    protected var isOnInitInvoked: Boolean? = null

    constructor(context: Context) : super(context) {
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
        measuredListeners.notify(this)
    }

    override fun setMeasuredSize(width: Int, height: Int) {
        // Exposes the protected setMeasuredDimension through IMeasuredSizeHolder; the size it sets
        // lasts until the next measure pass, where super.onMeasure computes a new one.
        setMeasuredDimension(width, height)
    }

    override fun getMeasuredListener(): MeasuredListeners<RecyclerView> {
        return measuredListeners
    }
}
