/*
 * Image view that shows one Photo by loading it with Glide, with the request tied to the lifecycle
 * of the view's host.
 */
package com.autonavi.floor.android.modules.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

class GalleryItemView extends AppCompatImageView {
    public GalleryItemView(Context context) {
        super(context);
    }

    public GalleryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateUIWithBundle(Photo photo) {
        RequestManager requestManager = Glide.with(this);
        RequestBuilder<Drawable> requestBuilder;
        // 类型 4 时 source 为资源 id
        if (photo.type == 4) {
            // Integer.valueOf makes Glide treat source as an Android resource id; other types pass
            // source to Glide unchanged.
            requestBuilder = requestManager.load(Integer.valueOf(photo.source));
        } else {
            requestBuilder = requestManager.load(photo.source);
        }
        // Skips Glide's memory cache, so a bind never reuses an in-memory copy, and scales the
        // image to fit inside the view while keeping its aspect ratio.
        requestBuilder
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.fitCenterTransform())
                .into(this);
    }
}
