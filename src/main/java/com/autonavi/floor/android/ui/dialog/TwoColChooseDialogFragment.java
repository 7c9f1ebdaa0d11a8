/*
 * Shows a two-column picker. The left column lists the top-level items and the right column lists
 * the sub-items of whichever left item is selected; confirm reports both choices. Each column is a
 * GGCRecyclerView padded with three empty rows at each end and snapped by a LinearSnapHelper, and
 * scroll listeners turn the first visible row position into a selected index. Scrolling the left
 * column replaces the right column's data with that item's padded sub-items. setDataSource must be
 * called before the view is created, and onConfirmClick maps the stored indices back to the
 * unpadded lists.
 */
package com.autonavi.floor.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.autonavi.floor.android.R;
import com.autonavi.floor.android.ui.toast.KxToast;
import com.autonavi.floor.android.ui.widget.recyclerview.GGCRecyclerView;
import com.autonavi.floor.android.ui.widget.recyclerview.IItemView;
import com.autonavi.floor.android.ui.wrapper.GGCOnScrollListener;

import java.util.LinkedList;
import java.util.List;

public class TwoColChooseDialogFragment extends android.support.v4.app.DialogFragment {

    private TextView mTitleTextView;
    private TextView mConfirmTextView;
    private TextView mCancelTextView;

    private GGCRecyclerView<ItemTextView, Item> mLeftRecyclerView;
    private GGCRecyclerView<ItemTextView, Item> mRightRecyclerView;

    /**
     * Holds the unpadded top-level items, and mLeftSelectedIndex indexes this list. It must
     * contain at least one item, because initViews reads element 0 for the right column.
     */
    private List<Item> mDataSource;

    private String mTitle;

    private OnConfirmClickListener mOnConfirmClickListener;

