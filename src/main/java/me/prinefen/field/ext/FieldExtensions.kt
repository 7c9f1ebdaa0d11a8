/*
 * Gives each object its own map of named values, created on first access and dropped once the
 * object is collected.
 */
package me.prinefen.field.ext

import java.util.HashMap
import java.util.WeakHashMap

internal val references = WeakHashMap<Any, HashMap<String, Any?>>()

internal fun <T : Any> getExtFields(target: T): HashMap<String, Any?> = references[target] ?: HashMap<String, Any?>().apply {
    references.put(target, this)
}
