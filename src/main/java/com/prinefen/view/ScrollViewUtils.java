/*
 * Declares one static method taking a view and an index; its body is empty.
 */
package com.prinefen.view;

import android.view.View;

public class ScrollViewUtils {
    public static void insertViewAtIndex(View child, int index) {
    }
}