    /**
     * Both start at 0 and change only through scroll events. Confirming without scrolling
     * therefore picks the first item and its first sub-item.
     */
    private int mLeftSelectedIndex;
    private int mRightSelectedIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mDataSource == null) {
            // Recreated by the system: the data is not saved with the state, so the dialog closes.
            dismiss();
            return null;
        }
        View mRootView = inflater.inflate(R.layout.dialog_fragment_two_column, container, false);
        initData();
        findViews(mRootView);
        initViews();
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return mRootView;
    }

    public void setDataSource(String title, List<Item> dataSource) {
        mTitle = title;
        mDataSource = dataSource;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.mOnConfirmClickListener = listener;
    }

    private void findViews(View mRootView) {
        mTitleTextView = (TextView) mRootView.findViewById(R.id.title_text_view);
        mConfirmTextView = (TextView) mRootView.findViewById(R.id.confirm_text_view);
        mCancelTextView = (TextView) mRootView.findViewById(R.id.cancel_text_view);
        mLeftRecyclerView = (GGCRecyclerView<ItemTextView, Item>) mRootView.findViewById(R.id.left_recycler_view);
        mRightRecyclerView = (GGCRecyclerView<ItemTextView, Item>) mRootView.findViewById(R.id.right_recycler_view);
    }

    private void initViews() {
        // 初始化按钮事件
        final TwoColChooseDialogFragment fragment = this;
        mCancelTextView.setOnClickListener(view -> fragment.dismiss());
        mConfirmTextView.setOnClickListener(view -> fragment.onConfirmClick());

        // 初始化 左边列表
        GGCOnScrollListener leftOnScrollListener = new GGCOnScrollListener((recyclerView, dx, dy) -> {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The first visible row p of the padded list is used directly as an index into
            // mDataSource. Because three empty rows lead, real item p sits at padded row p+3. For
            // example, when padded row 2 is at the top, the fourth row shown is real item 2.
            int position = layoutManager.findFirstVisibleItemPosition();
            // A negative position means no row is visible. The previous selection is kept, and the
            // index is shown in a toast.
            if (position < 0) {
                KxToast.showShort("Index = " + position);
                return;
            }
            fragment.mLeftSelectedIndex = position;
            List<Item> subItems = (List<Item>) fragment.mDataSource.get(position).subItems();
            List<Item> rightDataSource = fragment.fillDataSource(subItems);
            fragment.mRightRecyclerView.updateDataSource(rightDataSource);
        });
        initRecyclerView(mLeftRecyclerView, mDataSource, leftOnScrollListener);

        // 初始化 右边列表
        GGCOnScrollListener rightOnScrollListener = new GGCOnScrollListener((recyclerView, dx, dy) -> {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            if (position < 0) {
                KxToast.showShort("Index = " + position);
                return;
            }
            fragment.mRightSelectedIndex = position;
        });
        // The right column starts with the sub-items of the first left item, matching the initial
        // left index of 0.
        initRecyclerView(mRightRecyclerView, (List<Item>) mDataSource.get(0).subItems(), rightOnScrollListener);

        // 初始化标题
        mTitleTextView.setText(mTitle);

    }

    private void onConfirmClick() {
        this.dismiss();
        Item leftItem = null;
        Item rightItem = null;
        // An index past the end leaves the matching item null. With four left items, a left index
        // of 5 passes null and null; a valid left item whose sub-item index is too large passes
        // that item and null.
        if (mLeftSelectedIndex < mDataSource.size()) {
            leftItem = mDataSource.get(mLeftSelectedIndex);
            if (leftItem != null && mRightSelectedIndex < leftItem.subItems().size()) {
                rightItem = leftItem.subItems().get(mRightSelectedIndex);
            }

        }
        if (mOnConfirmClickListener != null) {
            mOnConfirmClickListener.onClick(leftItem, rightItem);
        }
    }

    /**
     * The column shows a padded copy, so the given list is not changed. The snap helper makes
     * scrolling settle with a row aligned.
     */
    private void initRecyclerView(GGCRecyclerView<ItemTextView, Item> recyclerView, List<Item> dataSource, RecyclerView.OnScrollListener listener) {
        recyclerView.setItemViewClass(ItemTextView.class);

        List<Item> fData = fillDataSource(dataSource);
        recyclerView.updateDataSource(fData);
        recyclerView.addOnScrollListener(listener);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    // 前后各补三个空项
    @NonNull
    private List<Item> fillDataSource(List<Item> dataSource) {
        // Three add(0) calls put three empty rows before the data and three add calls put three
        // after it. For two items the result has eight rows, with the data at positions 3 and 4.
        List<Item> newList = new LinkedList<>();
        newList.addAll(dataSource);
        newList.add(0, new EmptyItem());
        newList.add(0, new EmptyItem());
        newList.add(0, new EmptyItem());
        newList.add(new EmptyItem());
        newList.add(new EmptyItem());
        newList.add(new EmptyItem());
        return newList;
    }

    private void initData() {
    }

    public interface Item {
        String getTitle();

        @NonNull
        List<? extends Item> subItems();
    }

    /**
     * Padding row with an empty title and no sub-items. It appears only in the padded display
     * lists, never in mDataSource.
     */
    public class EmptyItem implements Item {

        @NonNull
        @Override
        public List<? extends Item> subItems() {
            return new LinkedList<>();
        }

        @Override
        public String getTitle() {
            return "";
        }
    }

    /**
     * Row view that GGCRecyclerView creates from the class passed to setItemViewClass. Each row is
     * centered text tagged with its Item.
     */
    public static class ItemTextView extends AppCompatTextView implements IItemView<Item> {

        public ItemTextView(Context context) {
            super(context);
            this.setGravity(Gravity.CENTER);
        }

        public ItemTextView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            this.setGravity(Gravity.CENTER);
        }

        public ItemTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.setGravity(Gravity.CENTER);
        }

        @Override
        public void updateUIWithBundle(Item itemBundle) {
            this.setText(itemBundle.getTitle());
            this.setTag(itemBundle);
        }

        /**
         * Whatever size is requested, each row is forced to full width and 42 dp high, which is
         * 126 pixels at density 3.
         */
        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            params.height = dp2px(42);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            super.setLayoutParams(params);
        }

        @Override
        public void setData(String entityPoolName, Object entity) {

        }

        /**
         * With no context a density of 2 is assumed, so the row height becomes 84 pixels.
         */
        private int dp2px(float dpValue) {
            if (getContext() == null) {
                return (int) (dpValue * 2);
            } else {
                final float scale = getContext().getResources().getDisplayMetrics().density;
                return (int) (dpValue * scale);
            }
        }
    }

    public interface OnConfirmClickListener {
        void onClick(@Nullable Item leftItem, @Nullable Item rightItem);
    }
}
