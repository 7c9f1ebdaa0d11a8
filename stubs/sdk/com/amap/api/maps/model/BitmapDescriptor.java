// Stand-in for the AMap map SDK: the picture of a marker or a line texture.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Holds either a drawable resource id or a bitmap; nothing is drawn by the stand-in, the
 * descriptor only records what the app chose.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap != null ? "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                : "resource 0x" + Integer.toHexString(resourceId);
    }
}
