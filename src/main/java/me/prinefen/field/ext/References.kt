/*
 * Caches one getter closure per receiver, wrapping a weak or soft reference. The first kind
 * requested is kept, so a later getSoft on the same receiver returns the earlier weak getter. The
 * getter yields null once the reference is cleared.
 */
package me.prinefen.field.ext

import java.lang.ref.Reference
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.WeakHashMap

private val referenceGetters = WeakHashMap<Any?, Any>()

fun <T> getWeak(receiver: T) = getOrCreate(receiver) { WeakReference(receiver) }

fun <T> getSoft(receiver: T) = getOrCreate(receiver) { SoftReference(receiver) }

private fun <T> getOrCreate(who: T, creator: () -> Reference<T>): () -> T {
    @Suppress("UNCHECKED_CAST")
    val old = referenceGetters[who] as? () -> T
    if (old != null) return old

    val ref = creator()
    val new: () -> T = { ref.get() as T }
    referenceGetters.put(who, new)
    return new
}
