/*
 * Wraps the AppCompat button so other code can watch each measure pass and set its measured size
 * directly. Construction runs onInit, which creates the listener set. onMeasure then lets the base
 * class measure first and notifies those listeners with this button.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

open class Button : AppCompatButton, IMeasuredSizeHolder, IMeasuredListenerOwner<Button> {

    /** setMeasuredSize delegates to setMeasuredDimension */
    override fun setMeasuredSize(width: Int, height: Int) {
        setMeasuredDimension(width, height)
    }

    /** constructor */
    constructor(context: Context?): super(context) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
            super(context, attrs, defStyleAttr) {if(isOnInitInvoked == null || isOnInitInvoked == false) onInit()}

    protected var isOnInitInvoked: Boolean? = null

    /**
     * An override must call super, or measuredListeners stays uninitialized and onMeasure throws.
     */
    protected open fun onInit() {
        measuredListeners = MeasuredListeners()

        isOnInitInvoked = true
    }

    /** MeasuredListener controller */
    lateinit private var measuredListeners: MeasuredListeners<Button>
    override fun getMeasuredListener(): MeasuredListeners<Button> = measuredListeners
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Notifying after super means listeners read the newly set dimensions.
        measuredListeners.notify(this@Button)
    }
}
