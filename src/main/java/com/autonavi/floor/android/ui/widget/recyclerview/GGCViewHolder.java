/*
 * Holds one item view, remembers the bundle last bound to it, and debounces clicks before passing
 * the view and bundle to the item click listener.
 */
package com.autonavi.floor.android.ui.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述： RecyclerView.ViewHolder 类的包装类
 */
public class GGCViewHolder<ItemView extends IItemView<Bundle>, Bundle> extends RecyclerView.ViewHolder {
    private Bundle mBundle;
    private long mLastClickTime;
    long minClickInterval = 1000;
    GGCViewHolder(View itemView) {
        super(itemView);
    }

    public ItemView getItemView(){
        return (ItemView) itemView;
    }

    public void setOnClickListener(GGCRecyclerView.OnItemClickListener<ItemView, Bundle> itemClickListener){

        // With the default 1000 ms, a click at t=5000 passes, one at 5600 is dropped and one at
        // 6000 passes; the first click always passes because the last click time starts at 0.
        itemView.setOnClickListener(view -> {
            if(itemClickListener == null){
                return;
            }
            long currentMilliseconds = System.currentTimeMillis();
            if(currentMilliseconds - mLastClickTime < minClickInterval){
                return;
            }
            mLastClickTime = currentMilliseconds;
            itemClickListener.onItemClick(getItemView(), mBundle);
        });
    }
    public void updateUIWithBundle(Bundle bundle){
        mBundle = bundle;
        getItemView().updateUIWithBundle(mBundle);
    }

    public void setData(String key, Object value) {
        getItemView().setData(key ,value);
    }
}
