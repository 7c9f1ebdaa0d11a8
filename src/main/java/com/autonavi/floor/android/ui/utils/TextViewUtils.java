/*
 * Reads a TextView's text as a String and tests for emptiness, treating a null view or null text
 * as no text.
 */
package com.autonavi.floor.android.ui.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewUtils {
    @Nullable
    public static String safeGetText(@Nullable TextView tvText) {

        if (tvText == null) {
            return null;
        }

        final CharSequence text = tvText.getText();
        if (text == null) {
            return null;
        }

        // Copies the text into a String, so spans are dropped.
        return String.valueOf(text);
    }

    public static boolean isTextViewEmpty(@Nullable TextView tvText) {
        if (tvText == null) {
            return true;
        }

        // Null view, null text and "" all count as empty.
        return TextUtils.isEmpty(safeGetText(tvText));
    }
}
