/*
 * Lets a Kotlin lambda be passed to LiveData.observe by wrapping it in an Observer.
 */
package com.autonavi.floor.android.kotlin.extension

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

inline fun <T> LiveData<T>.observe(owner: LifecycleOwner, crossinline observer: (T?) -> Unit) {
    observe(owner, Observer { observer(it) })
}
