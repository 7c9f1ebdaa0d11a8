package me.prinefen.lib.widgets.interfaces

import android.view.View

interface IMeasuredListenerOwner<VIEW> where VIEW: View, VIEW: IMeasuredSizeHolder {
    fun getMeasuredListener(): MeasuredListeners<VIEW>

    /**
     * The interface listener is stored as it is, so removing the same instance finds it, and a null
     * tag gets a generated key.
     */
    fun addMeasuredListener(tag: String? = null, listener: OnMeasuredListener) {
        getMeasuredListener().add(tag, listener)
    }

    fun addMeasuredListener(tag: String? = null, listener: (VIEW) -> Unit) {
        getMeasuredListener().add(tag, listener)
    }

    /**
     * Removing a tag that is not registered does nothing.
     */
    fun removeMeasuredListener(tag: String) {
        getMeasuredListener().remove(tag)
    }

    fun removeMeasuredListener(listener: (VIEW) -> Unit) {
        getMeasuredListener().remove(listener)
    }

    fun removeMeasuredListener(listener: OnMeasuredListener) {
        getMeasuredListener().remove(listener)
    }
}
