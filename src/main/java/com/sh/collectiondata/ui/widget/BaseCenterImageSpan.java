/*
 * An ImageSpan that sizes its line from the drawable's height and draws the image vertically
 * centred between the line's top and bottom instead of resting on the baseline. getSize rewrites
 * the font metrics so the line is tall enough for the image, and draw translates the canvas to the
 * centred offset before drawing.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class BaseCenterImageSpan extends ImageSpan {

	public BaseCenterImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;

			// Splits the drawable height around the baseline, shifted down by a quarter of the
			// font height. For a drawable 40px tall and a font 20px tall, top is 15 and bottom is
			// 25, so ascent becomes -25 and descent 15, a 40px line.
			int top = drHeight / 2 - fontHeight / 4;
			int bottom = drHeight / 2 + fontHeight / 4;

			fm.ascent = -bottom;
			fm.top = -bottom;
			fm.bottom = top;
			fm.descent = top;
		}
		// The width comes from the bounds' right edge, so it equals the image width only when the
		// bounds start at x=0.
		return rect.right;
	}

	/**
	 * top、bottom 为本行的上下边界，y 为文字基线；图片在本行内垂直居中
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		int transY = 0;
		// For a line from 100 to 160 and a drawable bottom of 40: (60-40)/2+100 = 110, which
		// leaves 10px above and below.
		transY = ((bottom - top) - d.getBounds().bottom) / 2 + top;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}

}
