/*
 * Turns a station name into a rounded blue label bitmap for a map marker. The constructor fixes
 * the text style, padding and background. getBitmapFromView measures, lays out and draws the
 * unattached view into a bitmap sized to its current text.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 站名标签: a label drawn off screen into a bitmap for a map marker (one view is reused, a fresh
 * bitmap taken after each setText).
 */
public class MarkerView extends TextView {

    public MarkerView(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Padding is 4 dp on every side and the corner radius is twice that, so at density 2 the
        // label has 8 px padding and 16 px corners.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#3385FF"));
        background.setCornerRadius(2 * padding);
        setBackground(background);
        // a TextView laid out once reads its layout params on the next setText, parent or not
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Bitmap getBitmapFromView() {
        // UNSPECIFIED lets the label take its natural size for the current text and padding.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        // Bitmap.createBitmap rejects a zero width or height, so the size never drops below one
        // pixel.
        int width = Math.max(1, getMeasuredWidth());
        int height = Math.max(1, getMeasuredHeight());
        layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
