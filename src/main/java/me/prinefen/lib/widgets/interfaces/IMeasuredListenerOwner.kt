package me.prinefen.lib.widgets.interfaces

import android.view.View

interface IMeasuredListenerOwner<VIEW> where VIEW: View, VIEW: IMeasuredSizeHolder {
    val measuredListener: MeasuredListeners<VIEW>

    /**
     * The interface listener is stored wrapped in a lambda, and a null tag gets a generated key.
     */
    fun addMeasuredListener(tag: String? = null, listener: OnMeasuredListener) {
        measuredListener.add(tag) { listener.onMeasured(it) }
    }

    fun addMeasuredListener(tag: String? = null, listener: (VIEW) -> Unit) {
        measuredListener.add(tag, listener)
    }

    /**
     * Removing a tag that is not registered does nothing.
     */
    fun removeMeasuredListener(tag: String) {
        measuredListener.remove(tag)
    }

    fun removeMeasuredListener(listener: (VIEW) -> Unit) {
        measuredListener.remove(listener)
    }

    fun removeMeasuredListener(listener: OnMeasuredListener) {
        measuredListener.remove(listener)
    }
}
