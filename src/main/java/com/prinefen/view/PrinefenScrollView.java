/*
 * A NestedScrollView that keeps a reference to the vertical LinearLayout placed inside it by
 * ScrollViewCreator.createScrollView, so rows are added through getContainer.
 */
package com.prinefen.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PrinefenScrollView extends NestedScrollView {
    private LinearLayout mContainer;

    public PrinefenScrollView(Context context) {
        super(context);
    }

    public PrinefenScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PrinefenScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContainer(LinearLayout mContainer) {
        this.mContainer = mContainer;
    }

    /**
     * Null unless setContainer has been called, as with an instance built directly by a
     * constructor.
     */
    public LinearLayout getContainer() {
        return mContainer;
    }
}
