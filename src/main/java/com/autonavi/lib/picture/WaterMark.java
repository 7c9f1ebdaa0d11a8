/*
 * Stamps a text watermark onto a bitmap. getTextBitmap sizes the text from the image's
 * half-diagonal, draws it on its own bitmap and rotates that bitmap. watermarkBitmap then draws
 * two copies onto a fresh copy of the source, one centred in each half of the longer side.
 */
package com.autonavi.lib.picture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class WaterMark {
    private WaterMark() {
    }

    /**
     * 给图片添加文字水印
     *
     * @param src      添加水印的图片
     * @param text     水印文字，英文水印
     * @param textPaint 水印效果设置
     * @return 添加水印后的图片
     */
    public static  Bitmap watermarkBitmap(Bitmap src, String text,final Paint textPaint) {
        // With no paint given, semi-transparent white bold text is used; getTextBitmap later sets
        // its text size.
        Paint paint=textPaint;
        if(paint==null){
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAlpha(80);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        int w = src.getWidth();
        int h = src.getHeight();
        //水印文字图片
        Bitmap waterMark = getTextBitmap(text, src, paint);

        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);

        canvas.drawBitmap(src, 0, 0, null);
        //在canvas上绘制水印
        if (w < h) {
            canvas.drawBitmap(waterMark, (w - waterMark.getWidth()) / 2
                    , (h / 2 - waterMark.getHeight()) / 2, paint);
            canvas.drawBitmap(waterMark, (w - waterMark.getWidth()) / 2,
                    (h / 2 + ((h / 2 - waterMark.getHeight()) / 2)), paint);
        } else {
            canvas.drawBitmap(waterMark, (w / 2- waterMark.getWidth()) / 2,
                    (h - waterMark.getHeight()) / 2, paint);
            canvas.drawBitmap(waterMark, (w/2 + ((w/ 2 - waterMark.getWidth()) / 2)),
                    (h - waterMark.getHeight()) / 2, paint);
        }
        //保存绘图
        canvas.save(Canvas.ALL_SAVE_FLAG);
        //存储
        canvas.restore();
        // Both inputs are recycled, so the caller must not use src after this call.
        src.recycle();
        waterMark.recycle();
        return newb;
    }

    /**
     * 绘制水印并转变为bitmap
     *
     * @param text     需要添加的水印文字,文字只能为英文
     * @param src      原图片
     * @param textPaint 水印文字的效果
     * @return 返回Bitmap
     */

    public static Bitmap getTextBitmap(String text, Bitmap src, Paint textPaint) {
        int textSize;
        //为了能倾斜地将水印填满图片，并且水印之间有一定的间隔，需要对原图的宽高进行计算
        double _h = src.getHeight();
        double _w = src.getWidth();
        double tan;//求得的反正切值
        double angle;//水印文字的倾斜角度
        double sqrt;//求得的对角线长度
        double space;//间距的大小
        // The angle is that of the diagonal across one half of the longer side; w=800, h=400 gives
        // atan(400/400)=45 degrees, a diagonal of about 565.7 and space=565.7-80=485.7.
        if (_w < _h) {//宽度小于高度的情况进行计算
            tan = Math.atan(_h / 2 / _w);
            angle = (tan / Math.PI) * 180;
            sqrt = Math.sqrt(_h * _h / 4 + _w * _w);
            space = sqrt - _w / 10;

        } else {// 宽度不小于高度的情况
            tan = Math.atan(_h / (_w / 2));//求得的反正切值
            angle = (tan / Math.PI) * 180;//弧度换算成角度（水印文字的倾斜角度）
            sqrt = Math.sqrt(_w * _w / 4 + _h * _h);
            space = sqrt -_w / 10;//取得水印文字之间的间距

        }
        angle=-angle;
        // Size scales with the byte count of the text in the default charset; "ABCDE" gives
        // 485.7/5*2≈194.3, truncated to 194 and set as 190 by rounding down to tens.
        double rawTextSize = space/text.getBytes().length*2;
        textSize = ((int)rawTextSize);
        //设定文字大小,取得的间隔太大，会导致字体比较大，所以可以自己设定大小
        //不必完全按照图中信息完全填充字体大小
        textPaint.setTextSize(textSize/10*10);
        // Width is estimated at half the text size per byte: 5*95=475 by 194 in the example.
        int docLength = (int)(text.getBytes().length*(textPaint.getTextSize()/2));
        //水印文字的高宽
        int docHeight = textSize;
        Bitmap alterBitmap = Bitmap.createBitmap(docLength,docHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alterBitmap);
        canvas.drawBitmap(alterBitmap, 0, 0, textPaint);
        // The baseline sits 5 pixels above the raw size so that glyphs fit in the bitmap height.
        canvas.drawText(text,0,(float) rawTextSize - 5.0F, textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        //创建矩阵，将水印文字进行旋转
        Matrix ma = new Matrix();
        ma.setRotate((float)angle);
        // Rotation by the negated angle returns a new, larger bitmap that holds the tilted text,
        // with filtering on.
        return Bitmap.createBitmap(alterBitmap, 0, 0, docLength,docHeight, ma, true);
    }
}
