/*
 * Fragment that shows a paged list driven by a RecyclerViewModel, configured through a Params
 * object set before its view is created. onCreateView inflates and caches one root view, looks up
 * its children and wires pull-to-refresh and the item click listener. It also adds a pull-up
 * helper and per-item data, then creates the view model and observes its bundles, hint messages
 * and load-more visibility. Pull-down calls viewModel.reload(), and pull-up past the threshold
 * calls viewModel.loadMore(). updateUIWithBundles then refills the list, toggles the empty image
 * and stops the refresh spinner.
 */
package com.autonavi.collection.recyclerview.recyclerview.fragment.view;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.autonavi.collection.recyclerview.R;
import com.autonavi.collection.recyclerview.recyclerview.fragment.viewmodel.RecyclerViewModel;
import com.autonavi.floor.android.log.KxLog;
import com.autonavi.floor.android.ui.toast.KxToast;
import com.autonavi.floor.android.ui.utils.DisplayUtils;
import com.autonavi.floor.android.ui.utils.ResourcesCompat;
import com.autonavi.floor.android.ui.widget.loading.LoadingView;
import com.autonavi.floor.android.ui.widget.recyclerview.GGCRecyclerView;
import com.autonavi.floor.android.ui.widget.recyclerview.IItemView;
import com.autonavi.floor.android.ui.widget.recyclerview.SlideUpHelper;
import com.prinefen.thread.dispatcher.ThreadDispatcher;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RecyclerViewFragment<ViewType extends View & IItemView<BundleType>,
        BundleType> extends Fragment implements SlideUpHelper.OnTouchListener {

    /**
     * Key for an int background color in the fragment arguments. If arguments exist but lack the
     * key, Bundle.getInt yields 0 and that value is applied.
     */
    public static final String BUNDLE_KEY_BACKGROUND_COLOR = "背景色";

    /**
     * Must be set via setParams before onCreateView, or initViews and initViewModel skip all
     * wiring.
     */
    protected Params<ViewType, BundleType> params;

    protected View rootView;
    protected SwipeRefreshLayout refreshLayout;
    protected GGCRecyclerView<ViewType, BundleType> recyclerView;
    protected ImageView emptyHintView;
    protected LoadMoreView loadMoreView;

    protected RecyclerViewModel<BundleType> viewModel;

    public RecyclerViewFragment() {
        KxLog.d("RecyclerViewFragment", "<init> @" + hashCode());
    }

    @Override
    @SuppressLint("InflateParams")
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is built once and reused. Later calls skip all init, so observers and
        // listeners are never registered twice.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_recycler_view, null);
        // Order matters: findViews fills the fields that initViews and initViewModel use, and
        // initViewModel's observers assume the views are wired.
        initData();
        findViews();
        initViews();
        initViewModel();

        Bundle bundle = getArguments();
        if (bundle != null) {
            int color = bundle.getInt(BUNDLE_KEY_BACKGROUND_COLOR);
            rootView.setBackgroundColor(color);
        }

        return rootView;
    }

    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        if (rootView == null) {
            super.onDestroyView();
            return;
        }
        // Detaches the cached root view from its old parent so a later onCreateView can return it
        // to a new container without a parent conflict.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    protected void findViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyHintView = rootView.findViewById(R.id.list_empty_image_view);
        loadMoreView = rootView.findViewById(R.id.load_more_bottom_view);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        // On this early return the refresh listener, item class, click listener and pull-up helper
        // all stay unset.
        if (params == null) {
            KxLog.w("RecyclerViewFragment",
                    "params == null! 你忘了调用 #setParams(Params) 了吗？ @" + hashCode());
            return;
        }
        refreshLayout.setColorSchemeColors(ResourcesCompat.getColor(getContext(), R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(() -> {
            if (viewModel == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            // Each early exit stops the spinner itself. When viewModel.reload() returns true, the
            // spinner keeps running until updateUIWithBundles clears it.
            if (!params.swipeRefreshEnable) {
                refreshLayout.setRefreshing(false);
                return;
            }
            if (!viewModel.reload()) {
                refreshLayout.setRefreshing(false);
            }
        });

        recyclerView.setItemViewClass(params.itemViewClass);
        recyclerView.setOnItemClickListener(params.onClickListener);

        SlideUpHelper helper = new SlideUpHelper(recyclerView);
        // A 64dp pull threshold, the same 64dp used as the list's bottom margin when the load-more
        // group is visible.
        helper.setThresholdPx(DisplayUtils.dp2Px(Objects.requireNonNull(getContext()), 64.0F));
        helper.setOnTouchListener(this);

        // Each map entry is pushed to the recycler view separately; a null map is skipped.
        if (params.dataForEachItem != null) {
            Set<Map.Entry<String, Object>> entrySet = params.dataForEachItem.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                recyclerView.setDataForEachItem(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Subclass could override.
     * <p>
     * If override, please call this super method.
     */
    protected void initViewModel() {
        if (params == null) {
            return;
        }
        // Configuration must reach the view model before it is observed or reloaded, since reload
        // uses the page index, logic name, transformer and extras.
        viewModel = onCreateViewModel();
        viewModel.setFirstPageIndex(params.firstPageIndex);
        viewModel.setLogicName(params.logicName);
        viewModel.setTransformer(params.transformer);
        viewModel.setExtraParamsForLogic(params.extraParamsForLogic);

        viewModel.getBundles().observe(this, this::updateUIWithBundles);
        viewModel.getOnceHintMsg().observe(this, KxToast::showShort);
        viewModel.loadMoreGroupVisible().observe(this, visible -> {
            // A null value counts as hidden, so the margin becomes 0 rather than 64dp.
            boolean isVisible = Boolean.TRUE.equals(visible);

            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.bottomMargin
                    = isVisible ? DisplayUtils.dp2Px(Objects.requireNonNull(getContext()), 64.0F) : 0;
            refreshLayout.setLayoutParams(layoutParams);
        });

        // With autoStartLoad false neither the loading view nor the first reload happens, and
        // reload() must be called by hand.
        if (!params.autoStartLoad) {
            return;
        }
        // The loading overlay shows and hides with the view model's showLoading value.
        new LoadingView(getContext())
                .setContent("努力加载中...")
                .observe(this, viewModel.getShowLoading());
        viewModel.reload();
    }

    /**
     * Moves the list's bottom edge up by marginPx so the footer below it becomes visible.
     */
    private void updateListBottomMargin(int marginPx) {
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
        layoutParams.bottomMargin = marginPx;
        refreshLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onTouchUp(int type, float dy) {
        // Only type 2, the state onTouchMove shows with satisfyMode, may start a load. If loadMore
        // accepts, the footer stays up in loading mode. Any other release resets the footer to
        // slide mode, hides it and sets the margin to 0.
        if (type == 2 && tryLoadMore()) {
            loadMoreView.loadingMode();
            return;
        }
        loadMoreView.slideMode();
        updateListBottomMargin(0);
        loadMoreView.setVisibility(View.GONE);
    }

    @Override
    public void onTouchMove(int type, float dy) {
        // Type 0 hides the footer. Type 1 lets the gap follow the drag, e.g. dy 30 gives a 30px
        // margin. Other types open the gap to the footer's full measured height.
        if (type == 0) {
            loadMoreView.setVisibility(View.GONE);
        } else {
            loadMoreView.setVisibility(View.VISIBLE);
            if (type == 1) {
                loadMoreView.slideMode();
                updateListBottomMargin((int) dy);
            } else {
                int margin = loadMoreView.getMeasuredHeight();
                loadMoreView.satisfyMode();
                updateListBottomMargin(margin);
            }
        }
    }

    /**
     * Overridable. A true result keeps the footer in loading mode, and false collapses it.
     */
    protected boolean tryLoadMore() {
        return viewModel.loadMore();
    }

    protected RecyclerViewModel<BundleType> onCreateViewModel() {
        // Scoped to this fragment through ViewModelProviders.of(this); the raw class lookup is
        // unchecked against BundleType.
        return ViewModelProviders.of(this).get(RecyclerViewModel.class);
    }

    public void setParams(Params<ViewType, BundleType> params) {
        KxLog.d("RecyclerViewFragment", "setParams() @" + hashCode());
        this.params = params;
    }

    /**
     * This overload does not check viewModel, so call it only after initViewModel has created one.
     */
    public void updateLogicParams(String key, String value) {
        viewModel.updateExtraParamsForLogic(key, value);
    }

    /**
     * Replaces the whole extras map and is silently ignored before the view model exists.
     */
    public void updateLogicParams(Map<Object, Object> extraParamsForLogic) {
        if (viewModel == null) {
            return;
        }
        viewModel.setExtraParamsForLogic(extraParamsForLogic);
    }

    public GGCRecyclerView<ViewType, BundleType> getRecyclerView() {
        return recyclerView;
    }

    /**
     * Does nothing until initViewModel has created the view model.
     */
    public void reload() {
        if (viewModel == null) {
            return;
        }
        viewModel.reload();
    }

    public void updateUIWithBundles(@Nullable List<BundleType> bundles) {
        recyclerView.updateDataSource(bundles);
        // A null or empty list shows the empty hint image. Either way the refresh spinner is
        // stopped.
        emptyHintView.setVisibility(bundles == null || bundles.isEmpty() ? View.VISIBLE : View.GONE);
        refreshLayout.setRefreshing(false);
    }

    public void observeEmptyResult(LifecycleOwner owner, Observer<Boolean> observer){
        // Until the view model exists, the call re-posts itself to the main thread and retries on
        // each pass.
        if (viewModel == null) {
            ThreadDispatcher.defaultDispatcher()
                    .postOnMainThread(() -> observeEmptyResult(owner, observer));
            return;
        }
        viewModel.getSearchNothing().observe(owner, observer);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Configuration bag. The constructor takes the three required values and turns swipe refresh
     * on, while the chained setters fill the optional ones. firstPageIndex stays 0 unless
     * setFirstPageIndex is called.
     */
    public static class Params<ViewType extends View & IItemView<BundleType>, BundleType> {

        /**
         * A tag for debug
         */
        public String debugName;

        /**
         * {@link ViewType} 的 {@link Class} 对象
         */
        public Class<ViewType> itemViewClass;

        /**
         * 用于标明 {@link RecyclerViewModel} 调用哪个请求数据的逻辑
         */
        public String logicName;

        /**
         * {@link RecyclerViewFragment} 中每个 item view 显示的是 Bundle，
         * 相应的转换过程由 {@link RecyclerViewModel.IRecyclerTransformer} 负责。
         */
        public RecyclerViewModel.IRecyclerTransformer<BundleType> transformer;

        /**
         * 接口分页，从第几页开始请求？
         */
        public int firstPageIndex;

        /**
         * value的类型{@link Map<Object, Object>}
         */
        public Map<Object, Object> extraParamsForLogic;

        public GGCRecyclerView.OnItemClickListener<ViewType, BundleType> onClickListener;

        public Map<String, Object> dataForEachItem;

        /**
         * 是否开启下拉刷新，默认地每个 Fragment 都开启了
         */
        public boolean swipeRefreshEnable;

        /**
         * 是否自动开始加载数据，默认地为 true。
         * <p>
         * 调试时可能需要关闭此选项，手动调用 {@link RecyclerViewFragment#reload()}
         */
        public boolean autoStartLoad = true;

        public Params(Class<ViewType> itemViewClass,
                      String logicName,
                      RecyclerViewModel.IRecyclerTransformer<BundleType> transformer) {
            this.itemViewClass = itemViewClass;
            this.logicName = logicName;
            this.transformer = transformer;
            swipeRefreshEnable = true;
        }

        public Params<ViewType, BundleType> setFirstPageIndex(int firstPageIndex) {
            this.firstPageIndex = firstPageIndex;
            return this;
        }

        public Params<ViewType, BundleType> setExtraParamsForLogic(Map<Object, Object> extraParamsForLogic) {
            this.extraParamsForLogic = extraParamsForLogic;
            return this;
        }

        public Params<ViewType, BundleType> setOnClickListener(GGCRecyclerView.OnItemClickListener<ViewType, BundleType> onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Params<ViewType, BundleType> setDataForEachItem(Map<String, Object> dataForEachItem) {
            this.dataForEachItem = dataForEachItem;
            return this;
        }

        public Params<ViewType, BundleType> setSwipeRefreshEnable(boolean swipeRefreshEnable) {
            this.swipeRefreshEnable = swipeRefreshEnable;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            // Falls back to Object.toString when no debugName is set.
            return debugName == null ? super.toString() : debugName;
        }
    }

}
