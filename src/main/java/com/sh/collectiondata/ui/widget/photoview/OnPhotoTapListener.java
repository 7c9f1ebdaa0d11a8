/*
 * PhotoView invokes this once for each confirmed single tap on the photo.
 */
package com.sh.collectiondata.ui.widget.photoview;

import android.widget.ImageView;

/**
 * 点击照片: x and y are the tap's place as fractions (0..1) of the view's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
