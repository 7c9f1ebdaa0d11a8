/*
 * Small Context helpers: sending intents through LocalBroadcastManager, fetching the WindowManager
 * system service, and opening or editing private SharedPreferences by file name.
 */
package com.autonavi.floor.android.kotlin.extension

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v4.content.LocalBroadcastManager
import android.view.WindowManager

fun Context.sendLocalBroadcast(intent: Intent) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}

fun Context.sendLocalBroadcast(action: String) = sendLocalBroadcast(Intent(action))

val Context.wms: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * The block runs on a fresh editor, and apply() then commits the changes in memory at once and
 * writes them to disk asynchronously; because the function is inline, no lambda object is created.
 */
inline fun Context.editSp(name: String, action: SharedPreferences.Editor.() -> Unit) {
    val editor = getSharedPreferences(name, Context.MODE_PRIVATE).edit()
    editor.action()
    editor.apply()
}

fun Context.sp(name: String): SharedPreferences {
    val sp = getSharedPreferences(name, Context.MODE_PRIVATE)
    return sp
}
