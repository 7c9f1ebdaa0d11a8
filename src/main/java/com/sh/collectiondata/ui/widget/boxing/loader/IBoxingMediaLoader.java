/*
 * The app implements this and installs it through BoxingMediaLoader.init; BoxingActivity passes
 * its grid cell size in pixels as width and height.
 */
package com.sh.collectiondata.ui.widget.boxing.loader;

import android.widget.ImageView;

/**
 * 图片加载: how the picker shows a file, as a thumbnail or at full size.
 */
public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);

    void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback);
}
