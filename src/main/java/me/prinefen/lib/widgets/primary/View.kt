/*
 * Extends the platform View so that each finished measure pass is reported to a MeasuredListeners
 * collection built once during construction. Every constructor runs onInit, which creates that
 * collection and sets the flag. onMeasure then lets the base class size the view and notifies the
 * listeners. setMeasuredSize lets other code replace the measured dimensions.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.util.AttributeSet

import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

open class View : android.view.View, IMeasuredSizeHolder, IMeasuredListenerOwner<View> {

    constructor(context: Context) : super(context) {
        if (isOnInitInvoked == null || isOnInitInvoked == false)
            onInit()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isOnInitInvoked == null || isOnInitInvoked == false)
            onInit()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (isOnInitInvoked == null || isOnInitInvoked == false)
            onInit()
    }

    protected var isOnInitInvoked : Boolean? = null
    private lateinit var measuredListeners:MeasuredListeners<View>
    /**
     * Subclasses that override this must call super.onInit(). Otherwise measuredListeners stays
     * unset, and the first onMeasure throws UninitializedPropertyAccessException.
     */
    protected open  fun onInit(){
        measuredListeners =MeasuredListeners()
        isOnInitInvoked =true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super.onMeasure, so listeners see the dimensions that were just measured.
        measuredListeners.notify(this)
    }

    override fun setMeasuredSize(width: Int, height: Int) {
        setMeasuredDimension(width,height)
    }

    override fun getMeasuredListener(): MeasuredListeners<View> {
        return measuredListeners
    }

}
