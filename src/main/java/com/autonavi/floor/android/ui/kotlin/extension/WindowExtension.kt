/*
 * The decor view is the fallback when nothing has focus, so a window token is always available; if
 * the input method service is missing, the call does nothing.
 */
package com.autonavi.floor.android.ui.kotlin.extension

import android.content.Context
import android.view.Window
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of the view that has focus in this window, or of the decor view.
 */
fun Window.hideKeyboard() {
    val view = currentFocus ?: decorView
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}
