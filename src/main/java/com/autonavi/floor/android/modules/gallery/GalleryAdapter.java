/*
 * Feeds a list of Photo items to a RecyclerView, creating one GalleryItemView per holder and
 * asking it to load the photo at each bound position. The item view class and click listener are
 * read only when a holder is created, so views that already exist keep the earlier ones.
 */
package com.autonavi.floor.android.modules.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {

    private List<Photo> mDataSource; // 数据源
    private Class<? extends GalleryItemView> mItemViewClass;
    private View.OnClickListener mOnClickListener;

    public GalleryAdapter() {
        mDataSource = new LinkedList<>();
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each item fills its parent in both dimensions, and all items share one click listener.
        GalleryItemView itemView = createItemView(parent.getContext());
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        itemView.setOnClickListener(mOnClickListener);
        return new GalleryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        holder.getItemView().updateUIWithBundle(mDataSource.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    public void setItemViewClass(Class<? extends GalleryItemView> mItemViewClass) {
        this.mItemViewClass = mItemViewClass;
    }

    public void updatePhotos(@NonNull List<Photo> list) {
        mDataSource.clear();
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show until updatePhotos runs again.
        mDataSource.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // position must be in range or the list throws; notifyItemRemoved updates only that row.
        mDataSource.remove(position);
        notifyItemRemoved(position);
    }

    public boolean isDataSourceEmpty() {
        return mDataSource.isEmpty();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @NonNull
    private GalleryItemView createItemView(@NonNull Context context) {
        if (mItemViewClass == null) {
            return new GalleryItemView(context);
        }
        try {
            // Needs a public constructor that takes just a Context; any failure, including a
            // missing constructor, falls back to the base view.
            Constructor<? extends GalleryItemView> constructor = mItemViewClass.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return new GalleryItemView(context);
        }
    }

}
