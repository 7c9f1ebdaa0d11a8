/*
 * Reads the value by running initializer on the owner each time. When createEachTime is false, it
 * caches the first non-null result inside this delegate instead; null results are recomputed.
 */
package me.prinefen.field.ext

import kotlin.reflect.KProperty

class ValDelegate<Owner, T>(private val name: String, private val createEachTime: Boolean = true, private val initializer: Owner.() -> T) {
    private var value: T? = null
    operator fun getValue(thisRef: Owner, property: KProperty<*>): T = synchronized(this) {
        if (createEachTime) initializer.invoke(thisRef)
        else value ?: initializer.invoke(thisRef).apply { value = this }
    }
}
