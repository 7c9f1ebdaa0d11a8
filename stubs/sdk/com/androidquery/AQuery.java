// Stand-in for the app's fork of android-query's AQuery: the stock class plus image overloads that skip a header of N bytes before the picture (the app's "_gd" photo files).
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    public AQuery(Activity act, View root) {
        super(act, root);
    }

    /**
     * Shows the picture of the file that starts after skip bytes, decoded to targetWidth.
     */
    public AQuery image(File file, int targetWidth, int skip) {
        return image(file, false, targetWidth, new BitmapAjaxCallback(), skip);
    }

    /**
     * Decodes the picture of the file that starts after skip bytes to targetWidth and hands it to
     * the callback (which shows it in the current view unless it overrides callback). The memory
     * cache is not used.
     */
    public AQuery image(File file, boolean memCache, int targetWidth, BitmapAjaxCallback callback, int skip) {
        return image(file, memCache, targetWidth, callback, (long) skip);
    }

    public AQuery image(File file, boolean memCache, int targetWidth, BitmapAjaxCallback callback, long skip) {
        ImageView iv = view instanceof ImageView ? (ImageView) view : null;
        String url = file == null ? null : file.getAbsolutePath();
        AjaxStatus status = new AjaxStatus();
        Bitmap bm = null;
        byte[] data = read(file, skip);
        if (data != null) {
            callback.targetWidth(targetWidth);
            bm = callback.transform(url, data, status);
        }
        if (iv != null && url != null) {
            iv.setTag(Constants.TAG_URL, url);
            callback.imageView(iv);
        }
        callback.callback(url, bm, status);
        return this;
    }

    private static byte[] read(File file, long skip) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] all = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < all.length && (n = in.read(all, off, all.length - off)) > 0) {
                off += n;
            }
            int start = (int) Math.max(0, Math.min(skip, off));
            return Arrays.copyOfRange(all, start, off);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
