package com.autonavi.floor.android.ui.kotlin.extension

/**
 * Returns whether this [Boolean] is `true` or not.
 *
 * Returns `false` if `this` is `null`.
 */
fun Boolean?.isTrue(): Boolean = this ?: false

/**
 * Returns whether this [Boolean] is `true` or `null`.
 */
fun Boolean?.isNullOrTrue(): Boolean = isTrue() || this == null

/**
 * Returns whether this [Boolean] is `false` or not.
 *
 * Returns `false` if `this` is `null`.
 */
fun Boolean?.isFalse(): Boolean = this?.not() ?: false

/**
 * Returns whether this [Boolean] is `null` or `false`.
 */
fun Boolean?.isNullOrFalse(): Boolean = isFalse() || this == null
