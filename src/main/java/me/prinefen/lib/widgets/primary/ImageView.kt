/*
 * Extends the AppCompat image view with measure listeners and a hook that can swap any drawable
 * before it is shown. As in the sibling widgets, constructors call onInit to build the listener
 * set, and onMeasure notifies it after the base measurement. setImageDrawable separately routes
 * each incoming drawable through onWillSetDrawableCallback when one is set.
 */
package me.prinefen.lib.widgets.primary

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder
import me.prinefen.lib.widgets.interfaces.MeasuredListeners

open class ImageView: AppCompatImageView, IMeasuredSizeHolder, IMeasuredListenerOwner<ImageView> {
    /**
     * Optional transform applied in setImageDrawable; its return value, including null, is what
     * the view actually displays.
     */
    var onWillSetDrawableCallback: ((Drawable?) -> Drawable?)? = null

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
    protected open fun onInit() {
        measuredListeners = MeasuredListeners()

        isOnInitInvoked = true
    }

    /** MeasuredListener controller */
    lateinit private var measuredListeners: MeasuredListeners<ImageView>
    override fun getMeasuredListener(): MeasuredListeners<ImageView> = measuredListeners
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredListeners.notify(this@ImageView)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        // Copying the property to a local keeps the null check and the call on the same value even
        // if the field changes in between.
        val onWillSetDrawableCallback = onWillSetDrawableCallback
        if(onWillSetDrawableCallback == null)
            super.setImageDrawable(drawable)
        else
            super.setImageDrawable(
                    onWillSetDrawableCallback?.invoke(drawable)
            )
    }
}
