/*
 * A LinearLayout subclass whose constructors pass straight to the parent; it adds no children,
 * fields or behavior of its own.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StationTakePhotoItem extends LinearLayout {
    public StationTakePhotoItem(Context context) {
        super(context);
    }

    public StationTakePhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StationTakePhotoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {

    }

}
