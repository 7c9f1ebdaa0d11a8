/*
 * Holder for one gallery page; getItemView casts the row view, so the adapter must build each
 * holder around a GalleryItemView.
 */
package com.autonavi.floor.android.modules.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GalleryViewHolder extends RecyclerView.ViewHolder {
    GalleryViewHolder(View itemView) {
        super(itemView);
    }

    public GalleryItemView getItemView() {
        return ((GalleryItemView) itemView);
    }
}
