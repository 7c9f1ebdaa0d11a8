/*
 * Draws the map's scale bar: a horizontal line across the middle with a vertical tick at each end.
 * GJMapView sets the bar's length by changing this view's width.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GJZoomView extends View {
    public GJZoomView(Context context) {
        super(context);
    }

    public GJZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GJZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        // The bar is 5 px thick at half height; the 10 px end ticks run from the top down to it,
        // so the bar spans the full width.
        canvas.drawLine(0, this.getHeight() / 2, this.getWidth(), this.getHeight() / 2, paint);
        paint.setStrokeWidth(10f);
        canvas.drawLine(0, 0, 0, this.getHeight() / 2, paint);
        paint.setStrokeWidth(10f);
        canvas.drawLine(this.getWidth(), 0, this.getWidth(), this.getHeight() / 2, paint);
    }
}
