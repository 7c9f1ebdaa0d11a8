package com.sh.collectiondata.ui.fragment;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sh.collectiondata.ui.widget.boxing.loader.IBoxingCallback;
import com.sh.collectiondata.ui.widget.boxing.loader.IBoxingMediaLoader;
import com.sh.paipai.R;

public class BoxingGlideLoader implements IBoxingMediaLoader {

    @Override
    public void displayThumbnail(@NonNull final ImageView img, @NonNull String absPath, int width, int height) {
        String uri = "file://" + absPath;
        try {
            Glide.with(img.getContext())
                    .load(uri)
                    .placeholder(R.drawable.ic_boxing_default_image)
                    .crossFade()
                    .centerCrop()
                    .override(width, height)
                    .into(img);
        } catch (IllegalArgumentException e) {

            //输入的图片有问题
        }
    }

    @Override
    public void displayRaw(@NonNull final ImageView img, @NonNull String absPath, int width, int height, final IBoxingCallback callback) {
        String uri = "file://" + absPath;
        BitmapTypeRequest<String> req = Glide.with(img.getContext()).load(uri).asBitmap();

        // A zero or negative dimension leaves the request without a size override.
        if (width > 0 && height > 0) {
            req.override(width, height);
        }

        req.listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning true marks the failure as handled, so Glide does not apply its own
                // error handling; without a callback this returns false and Glide proceeds as
                // usual.
                if (callback != null) {
                    callback.onFail(e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning true stops Glide from setting the bitmap on the target, so the view is
                // filled by hand before onSuccess; with no callback Glide sets it itself.
                if (resource != null && callback != null) {
                    img.setImageBitmap(resource);
                    callback.onSuccess();
                    return true;
                }
                return false;
            }
        }).into(img);
    }
}
