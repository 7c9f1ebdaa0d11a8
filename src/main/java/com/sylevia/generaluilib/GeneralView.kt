/*
 * Base LinearLayout that runs a fixed setup sequence once, from whichever constructor is used. The
 * sequence inflates the optional layout into itself, then calls the default-attribute,
 * read-attribute, self, find-subview and init-subview hooks in that order.
 */
package com.sylevia.generaluilib

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

abstract class GeneralView : LinearLayout {

    private var mIsInitialed: Boolean = false

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView(attributeSet)
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStytleArrr: Int
    ) : super(context, attributeSet, defStytleArrr) {
        initView(attributeSet)
    }

    private fun initView(attributeSet: AttributeSet?) {
        // Skipped in the layout editor preview. The flag stops a second run.
        if (isInEditMode || mIsInitialed) return
        mIsInitialed = true

        // Inflated with attachToRoot, so the children exist before onFindSubViews looks them up.
        layoutId()?.also {
            LayoutInflater.from(context).inflate(it, this, true)
        }

        // These hooks run inside the superclass constructor, before the subclass's property
        // initializers. Subclass fields are therefore not yet set while the hooks execute.
        onSetDefalutAttribute()
        onReadAttribute(attributeSet)

        onInitSelf()
        onFindSubViews()
        onInitSubViews()
    }

    protected abstract fun layoutId(): Int?

    abstract fun onSetDefalutAttribute()

    abstract fun onReadAttribute(attributeSet: AttributeSet?)

    abstract fun onInitSelf()

    abstract fun onFindSubViews()

    abstract fun onInitSubViews()
}
