package com.autonavi.floor.android.ui.kotlin.extension

/**
 * Returns whether this [String] is `null` or empty.
 *
 * Returns `false` If this is not `null` nor empty.
 */
fun String?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()
