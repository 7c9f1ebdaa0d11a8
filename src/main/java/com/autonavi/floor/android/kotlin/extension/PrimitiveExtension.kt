/*
 * Null-aware Boolean tests, plus a FloatArray filled with one value. For example, null.isTrue is
 * false and null.isNullOrTrue is true, while isFalse is true only for a non-null false.
 */
package com.autonavi.floor.android.kotlin.extension

val Boolean?.isTrue get() = this ?: false

val Boolean?.isNullOrTrue get() = isTrue || this == null

val Boolean?.isFalse get() = if (this == null) false else !this

val Boolean?.isNullOrFalse get() = isFalse || this == null

/**
 * 返回一个指定大小的数组，并用该单精度值填充。
 * @param size
 * @return [FloatArray]
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Float.toArrayWithSize(size: Int): FloatArray = FloatArray(size) { this }
