/*
 * Footer shown under the list during a pull-up gesture. It has three modes, each setting the
 * spinner's visibility and the hint text. The fragment uses slideMode while the drag is short of
 * the threshold and satisfyMode once it passes it. It uses loadingMode after a load-more request
 * is accepted. The mode methods use the two sub-views found in onFindSubViews, so they assume that
 * lookup has already run.
 */
package com.autonavi.collection.recyclerview.recyclerview.fragment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.collection.recyclerview.R;
import com.autonavi.floor.android.ui.widget.GGCView;

public class LoadMoreView extends GGCView {

    /**
     * 加载中的进度条
     */
    private ProgressBar mProgressBar;

    /**
     * 显示加载中 | 上拉改为 松手更多
     */
    private TextView mHintTextView;

    public LoadMoreView(Context context) {
        super(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutID() {
        return R.layout.view_bottom_load_more;
    }

    @Override
    protected void onInitSelf() {

    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attributeSet) {

    }

    @Override
    protected void onFindSubViews() {
        mProgressBar = findViewById(R.id.progress_bar);
        mHintTextView = findViewById(R.id.hint_text_view);
    }

    @Override
    protected void onInitSubViews() {

    }

    public void slideMode() {
        // Only loadingMode shows the spinner; the other two modes hide it and change only the
        // hint.
        mProgressBar.setVisibility(GONE);
        mHintTextView.setText("上拉加载更多哦~");
    }

    public void satisfyMode() {
        mProgressBar.setVisibility(GONE);
        mHintTextView.setText("松手加载更多(^_^)");
    }

    public void loadingMode() {
        mProgressBar.setVisibility(VISIBLE);
        mHintTextView.setText("努力加载中...");
    }
}
