/*
 * Keeps tagged measured listeners in a map and passes a measured view to each of them. Adds
 * without a tag get keys from a lazy counter, and removal works by tag or by listener instance.
 */
package me.prinefen.lib.widgets.interfaces

import android.support.annotation.MainThread
import android.view.View
import java.util.concurrent.atomic.AtomicInteger

class MeasuredListeners<VIEW> constructor() where VIEW: View, VIEW: IMeasuredSizeHolder{

    /** Listeners keyed by tag */
    private val listeners = HashMap<String, ListenerWrapper<VIEW>>()

    private val counter: AtomicInteger by lazy {
        return@lazy AtomicInteger()
    }

    @MainThread
    fun add(tag: String? = null, listener: (VIEW) -> Unit) {
        // With no tag the key is Default plus the next count, such as Default1 then Default2;
        // reusing a tag overwrites its listener.
        val s = tag ?: "Default".plus(counter.addAndGet(1))
        listeners[s] = ListenerWrapper(listener)
    }

    @MainThread
    fun add(tag: String? = null, listener: OnMeasuredListener) {
        val s = tag ?: "Default".plus(counter.addAndGet(1))
        listeners[s] = ListenerWrapper(listener)
    }


    @MainThread
    fun remove(tag: String) {
        listeners.remove(tag)
    }

    @MainThread
    fun remove(listener: VIEW.() -> Unit) {
        var s: String? = null
        // Removes just one entry, the last match visited, even if the same instance sits under
        // several tags.
        listeners.forEach { (key, l) ->
            if (l.isContain(listener))
                s = key
        }
        if (s != null) listeners.remove(s)
    }

    @MainThread
    fun remove(listener: OnMeasuredListener) {
        var s: String? = null
        listeners.forEach { (key, l) ->
            if (l.isContain(listener))
                s = key
        }
        if (s != null) listeners.remove(s)
    }

    @MainThread
    fun removeAll() {
        listeners.clear()
    }

    @MainThread
    fun notify(view: VIEW) = listeners.toList().forEach { (_, l) -> l.notify(view)}

}
