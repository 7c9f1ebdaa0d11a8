/*
 * Converts the real image's YUV bytes, inside the requested rectangle only, into ARGB pixels and
 * hands them to Bitmap.compress as a JPEG. The result and the stream writes come from the Bitmap
 * encoder, so Robolectric's Bitmap and its compress decide what bytes reach the stream.
 */
package com.sh.collectiondata.busline;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The host's NV21-to-JPEG encoder, which Robolectric lacks (its YuvImage writes no bytes): the camera preview frame
 * becomes a JPEG through the native Bitmap encoder.
 */
@Implements(YuvImage.class)
public class ShadowHostYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int w = real.getWidth();
        int h = real.getHeight();
        byte[] yuv = real.getYuvData();
        // Sized to the crop, not the whole frame, so each pixel is stored at its offset from
        // rect.top and rect.left.
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int l = yuv[y * w + x] & 0xFF;
                // Chroma starts after the w*h luma bytes; one interleaved chroma row serves two
                // luma rows, and (x & ~1) picks the pair's even byte. With w=4, h=2, pixel (3,1)
                // gives 8 + 0*4 + 2 = 10.
                int uv = w * h + (y / 2) * w + (x & ~1);
                // V is read first and U after it, the NV21 byte order.
                int v = (yuv[uv] & 0xFF) - 128;
                int u = (yuv[uv + 1] & 0xFF) - 128;
                int r = clamp(l + 1.402f * v);
                int g = clamp(l - 0.344f * u - 0.714f * v);
                int b = clamp(l + 1.772f * u);
                argb[(y - rect.top) * rect.width() + (x - rect.left)] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float c) {
        // The cast truncates toward zero before clamping, so -3.7 becomes -3 then 0, and 300.2
        // becomes 255.
        return Math.max(0, Math.min(255, (int) c));
    }
}
