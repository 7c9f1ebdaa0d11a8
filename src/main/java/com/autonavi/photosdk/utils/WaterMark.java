/*
 * Watermarks a photo with the same tilted text drawn twice on an ARGB_8888 copy. getTextBitmap
 * sizes and rotates the text to fit the diagonal of half the photo. watermarkBitmap centres one
 * copy in each half: top and bottom for portrait, left and right otherwise. The source bitmap is
 * recycled, so callers must not reuse it.
 */
package com.autonavi.photosdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class WaterMark {

  private WaterMark() {

  }

  @SuppressWarnings("deprecation")
  public static Bitmap watermarkBitmap(Bitmap src, String watermark, Paint textPaint) {

    // Without a paint, bold white text at alpha 80 of 255 is used.
    if (null == textPaint) {
      textPaint = new Paint();
      textPaint.setColor(Color.WHITE);
      textPaint.setAlpha(80);
      textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    int w = src.getWidth();
    int h = src.getHeight();

    Bitmap textArea = getTextBitmap(watermark, src, textPaint);

    Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(newb);

    canvas.drawBitmap(src, 0, 0, null);

    if (w < h) {

      // Centred across the width and within the top half; the second copy adds h/2 so it sits in
      // the bottom half.
      canvas.drawBitmap(textArea, (w - textArea.getWidth()) / 2, (h / 2 - textArea.getHeight()) / 2,
          textPaint);
      canvas.drawBitmap(textArea, (w - textArea.getWidth()) / 2,
          h / 2 + (h / 2 - textArea.getHeight()) / 2, textPaint);
    } else {

      canvas.drawBitmap(textArea, (w / 2 - textArea.getWidth()) / 2, (h - textArea.getHeight()) / 2,
          textPaint);
      canvas.drawBitmap(textArea, w / 2 + (w / 2 - textArea.getWidth()) / 2,
          (h - textArea.getHeight()) / 2, textPaint);
    }

    canvas.save(Canvas.ALL_SAVE_FLAG);

    canvas.restore();

    src.recycle();
    textArea.recycle();
    return newb;
  }

  @SuppressWarnings("deprecation")
  public static Bitmap getTextBitmap(String watermark, Bitmap src, Paint textPaint) {

    double maxWidth;
    double angle;
    double angle2;
    // The names are swapped: width holds the source height and height holds the source width.
    double width = src.getHeight();
    double height = src.getWidth();

    // For a 1000×2000 portrait, angle is atan(1000/1000) = 45° and maxWidth is √(1000²+1000²) −
    // 100 ≈ 1314.
    if (height < width) {
      angle = Math.atan((width / 2) / height) / Math.PI * 180;
      angle2 = -angle;
      maxWidth = Math.sqrt(width * width / 4 + height * height) - height / 10;
    } else {
      angle = Math.atan(width / (height / 2)) / Math.PI * 180;
      angle2 = -angle;
      maxWidth = Math.sqrt(height * height / 4 + width * width) - height / 10;
    }

    // Assumes each byte of the platform default encoding spans half the text size, so 10 bytes
    // give 1314 / 10 × 2 ≈ 262.8.
    double textSize = maxWidth / watermark.getBytes().length * 2;
    int textFont = (int) textSize;
    // Rounded down to a multiple of 10 (262 → 260). Below 10 the unrounded integer is used, or 5
    // when it rounds down to zero.
    textPaint.setTextSize((float) (textFont / 10 * 10));
    if (textPaint.getTextSize() < 10) {
      if (textFont == 0) {
        textFont = 5;
        textPaint.setTextSize(textFont);
      } else {
        textPaint.setTextSize(textFont);
      }
    }

    int btWidth = (int) (watermark.getBytes().length * textPaint.getTextSize() / 2);
    // The height is the integer size before rounding, and the baseline sits 5 px above the raw
    // size.
    Bitmap textBitmap = Bitmap.createBitmap(btWidth, textFont, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(textBitmap);
    canvas.drawBitmap(textBitmap, 0, 0, textPaint);
    canvas.drawText(watermark, 0, (float) textSize - 5, textPaint);

    canvas.save(Canvas.ALL_SAVE_FLAG);

    canvas.restore();
    Matrix matrix = new Matrix();
    matrix.setRotate((float) angle2);
    return Bitmap.createBitmap(textBitmap, 0, 0, btWidth, textFont, matrix, true);
  }
}
