/*
 * Typed lookups on a loosely typed map that return null instead of throwing. A missing key, a null
 * value, a string that cannot be parsed or an unsupported type all give null.
 */
package com.autonavi.floor.android.kotlin.extension

import android.util.Log

/**
 * Any non-null value is turned into a string through toString; an exception from toString is
 * printed and null is returned.
 */
fun Map<Any?, Any?>.stringOf(key: Any?): String? =
    try {
        get(key)?.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

fun Map<Any?, Any?>.intOf(key: Any?): Int? = get(key)?.let {
    when (it) {
        is Int -> it
        is CharSequence -> try {
            it.toString().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        is Number -> it.toInt()
        else -> {
            Log.e("格式转换异常",
                "Map中包含 key = $key 的元素，但不支持将该类型转为 Int 类型。目前支持将 Int、CharSequence、Number 转为 Int。")
            null
        }
    }
}

fun Map<Any?, Any?>.longOf(key: Any?): Long? = get(key)?.let {
    when (it) {
        is Long -> it
        is CharSequence -> try {
            it.toString().toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        is Number -> it.toLong()
        else -> {
            Log.e("格式转换异常",
                "Map中包含 key = $key 的元素，但不支持将该类型转为 Long 类型。目前支持将 Long、CharSequence、Number 转为 Long。")
            null
        }
    }
}

fun Map<Any?, Any?>.doubleOf(key: Any?): Double? = get(key)?.let {
    when (it) {
        is Double -> it
        is CharSequence -> try {
            it.toString().toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        is Number -> it.toDouble()
        else -> {
            Log.e("格式转换异常",
                "Map中包含 key = $key 的元素，但不支持将该类型转为 Double 类型。目前支持将 Double、CharSequence、Number 转为 Double。")
            null
        }
    }
}
