/*
 * Holds one app-wide IBoxingMediaLoader in an eagerly created singleton; init may replace the
 * loader at any time, and displayThumbnail forwards to whichever loader is current.
 */
package com.sh.collectiondata.ui.widget.boxing;

import android.widget.ImageView;

import com.sh.collectiondata.ui.widget.boxing.loader.IBoxingMediaLoader;

/**
 * 图片选择器的图片加载: the loader the app sets once (init); the picker shows its thumbnails through it.
 */
public class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();
    private IBoxingMediaLoader loader;

    private BoxingMediaLoader() {
    }

    /**
     * This always returns the same instance, so a loader set through init serves every later call.
     */
    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        this.loader = loader;
    }

    /**
     * Without a loader the image stays as it is.
     */
    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        if (loader != null) {
            loader.displayThumbnail(img, absPath, width, height);
        }
    }
}
