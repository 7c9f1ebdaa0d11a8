/*
 * Abstract base screen that shows a toolbar and a RecyclerViewFragment from one layout. onCreate
 * inflates the layout, tints the status bar, finds the toolbar and then wires it, in that order.
 * The toolbar becomes the action bar, and its back arrow calls onBackPressed. A Params object is
 * built from the subclass hooks and handed to a new fragment, which replaces the frame_layout
 * container. Subclasses must supply the title, item view class, logic name, transformer and click
 * handler. They may override the page index, per-item data and logic extras.
 */
package com.autonavi.collection.recyclerview.recyclerview.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.autonavi.collection.recyclerview.R;
import com.autonavi.collection.recyclerview.recyclerview.fragment.view.RecyclerViewFragment;
import com.autonavi.collection.recyclerview.recyclerview.fragment.viewmodel.RecyclerViewModel;
import com.autonavi.floor.android.ui.statusbar.StatusBarUtils;
import com.autonavi.floor.android.ui.widget.recyclerview.GGCRecyclerView;
import com.autonavi.floor.android.ui.widget.recyclerview.IItemView;

import java.util.Map;

public abstract class RecyclerViewActivity<ViewType extends View & IItemView<BundleType>,
        BundleType> extends AppCompatActivity {

    protected RecyclerViewFragment<ViewType, BundleType> mFragment;

    protected Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An overriding layout must still contain R.id.mToolbar and R.id.frame_layout, because
        // findViews and initViews look both up.
        setContentView(layoutID());

        initStatusBar();
        // findViews must run before initViews, which dereferences mToolbar.
        findViews();
        initViews();
    }

    /**
     * @return 返回 {@link  RecyclerViewFragment} 所属的布局文件的 ID
     */
    @LayoutRes
    protected int layoutID() {
        return R.layout.activity_single_recycler;
    }

    protected void initStatusBar() {
        StatusBarUtils.setDarkStatusBar(this);
    }

    /**
     * 查找到你定义的各个类型的 view
     */
    private void findViews() {
        mToolbar = findViewById(R.id.mToolbar);
    }


    /**
     * 组装各个 view
     */
    private void initViews() {
        // 把 toolbar 设置为 action bar
        setSupportActionBar(mToolbar);
        // 添加 actionbar 上的返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 设置 toolbar 标题
        getSupportActionBar().setTitle(toolbarTitle());
        // 为返回按钮添加响应的事件，
        mToolbar.setNavigationOnClickListener((view) -> onBackPressed());

        // 把 recycler view 添加到 container 中
        mFragment = new RecyclerViewFragment<>();
        // Params must be set before the fragment creates its view. Otherwise its initViews and
        // initViewModel return early and the list never loads.
        mFragment.setParams(createParams());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commit() is asynchronous, so mFragment has no view model until its view is created, and
        // reload() before that does nothing.
        fragmentTransaction.replace(R.id.frame_layout, mFragment, "");
        fragmentTransaction.commit();
    }

    protected abstract String toolbarTitle();

    @NonNull protected RecyclerViewFragment.Params<ViewType, BundleType> createParams() {
        RecyclerViewFragment.Params<ViewType, BundleType> params =
                new RecyclerViewFragment.Params<>(itemViewClass(), logicName(), transformer());
        // Clicks are routed to the subclass's onItemClick, where data may be null.
        params.setOnClickListener((view, data) -> onItemClick(view, data));
        params.setFirstPageIndex(firstPageIndex());
        params.setDataForEachItem(extraDataForEachItem());
        params.setExtraParamsForLogic(extraParamsForLogic());

        return params;
    }

    protected int firstPageIndex() {
        // The default of 1 is handed through Params to the view model's setFirstPageIndex.
        return 1;
    }

    /**
     * @return 返回每个 item 数据 Bundle 转换为 View 中一些附加的数据
     */
    @Nullable protected Map<String, Object> extraDataForEachItem() {
        // Null means the fragment skips pushing per-item data to the recycler view.
        return null;
    }

    /**
     * 给 View Model 设置一些附加的数据
     *
     * @see #reload()
     */
    @Nullable
    protected Map<Object, Object> extraParamsForLogic() {
        // Passed unchanged, null included, to the view model's setExtraParamsForLogic.
        return null;
    }

    /**
     * 重新请求数据
     */
    protected void reload() {
        // mFragment stays null until onCreate has run initViews.
        if (mFragment == null) {
            return;
        }
        mFragment.reload();
    }

    /**
     * @return 返回 item view 的类对象
     */
    protected abstract Class<ViewType> itemViewClass();

    /**
     * @return 返回数据请求的逻辑名称
     */
    protected abstract String logicName();

    /**
     * @return 返回用于将 Bundle 转换为 View 中需要的数据的工具
     */
    protected abstract RecyclerViewModel.IRecyclerTransformer<BundleType> transformer();

    protected abstract void onItemClick(@NonNull ViewType itemView, @Nullable BundleType data);
}
