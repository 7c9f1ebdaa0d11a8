/*
 * Supplies a RecyclerView with item views and binds each one to an element of an internal list of
 * bundles. Views are built either reflectively, through the configured class's public Context
 * constructor, or by a CreateViewDelegate, which also picks the view type for each bundle. The
 * click listener, click interval and per-item extra data are handed to each holder when it is
 * created. Binding pushes the bundle into the holder and then notifies an optional OnBindListener,
 * and the list changes only through updateDataSource and insertRow, which send the matching
 * notifications.
 */
package com.autonavi.floor.android.ui.widget.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 描述：充当 RecyclerView 的 Adapter ，为 RecyclerView 提供 ItemView 和绑定 ItemView与数据源。
 */
public class GGCAdapter<ItemView extends View & IItemView<Bundle>, Bundle> extends RecyclerView.Adapter<GGCViewHolder<ItemView, Bundle>> {


    /**
     * Rows are copied in from callers' lists, so later changes to those lists are not shown until
     * updateDataSource is called again.
     */
    private List<Bundle>                        mDataSource;
    private GGCRecyclerView.OnItemClickListener<ItemView, Bundle> mItemClickListener;
    /**
     * Minimum milliseconds between two accepted clicks on one item; it is copied into each holder
     * at creation, so a change affects only holders created afterwards.
     */
    long minClickInterval = 1000;
    private CreateViewDelegate<ItemView, Bundle>   mCreateViewDelegate;
    private Class<ItemView>                     mItemViewClass;

    /**
     * Pushed into every new item view via setData; views already created do not receive later
     * entries.
     */
    private Map<String,Object>                  mExtraDataForEachItem = new HashMap<>();
    private OnBindListener<ItemView, Bundle> mAdapterEventListener;


    protected GGCAdapter() {
        mDataSource = new LinkedList<>();

    }

    @NonNull
    @Override
    public GGCViewHolder<ItemView, Bundle> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // createItemView throws if neither an item class nor a delegate is set, so a null here can
        // only come from the delegate.
        ItemView itemView = createItemView(parent.getContext(), viewType);
        if (itemView == null) {
            throw new IllegalStateException("列表项无法被实例化!");
        }
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GGCViewHolder<ItemView, Bundle> holder = new GGCViewHolder<>(itemView);
        // The holder captures this listener, so holders created before a later
        // setOnItemClickListener call keep the earlier one; a null listener makes clicks do
        // nothing.
        holder.setOnClickListener(mItemClickListener);
        holder.minClickInterval = minClickInterval;
        for(Map.Entry<String,Object> entry : mExtraDataForEachItem.entrySet()){
            holder.setData(entry.getKey(),entry.getValue());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GGCViewHolder<ItemView, Bundle> holder, int position) {
        // The holder stores the bundle first so a later click reports this row's data, and the
        // bind listener then sees an already updated view.
        Bundle bundle = mDataSource.get(position);
        holder.updateUIWithBundle(bundle);
        if(mAdapterEventListener != null){
            mAdapterEventListener.onBind(holder, bundle);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(mCreateViewDelegate != null){
            // The delegate maps a bundle to a type, which comes back to createItemView as
            // viewType; without a delegate every row is type 0.
            return mCreateViewDelegate.getViewType(mDataSource.get(position));
        }

        return super.getItemViewType(position);
    }


    public void updateDataSource(@Nullable List<Bundle> dataSource){
        mDataSource.clear();
        if(dataSource != null) {
            mDataSource.addAll(dataSource);
        }
        notifyDataSetChanged();
    }
    public void insertRow(int position, Bundle bundle){
        if(mDataSource == null){
            mDataSource = new LinkedList<>();
        }
        // position must be between 0 and the current size, otherwise LinkedList throws
        // IndexOutOfBoundsException before any notification is sent.
        mDataSource.add(position, bundle);
        notifyItemInserted(position);
    }

    public void setOnItemClickListener(GGCRecyclerView.OnItemClickListener<ItemView, Bundle> itemClickListener){
        mItemClickListener = itemClickListener;
    }
    public void setCreateViewDelegate(CreateViewDelegate<ItemView, Bundle> createViewDelegate) {
        this.mCreateViewDelegate = createViewDelegate;
    }
    public void setItemViewClass(Class<ItemView> itemViewClass) {
        mItemViewClass = itemViewClass;
    }

    public void setDataForEachItem(String key, Object data) {
        mExtraDataForEachItem.put(key, data);
    }
    public void setOnBindListener(OnBindListener<ItemView, Bundle> adapterEventListener) {
        mAdapterEventListener = adapterEventListener;
    }
    /***********************************       私有方法       ***********************************************/
    private ItemView createItemView(@NonNull Context context, int viewType){
        if(mItemViewClass == null && mCreateViewDelegate == null){
            throw new IllegalArgumentException("无法创建 ItemView，通过实现下列任意一种方式来创建 ItemView：\n1. 通过调用 setItemViewClass() 设置 ItemView 的类型；2. 通过调用 setCreateViewDelegate() 设置创建 ItemView 的代理。（优先使用 itemViewClass）");
        }
        // The class wins over the delegate when both are set; getConstructor finds only a public
        // constructor taking a single Context.
        if(mItemViewClass != null){
            try {
                Constructor<ItemView> constructor = mItemViewClass.getConstructor(Context.class);
                boolean isAccessible = constructor.isAccessible();
                if(!isAccessible){
                    constructor.setAccessible(true);
                }
                ItemView view = constructor.newInstance(context);
                if(!isAccessible){
                    constructor.setAccessible(false);
                }
                return view;
            } catch (Exception e) {
                // Any reflection failure, including an exception thrown by the view's own
                // constructor, is printed and then turned into the IllegalStateException below.
                e.printStackTrace();
            }
            throw new IllegalStateException("无法实例化 ItemView ！");
        }
        else{
            return mCreateViewDelegate.createView(viewType);
        }
    }


    /***********************************       内部类       ***********************************************/
    public interface OnBindListener<ItemView extends IItemView<Bundle>, Bundle>{
        /**
         * 如果回调此接口，则在完成 ItemView与Bundle 的数据绑定后回调
         * @param viewHolder
         * @param bundle
         */
        void onBind(GGCViewHolder<ItemView, Bundle> viewHolder, Bundle bundle);

    }
}
