/*
 * Gives the support ConstraintLayout a listener set that hears of every finished measure pass, and
 * exposes setMeasuredDimension through setMeasuredSize. Constructors trigger onInit to build the
 * listeners. onMeasure fires them once the base class has set the layout's size.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.util.AttributeSet
import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

open class ConstraintLayout : android.support.constraint.ConstraintLayout, IMeasuredSizeHolder, IMeasuredListenerOwner<ConstraintLayout> {

    /** setMeasuredSize delegates to setMeasuredDimension */
    override fun setMeasuredSize(width: Int, height: Int) {
        // setMeasuredDimension is protected, so this public method lets code outside the view
        // change the measured size; Android expects that call during a measure pass.
        setMeasuredDimension(width, height)
    }

    /** constructor */
    constructor(context: Context?): super(context) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
            super(context, attrs, defStyleAttr) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}

    protected var isOnInitInvoked: Boolean? = null

    /**
     * Creates the listener set once per construction and marks it done; an override that skips
     * this leaves the lateinit field unset.
     */
    protected open fun onInit() {
        measuredListeners = MeasuredListeners()

        isOnInitInvoked = true
    }

    /** MeasuredListener controller */
    private lateinit var measuredListeners: MeasuredListeners<ConstraintLayout>
    override fun getMeasuredListener(): MeasuredListeners<ConstraintLayout> = measuredListeners
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredListeners.notify(this@ConstraintLayout)
    }
}
