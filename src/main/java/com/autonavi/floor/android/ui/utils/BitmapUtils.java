/*
 * Produces new bitmaps from a source bitmap. The source is scaled by a factor, blurred with
 * RenderScript's intrinsic Gaussian blur, or drawn through a zero-saturation colour matrix to turn
 * it grey. Each method allocates and returns a fresh bitmap and leaves the input untouched.
 */
package com.autonavi.floor.android.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 位图的缩放、模糊与灰化。
 */
public class BitmapUtils {

    /**
     * 按比例缩放，例如 0.25f 得到长宽各为四分之一的位图。
     */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        // For example, a 1080x720 bitmap at 0.25f becomes 270x180. Math.max keeps each side at
        // least 1 pixel, so a tiny factor never asks for a zero-sized bitmap.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 高斯模糊，radius 取 1 到 25。
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        // ScriptIntrinsicBlur only accepts radii up to 25, so out-of-range values are clamped; for
        // example, 40 becomes 25 and 0 becomes 1.
        radius = Math.max(1, Math.min(25, radius));
        // ARGB_8888 matches the four unsigned-byte channels (U8_4) the blur script is created for.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, bitmap);
            Allocation out = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(in);
            script.forEach(out);
            out.copyTo(output);
        } finally {
            // The RenderScript context is destroyed even if an allocation or the blur throws.
            rs.destroy();
        }
        return output;
    }

    /**
     * 灰度化
     */
    public static Bitmap gray(Context context, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every colour into its grey level and leaves alpha unchanged.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
