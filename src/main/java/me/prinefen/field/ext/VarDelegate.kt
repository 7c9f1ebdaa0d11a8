/*
 * Keeps the property value in the receiver's named field map under name, locking the shared map on
 * each access. An unset property reads as null cast to T.
 */
package me.prinefen.field.ext

import kotlin.reflect.KProperty

class VarDelegate(private val name: String) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> getValue(thisRef: Any, property: KProperty<*>): T = synchronized(references) { getExtFields(thisRef)[name] } as T
    operator fun <T> setValue(thisRef: Any, property: KProperty<*>, value: T) = synchronized(references) { getExtFields(thisRef)[name] = value }
}
