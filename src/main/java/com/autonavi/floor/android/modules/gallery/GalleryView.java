/*
 * Full-screen photo browser built as a view. show adds it to a container and dismiss removes it
 * from its parent. The chained setters return this and store the photos, title and flags either
 * before or after showing. show attaches the view, sizes the status bar strip and posts the jump
 * to mIndex. A horizontal RecyclerView with page snapping shows the photos through GalleryAdapter,
 * and its scroll listener keeps mIndex on the current page, which the delete button and the
 * dismiss and scroll callbacks read. Tapping a photo toggles the toolbar group, and the back key
 * or back button dismisses the browser.
 */
package com.autonavi.floor.android.modules.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.floor.android.R;
import com.autonavi.floor.android.ui.widget.GGCView;
import com.autonavi.floor.android.ui.wrapper.GGCOnClickListener;
import com.autonavi.floor.android.ui.wrapper.GGCOnScrollListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GalleryView extends GGCView {
    public interface OnDismissCallback {
        void onWillDismiss(GalleryView galleryView, int index);
    }

    public interface OnScrolledCallback {
        void onScrolled(GalleryView galleryView, int currentIndex);
    }

    public interface OnDeleteCallback {
        void onDelete(GalleryView galleryView, int index);
    }

    private ImageView mBackImageView;
    private ImageView mDeleteImageView;
    private TextView mTitleTextView;
    private View mStatusBar;
    private View mToolbar;
    private Group mGroup;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;

    /**
     * Cached status bar height in pixels; 0 means no system value has been found yet, see
     * getStatusBarHeight.
     */
    private int mStatusBarHeight;
    private boolean mIsShowing;
    private boolean mIsDeleteEnable;
    /**
     * Page to show at start and, once shown, the page last reported by onScrolled; it is also the
     * position the delete button removes.
     */
    private int mIndex;

    /**
     * Owned list handed to the adapter; it is created in onInitSelf, so the setters that clear it
     * need that hook to have run first.
     */
    private List<Photo> mPhotos;

    private OnDismissCallback mDismissCallback;
    private OnScrolledCallback mScrolledCallback;
    private OnDeleteCallback mOnDeleteCallback;

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutID() {
        return R.layout.layout_gallery_view;
    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attributeSet) {

    }

    @Override
    protected void onInitSelf() {
        mPhotos = new LinkedList<>();
        // The view must hold focus for the key listener below to receive the back key.
        setFocusableInTouchMode(true);
        requestFocus();

        setOnKeyListener((v, keyCode, event) -> {
            // A back press returns false and may reach other handlers; only the release dismisses
            // the browser and is consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onFindSubViews() {
        mGroup = findViewById(R.id.top_view_group);
        mRecyclerView = findViewById(R.id.recycler_view);
        mStatusBar = findViewById(R.id.status_bar);
        mBackImageView = findViewById(R.id.back_image_view);
        mTitleTextView = findViewById(R.id.title_text_view);
        mToolbar = findViewById(R.id.tool_bar);
        mDeleteImageView = findViewById(R.id.right_action_image_view);
    }

    @Override
    protected void onInitSubViews() {
        mAdapter = new GalleryAdapter();
        // Passes on whatever setPhotos or setPhotoSource stored earlier, since those setters skip
        // the adapter while it is still null.
        mAdapter.updatePhotos(mPhotos);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(v -> changeToolbarVisible());
        // Snapping makes each swipe settle on a single page, so the first visible position read in
        // onScrolled matches the page on screen once motion stops.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        mBackImageView.setOnClickListener(v -> dismiss());
        mDeleteImageView.setOnClickListener(new GGCOnClickListener(() -> {
            // Removes the page at mIndex and then reports that same index to the callback; when
            // the last photo is gone the browser closes, otherwise it jumps back to the first
            // page.
            mAdapter.removeItem(mIndex);
            if (mOnDeleteCallback != null) {
                mOnDeleteCallback.onDelete(this, mIndex);
            }
            if (mAdapter.isDataSourceEmpty()) {
                dismiss();
            } else {
                mRecyclerView.scrollToPosition(0);
            }
        }));
    }

    /**
     * 设置 Photo 数据源
     *
     * @param photos photo 列表
     * @return self
     */
    public GalleryView setPhotos(@NonNull List<Photo> photos) {
        // Copies the entries instead of keeping the caller's list, so later edits to that list do
        // not reach the adapter.
        mPhotos.clear();
        mPhotos.addAll(photos);
        // Before onInitSubViews has run the adapter is null, and the list waits in mPhotos until
        // that hook passes it on.
        if (mAdapter != null) {
            mAdapter.updatePhotos(mPhotos);
        }
        return this;
    }

    /**
     * 通过字符串数据设置数据源，同 setPhotos()， 用法相同
     *
     * @param sources source 列表
     * @return self
     */
    public GalleryView setPhotoSource(@NonNull List<String> sources) {
        mPhotos.clear();
        // Each string becomes a Photo of type SOURCE_TYPE_FILE_URI, the default of the
        // one-argument constructor.
        List<Photo> list = new ArrayList<>(sources.size());
        for (String s : sources) {
            list.add(new Photo(s));
        }
        mPhotos.addAll(list);
        if (mAdapter != null) {
            mAdapter.updatePhotos(mPhotos);
        }
        return this;
    }

    /**
     * 黑色主题
     *
     * @return self
     */
    public GalleryView dark() {
        setColor(false);
        return this;
    }

    /**
     * 白色主题
     *
     * @return self
     */
    public GalleryView light() {
        setColor(true);
        return this;
    }

    /**
     * 隐藏 status bar
     *
     * @return self
     */
    public GalleryView hideStatusBar() {
        mStatusBar.setVisibility(GONE);
        return this;
    }

    /**
     * 设置初始展示的图片 index
     *
     * @param index index
     * @return self
     */
    public GalleryView setIndex(int index) {
        // The posted scroll in show reads this, so a new value moves the pager at the next show;
        // until a scroll overwrites it, it also decides which page the delete button removes.
        mIndex = index;
        return this;
    }

    /**
     * 标题
     *
     * @param title title
     * @return self
     */
    public GalleryView setTitle(CharSequence title) {
        mTitleTextView.setText(title);
        return this;
    }

    /**
     * dismiss 回调
     *
     * @param dismissCallback callback
     * @return self
     */
    public GalleryView setOnDismissCallback(OnDismissCallback dismissCallback) {
        mDismissCallback = dismissCallback;
        return this;
    }

    /**
     * 滑动到某一页面时回调
     *
     * @param scrolledCallback callback
     * @return self
     */
    public GalleryView setOnScrolledCallback(OnScrolledCallback scrolledCallback) {
        mScrolledCallback = scrolledCallback;
        return this;
    }

    /**
     * 删除的回调
     *
     * @param deleteCallback callback
     * @return self
     */
    public GalleryView setOnDeleteCallback(OnDeleteCallback deleteCallback) {
        mOnDeleteCallback = deleteCallback;
        return this;
    }

    /**
     * 是否支持删除
     *
     * @param enable enable
     * @return self
     */
    public GalleryView setDeleteEnable(boolean enable) {
        mIsDeleteEnable = enable;
        // The flag is kept so changeToolbarVisible brings the icon back only when deleting is
        // allowed.
        mDeleteImageView.setVisibility(enable ? VISIBLE : GONE);
        return this;
    }

    /**
     * 展示图片浏览器
     *
     * @param container 容器布局
     * @return self
     */
    public GalleryView show(ViewGroup container) {
        // A status bar height of 0 makes show hide the status bar strip.
        show(container, 0);
        return this;
    }

    /**
     * 展示图片浏览器
     *
     * @param activity activity
     * @return self
     */
    public GalleryView show(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // If the decor view is not a ViewGroup, nothing is shown and isShowing stays false.
        if (!(view instanceof ViewGroup)) {
            return this;
        }
        // The decor view spans the system status bar, so the strip is sized to that height to keep
        // the toolbar below it.
        show(((ViewGroup) view), getStatusBarHeight());
        return this;
    }

    /**
     * 展示图片浏览器
     *
     * @param fragment fragment
     * @return self
     */
    public GalleryView show(Fragment fragment) {
        show(fragment.getActivity());
        return this;
    }

    /**
     * 隐藏浏览器
     */
    public void dismiss() {
        // Returns early when the view is not attached, so a second call fires no callback and
        // leaves mIsShowing unchanged.
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        if (mDismissCallback != null) {
            // Runs before removal, while the view is still attached, and passes the last known
            // page index.
            mDismissCallback.onWillDismiss(this, mIndex);
        }
        ((ViewGroup) getParent()).removeView(this);
        mIsShowing = false;
    }

    /**
     * 是否正在展示图片浏览器
     *
     * @return show 是否在展示
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    protected void setColor(boolean light) {
        mStatusBar.setBackgroundColor(light ? Color.WHITE : Color.parseColor("#1D1D1D"));
        mBackImageView.setImageResource(light ? R.drawable.ic_arrow_back_black_24dp : R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setBackgroundColor(light ? Color.WHITE : Color.parseColor("#303030"));
        mTitleTextView.setTextColor(light ? Color.parseColor("#DE000000") : Color.WHITE);
        setBackgroundColor(Color.WHITE);
    }

    protected void show(ViewGroup container, int statusBarHeight) {
        // Match-parent params make the browser cover the whole container.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));
        container.addView(this);
        if (statusBarHeight == 0) {
            mStatusBar.setVisibility(GONE);
        } else {
            // The cast requires the strip's parent in the layout to be a ConstraintLayout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mStatusBar.getLayoutParams();
            params.height = statusBarHeight;
            mStatusBar.setLayoutParams(params);
        }
        // Posted so the scroll to mIndex runs after the view is attached; from then on the
        // listener copies the visible page into mIndex whenever the list scrolls.
        post(() -> {
            mRecyclerView.addOnScrollListener(new GGCOnScrollListener((recyclerView, dx, dy) -> onScrolled()));
            mRecyclerView.scrollToPosition(mIndex);
        });
        mIsShowing = true;
    }

    protected void changeToolbarVisible() {
        // Example: with the group visible, next is false, so the background turns #1D1D1D and the
        // group and delete icon hide. A second tap shows the group on white, with the delete icon
        // only if setDeleteEnable(true) was called.
        boolean next = mGroup.getVisibility() == GONE;
        setBackgroundColor(next ? Color.WHITE : Color.parseColor("#1D1D1D"));
        mGroup.setVisibility(next ? VISIBLE : GONE);
        mDeleteImageView.setVisibility(next ? (mIsDeleteEnable ? View.VISIBLE : GONE) : GONE);
    }

    protected void onScrolled() {
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }
        // With snapping this is the page on screen once motion stops. Mid-swipe it is the leftmost
        // partly visible page, and it is RecyclerView.NO_POSITION (-1) when nothing is laid out.
        mIndex = manager.findFirstVisibleItemPosition();
        if (mScrolledCallback != null) {
            mScrolledCallback.onScrolled(this, mIndex);
        }
    }

    protected int getStatusBarHeight() {
        // Only a positive system value is cached; the fallback is not, so the lookup is retried on
        // the next call.
        if (mStatusBarHeight > 0) {
            return mStatusBarHeight;
        }

        int statusBarHeight = getDimen("status_bar_height");
        if (statusBarHeight > 0) {
            mStatusBarHeight = statusBarHeight;
            return mStatusBarHeight;
        }
        return dp2px(24);
    }

    protected int getDimen(String name) {
        int dimenId;
        Resources resources = getContext().getResources();

        // Looks the name up among the platform's own dimension resources; getIdentifier returns 0
        // when there is none, which yields 0 here.
        dimenId = resources.getIdentifier(name, "dimen", "android");
        if (dimenId > 0) {
            return resources.getDimensionPixelSize(dimenId);
        }

        return 0;
    }
}
