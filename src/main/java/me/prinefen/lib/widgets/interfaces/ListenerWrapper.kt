/*
 * Wraps either a lambda or an OnMeasuredListener so both kinds share one dispatch and lookup path,
 * with the type code choosing which slot gets called.
 */
@file:JvmName("MeasuredListenersKt")

package me.prinefen.lib.widgets.interfaces

import android.view.View

private const val TYPE_FUNCTIONAL = 0
private const val TYPE_INTERFACE = 1

internal class ListenerWrapper<VIEW> where VIEW: View, VIEW: IMeasuredSizeHolder {

    @Type
    val type: Int     // Interface or function

    var functional: (VIEW.() -> Unit)? = null
    var interfaceImpl: OnMeasuredListener? = null

    constructor(function: VIEW.() -> Unit) {
        this.type = TYPE_FUNCTIONAL
        functional = function
    }

    constructor(impl: OnMeasuredListener) {
        this.type = TYPE_INTERFACE
        interfaceImpl = impl
    }

    /**
     * Only the slot that matches type is invoked, and a null slot does nothing.
     */
    fun notify(view: VIEW) {
        if (type == TYPE_FUNCTIONAL) {
            functional?.invoke(view)
        } else {
            interfaceImpl?.onMeasured(view)
        }
    }

    /**
     * Compares with equals, so a lambda matches only when the same instance is passed back.
     */
    fun isContain(func: VIEW.() -> Unit): Boolean {
        return func == functional
    }

    fun isContain(impl: OnMeasuredListener): Boolean {
        return impl == interfaceImpl
    }

}
