/*
 * Returns true for a null receiver or a string of length zero.
 */
package com.autonavi.floor.android.kotlin.extension

fun String?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty()
}
