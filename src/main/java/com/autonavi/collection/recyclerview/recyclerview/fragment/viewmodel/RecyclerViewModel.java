/*
 * Loads a list page by page through a named logic call and exposes the combined items as LiveData
 * for a recycler view. reload or loadMore asks onLoadMore for the next page index, passing extra
 * parameters plus pageIndex and pageSize. The callback turns the result into items with the
 * transformer and hands them to appendBundles. appendBundles adds them to both the flat list and
 * the per-page map. Loading flags, the last load time and the page counters are shared by these
 * methods, so the logic name and transformer must be set before the first load.
 */
package com.autonavi.collection.recyclerview.recyclerview.fragment.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.autonavi.floor.android.extention.GGCLiveData;
import com.autonavi.floor.android.modules.mvvm.viewmodel.BaseViewModel;
import com.prinefen.router.logic.LogicRouter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecyclerViewModel<BundleType> extends BaseViewModel {

    /**
     * Turns a raw logic result into page items. Returning null leaves mHasMoreData unchanged,
     * while a list shorter than pageSize ends paging.
     */
    public interface IRecyclerTransformer<BundleType> {
        @Nullable
        List<BundleType> transform(RecyclerViewModel<BundleType> viewModel, @NonNull Object data);
    }

    /**
     * 最小重新加载时间间隔（毫秒）
     */
    public long minReloadInterval = 1000;
    /**
     * Expected item count per page; a shorter transformed page means the last page was reached,
     * e.g. 15 items against 20.
     */
    public int pageSize = 20;
    /**
     * Set only when a response succeeds, so failed requests do not start the reload interval.
     */
    protected long mLastLoadTime;
    protected boolean mIsLoading;
    protected boolean mHasMoreData;
    protected int mFirstPageIndex = 0;
    /**
     * Starts one below the first page, so with mFirstPageIndex 0 it is -1 and the first loadMore
     * requests page 0.
     */
    protected int mCurrentPageIndex = mFirstPageIndex - 1;
    protected String mLogicName;
    protected GGCLiveData<List<BundleType>> mBundles;
    /**
     * Keeps each loaded page's items by page index so a single page can be removed and the flat
     * list rebuilt.
     */
    protected SparseArray<List<BundleType>> mPage2Bundles;
    protected IRecyclerTransformer<BundleType> mTransformer;

    protected MutableLiveData<Boolean> mLoadSuccessEvent;
    protected MutableLiveData<Boolean> mLoadMoreGroupVisible;
    protected MutableLiveData<Boolean> mSearchNothing;
    protected Map<Object, Object> mExtraParamsForLogic;

    @SuppressLint("UseSparseArrays")
    public RecyclerViewModel(Application application) {
        super(application);
        mBundles = new GGCLiveData<>();
        mBundles.setValue(new LinkedList<>());
        mPage2Bundles = new SparseArray<>();
        mLoadSuccessEvent = new GGCLiveData<>();
        mLoadMoreGroupVisible = new GGCLiveData<>();
        mSearchNothing = new MutableLiveData<>();
        mHasMoreData = true;

    }

    @MainThread
    public boolean reload() {
        Log.d("RecyclerViewModel", "reload");
        // Both conditions are needed: a load in flight or a success less than minReloadInterval
        // ago makes reload do nothing and return false.
        if (!mIsLoading && System.currentTimeMillis() - mLastLoadTime >= minReloadInterval) {
            mHasMoreData = true;
            clearAllData();
            return loadMore();
        }
        return false;
    }

    public boolean loadMore() {
        return onLoadMore(mCurrentPageIndex + 1);
    }

    @MainThread
    public void clearAllData() {
        // The list is cleared in place and observers are notified by hand, since the LiveData
        // value itself is not replaced.
        mBundles.getValue().clear();
        mBundles.notifyObservers();
        mPage2Bundles.clear();
        mCurrentPageIndex = mFirstPageIndex - 1;
    }

    @MainThread
    public void clearDataAtPage(int pageIndex) {
        mPage2Bundles.remove(pageIndex);
        mBundles.getValue().clear();
        int pageCount = mPage2Bundles.size();
        // SparseArray iterates in ascending key order, so the rebuilt list keeps page order after
        // the removed page is dropped.
        for (int i = 0; i < pageCount; i++) {
            List<BundleType> bundles = mPage2Bundles.valueAt(i);
            if (bundles != null) {
                mBundles.getValue().addAll(bundles);
            }
        }
        mBundles.notifyObservers();
    }

    protected boolean onLoadMore(int pageIndex) {
        if (!mHasMoreData) {
            postOnceHintMsg("没有更多数据啦！");
            return false;
        }
        // Example: last success at 5000 ms with the default 1000 ms interval, so a call at 5600 ms
        // returns false and a call at 6000 ms proceeds.
        if (!mIsLoading && System.currentTimeMillis() - mLastLoadTime >= minReloadInterval) {
            Log.d("RecyclerViewModel", "onLoadMore(" + pageIndex + ")");
            mIsLoading = true;
            // The load-more indicator is shown only for later pages, not for the first page.
            if (pageIndex != mFirstPageIndex) {
                mLoadMoreGroupVisible.postValue(true);
            }
            Map<Object, Object> params;
            if (mExtraParamsForLogic != null) {
                // The extras are copied so that adding pageIndex and pageSize never changes the
                // caller's map; these two keys override any extras with the same names.
                params = new HashMap<>(mExtraParamsForLogic);
            } else {
                params = new HashMap<>();
            }
            params.put("pageIndex", pageIndex);
            params.put("pageSize", pageSize);
            LogicRouter.asynExecute(mLogicName, params, result -> {
                if (result.isFailure()) {
                    mLoadMoreGroupVisible.postValue(false);
                    mLoadSuccessEvent.postValue(false);
                    postOnceHintMsg("加载失败");
                    // The loading flag is cleared so a later call can retry.
                    mIsLoading = false;
                    return;
                }
                mLastLoadTime = System.currentTimeMillis();
                if (result.data != null) {
                    List<BundleType> bundles = mTransformer.transform(this, result.data);
                    //说明此时的LoadResult已经没有更多数据可以加载了，那么置标记位false
                    boolean transformedBundlesNoEnough = bundles != null && bundles.size() < pageSize;
                    // An empty list (size 0) also ends paging, but a null list does not.
                    if (transformedBundlesNoEnough) {
                        mHasMoreData = false;
                    }
                    appendBundles(pageIndex, bundles);
                }
                mLoadMoreGroupVisible.postValue(false);
                mIsLoading = false;
            });
            return true;
        } else {
            return false;
        }
    }

    @MainThread
    protected void appendBundles(int pageIndex, List<BundleType> bundles) {
        //查找不到目标数据
        boolean searchNothing = bundles == null || bundles.isEmpty();
        //如果是首次加载，就回发是否找到数据的消息
        boolean firstLoad = pageIndex == mFirstPageIndex;
        if (firstLoad) {
            //现在假设是在主线程
            mSearchNothing.postValue(searchNothing);
        }
        if (searchNothing) {
            return;
        }
        // The page index advances only when items arrived, so an empty or null page leaves the
        // next loadMore requesting the same index.
        mCurrentPageIndex = pageIndex;
        mBundles.getValue().addAll(bundles);
        mBundles.notifyObservers();
        mPage2Bundles.put(pageIndex, bundles);
    }

    public void setFirstPageIndex(int firstPageIndex) {
        mFirstPageIndex = firstPageIndex;
        // Resets the counter so the next loadMore starts at the new first page, e.g.
        // firstPageIndex 1 gives current index 0.
        mCurrentPageIndex = mFirstPageIndex - 1;
    }

    public void setLogicName(String mLogicName) {
        this.mLogicName = mLogicName;
    }

    public void setTransformer(IRecyclerTransformer<BundleType> transformer) {
        this.mTransformer = transformer;
    }

    public void setExtraParamsForLogic(Map<Object, Object> extraParams) {
        mExtraParamsForLogic = extraParams;
    }

    public void updateExtraParamsForLogic(String key, String value) {
        if (mExtraParamsForLogic == null) {
            // The map is created on first use, so keys can be added before any map was set.
            mExtraParamsForLogic = new HashMap<>();
        }
        mExtraParamsForLogic.put(key, value);
    }

    public MutableLiveData<Boolean> getSearchNothing() {
        return mSearchNothing;
    }

    public LiveData<List<BundleType>> getBundles() {
        return mBundles;
    }

    public LiveData<Boolean> loadMoreGroupVisible() {
        return mLoadMoreGroupVisible;
    }
}
