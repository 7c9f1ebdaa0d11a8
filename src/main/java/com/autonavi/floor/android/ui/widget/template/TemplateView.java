/*
 * Recycler view base whose item views are built by the subclass per view type, not from one fixed
 * item class. In onInit it installs itself as the adapter's create-view delegate and as its own
 * item-click listener. The adapter's getViewType and createView calls are then forwarded to the
 * abstract getViewTypeByBundle and onCreateItemView hooks. A Lifecycle can be stored with
 * attachLifecycle for subclasses to read.
 */
package com.autonavi.floor.android.ui.widget.template;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.autonavi.floor.android.ui.widget.recyclerview.CreateViewDelegate;
import com.autonavi.floor.android.ui.widget.recyclerview.GGCRecyclerView;
import com.autonavi.floor.android.ui.widget.recyclerview.IItemView;

/**
 * 使用这个即可自动省略模板的混合写法, 直接使用两个方法完成了批量item view的创建方式
 */
@Deprecated
public abstract class TemplateView<
        ViewType extends View & IItemView<BundleType>,
        BundleType
        >
        extends GGCRecyclerView<ViewType, BundleType>
        implements CreateViewDelegate<ViewType, BundleType>,
        GGCRecyclerView.OnItemClickListener<ViewType, BundleType> {

    /**
     * Stays null until attachLifecycle is called, so subclasses reading it must handle that case.
     */
    protected Lifecycle lifecycle;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItemViewClass(Class<ViewType> itemViewClass) {
        // Item views come only from onCreateItemView, so setting a single class is rejected with
        // an exception rather than accepted and then ignored.
        throw new IllegalStateException("不要为模板设置 ItemViewClass， 这个设置不会生效");
    }

    @Override
    protected void onInit() {
        super.onInit();
        getGGCAdapter().setCreateViewDelegate(this);
        setOnItemClickListener(this);
    }

    @Override
    public int getViewType(BundleType model) {
        // Forwards to the subclass hook; the number returned here is what the adapter later passes
        // to createView.
        return getViewTypeByBundle(model);
    }


    @Override
    public ViewType createView(int viewType) {
        return onCreateItemView(viewType);
    }

    /**
     * Bundles that need the same kind of item view must map to the same number, because only that
     * number reaches onCreateItemView.
     */
    protected abstract int getViewTypeByBundle(BundleType model);

    /**
     * Declared nullable, so a subclass may return null for a view type it does not build.
     */
    @Nullable
    protected abstract ViewType onCreateItemView(int viewType);

    /**
     * 因为模板是 adapter， 所以不能不知道会被谁贴上去， 所以只能要求绑定 lifecycle
     */
    public void attachLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }


}
