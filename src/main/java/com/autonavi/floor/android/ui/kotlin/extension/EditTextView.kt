package com.autonavi.floor.android.ui.kotlin.extension

import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import com.autonavi.floor.android.ui.Colors

/**
 * Displays a string indicating currently input character count to [view].
 * Runs [onValid] or [onInvalid] when the length of input characters becomes valid or invalid.
 *
 * @param view [TextView] for displaying character count.
 * @param max Maximum number of characters allowed; no limit if not positive.
 * @param onValid Lambda function invoked when the character count becomes valid again.
 * @param onInvalid Lambda function invoked when the character count exceeds [max].
 */
fun EditText.attachCharCountView(
    view: TextView,
    max: Int,
    onValid: (() -> Unit)? = null,
    onInvalid: (() -> Unit)? = null
) {
    addTextChangedListener(object : TextWatcher {
        val spanBuilder = SpannableStringBuilder()
        var isCharLengthValid = true
        override fun afterTextChanged(s: Editable?) {
            // Reads this EditText's current text rather than the callback argument, so a null
            // Editable still counts as 0.
            val length = text?.length ?: 0
            spanBuilder.clear()
            spanBuilder.clearSpans()
            val number = length.toString()
            // Length 12 with max 10 gives "12/10". A max of 0 or less shows "12" alone.
            val count = number + if (max > 0) "/$max" else ""
            spanBuilder.append(count)
            // Callbacks fire only when validity changes. The state starts valid, so edits within
            // the limit never call onValid.
            val color = if (1 <= max && length > max) {
                if (isCharLengthValid){
                    onInvalid?.invoke()
                }
                isCharLengthValid = false
                Color.RED
            }else {
                if (!isCharLengthValid){
                    onValid?.invoke()
                }
                isCharLengthValid = true
                Colors.blackNormalText
            }
            // Only the digits of the current length take the valid or invalid color.
            spanBuilder.setSpan(
                ForegroundColorSpan(color), 0, number.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // With no limit, this span is empty because the count has no "/max" part.
            spanBuilder.setSpan(
                ForegroundColorSpan(Colors.blackHintText), number.length, count.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.setText(spanBuilder)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    })
}
