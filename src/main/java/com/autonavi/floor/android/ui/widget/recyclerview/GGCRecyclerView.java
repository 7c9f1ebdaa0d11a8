/*
 * Wraps a RecyclerView that creates and owns its GGCAdapter and a LinearLayoutManager, and
 * forwards data, item class, click and per-item data settings to that adapter. Setup runs once
 * through init and the overridable onInit, which also attaches a scroll listener that reports
 * reaching the bottom. After each measure pass, the measured size is handed to an optional
 * callback.
 */
package com.autonavi.floor.android.ui.widget.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class GGCRecyclerView<ViewType extends View & IItemView<BundleType>, BundleType> extends RecyclerView {



    private GGCAdapter<ViewType, BundleType> mAdapter;
    private OnScrollToEndCallback mScrollToEndCallback;
    private LinearLayoutManager mLinearLayoutManager;
    private OnMeasuredCallback mOnMeasuredCallback;
    /**
     * Guards onInit so it runs once per instance even though every constructor calls init.
     */
    private boolean            mIsInitialed;


    public GGCRecyclerView(Context context) {
        super(context);
        init();
    }

    public GGCRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GGCRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Only LinearLayoutManager is accepted, because getLinearLayoutManager and SlideUpHelper
        // rely on it; any other manager causes IllegalArgumentException.
        boolean valid = (layout instanceof LinearLayoutManager);
        if(!valid){
            throw new IllegalArgumentException("只支持 LinearLayoutManager ！");
        }
        mLinearLayoutManager = (LinearLayoutManager) layout;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if(mOnMeasuredCallback != null){
            // This runs after super.onMeasure, so the reported width and height are the values
            // just set for this pass.
            mOnMeasuredCallback.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setItemViewClass(Class<ViewType> itemViewClass){
        mAdapter.setItemViewClass(itemViewClass);
    }
    public void updateDataSource(@Nullable List<BundleType> dataSource){
        mAdapter.updateDataSource(dataSource);
    }

    public void insertRow(int position, BundleType bundle){
        mAdapter.insertRow(position, bundle);
    }
    public void setOnItemClickListener(OnItemClickListener<ViewType, BundleType> itemClickListener){
        mAdapter.setOnItemClickListener(itemClickListener);
    }
    public void setOnScrollToEndCallback(OnScrollToEndCallback scrollToEndCallback) {
        mScrollToEndCallback = scrollToEndCallback;
    }

    public void setOnMeasuredCallback(OnMeasuredCallback measuredCallback) {
        mOnMeasuredCallback = measuredCallback;
    }
    public void setDataForEachItem(String key, Object value) {
        mAdapter.setDataForEachItem(key, value);
    }
    /**
     * Non-null once onInit has run, since it installs a LinearLayoutManager and setLayoutManager
     * rejects any other type.
     */
    @NonNull
    public LinearLayoutManager getLinearLayoutManager(){
        return mLinearLayoutManager;
    }

    public int getItemCount() {
        int count = 0;
        // Reports 0 while the adapter has not been created yet.
        if(mAdapter != null) {
            count = mAdapter.getItemCount();
        }
        return count;
    }
    /**
     * setMeasuredDimension is meant to be called during measuring; calling this from
     * OnMeasuredCallback replaces the size just computed.
     */
    public void setMeasuredSize(int measuredWidth, int measuredHeight) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public GGCAdapter<ViewType, BundleType> getGGCAdapter(){
        return mAdapter;
    }

    /**
     * Sets the adapter's interval in milliseconds; holders already created keep the value they
     * were given.
     */
    public void setClickEventMinInterval(long interval){
        mAdapter.minClickInterval = interval;
    }
    /***********************************       私有方法       ***********************************************/
    private void init(){
        if(mIsInitialed){
            return;
        }
        mIsInitialed = true;
        onInit();

    }

    /**
     * Subclasses may override this; it runs from the constructor of this class, before any
     * subclass field initialisers have run.
     */
    protected void onInit(){
        mAdapter = new GGCAdapter<>();
        setAdapter(mAdapter);
        setLayoutManager(new LinearLayoutManager(getContext()));

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if(mScrollToEndCallback == null){
                    return;
                }
                // canScrollVertically(1) is false once the content cannot move further down, so
                // the callback fires on every scroll event that ends at the bottom, possibly
                // several times.
                boolean canScroll = recyclerView.canScrollVertically(1);
                if(!canScroll){
                    mScrollToEndCallback.onScrollToEnd();
                }
            }
        });
    }


    /*********************************    内部类      ****************************************/


    public interface OnScrollToEndCallback{
        /**
         * 当滑动到列表底部时，回调此方法；
         */
        void onScrollToEnd();
    }
    public interface OnItemClickListener<ItemView extends IItemView<Bundle>, Bundle> {
        void onItemClick(ItemView itemView, Bundle bundle);

    }

    public interface OnMeasuredCallback {
        void onMeasured(@Px int measuredWidth , @Px int measuredHeight);
    }
}
