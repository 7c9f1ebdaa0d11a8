package com.autonavi.floor.android.ui.kotlin.extension

import android.text.TextUtils
import android.view.View
import android.widget.TextView

/** Hides this [TextView] when its text is empty, shows it otherwise. */
fun TextView.updateVisibilityByText() {
    // GONE rather than INVISIBLE, so an empty or null text takes no layout space.
    visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
}

/** Updates the [TextView] by [text], then set [TextView.setVisibility] by [text] not empty(nor null). */
fun TextView.updateTextAndVisible(text: String?) {
    setText(text)
    isVisible = !text.isNullOrEmpty()
}
