/*
 * Caps a view's measured height or width through a tagged measured listener that shrinks any
 * larger value down to the limit.
 */
package me.prinefen.lib.widgets.extensions

import android.view.View
import me.prinefen.lib.widgets.interfaces.IMeasuredListenerOwner
import me.prinefen.lib.widgets.interfaces.IMeasuredSizeHolder

fun <T> T.setMaxHeight(max: Int) where T: View, T: IMeasuredSizeHolder, T: IMeasuredListenerOwner<T> {
    // The fixed tag makes a later call replace the earlier cap rather than add a second one, so
    // 300 then 200 leaves only 200.
    addMeasuredListener("setMaxHeight") { if (it.measuredHeight > max) setMeasuredHeight(max) }
}

fun <T> T.setMaxWidth(max: Int) where T: View, T: IMeasuredSizeHolder, T: IMeasuredListenerOwner<T> {
    addMeasuredListener("setMaxWidth") { if (it.measuredWidth > max) setMeasuredWidth(max) }
}
