/*
 * Turns a station dot into a bitmap for a map marker; the view is never attached, so
 * getBitmapFromView measures and lays it out itself at size pixels square and then draws it into a
 * new bitmap.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 站点圆点: a white dot with a blue ring, drawn into a bitmap for a map marker.
 */
public class MarkerCircle extends View {
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkerCircle(Context context) {
        super(context);
        // This is 12 dp in whole pixels: at density 2 it is 24 px, which gives an outer radius of
        // 12 and a white centre of 7.2, leaving a 4.8 px ring.
        size = (int) (12 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = size / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#3385FF"));
        // The white disc is painted over the blue one, and that is what leaves the ring.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius * 0.6f, paint);
    }

    public Bitmap getBitmapFromView() {
        measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
