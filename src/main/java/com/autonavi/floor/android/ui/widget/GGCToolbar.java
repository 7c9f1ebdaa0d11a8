/*
 * A white, elevated header from layout_ggc_tool_bar with a title, an optional subtitle, an
 * optional back image and a vertical divider. onReadAttributeSet stores the texts, the back image
 * resource and two flags. onInitSubViews needs the views found by onFindSubViews and applies those
 * values. Back clicks are left to setOnBackClickListener. Of the public methods, only setTitle may
 * be called before the views are found.
 */
package com.autonavi.floor.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.floor.android.R;

public class GGCToolbar extends GGCView {
    private TextView mTitleTextView, mSubTitleTextView;
    private String mTitle, mSubTitle;
    @DrawableRes
    private int mBackImageID;
    private View mVerticalDividerView;
    private ImageView mBackImageView;
    private boolean mShouldShowBackButton, mVerticalDividerVisible;

    public GGCToolbar(Context context) {
        super(context);
    }

    public GGCToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GGCToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutID() {
        return R.layout.layout_ggc_tool_bar;
    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.GGCToolbar);
        mTitle = array.getString(R.styleable.GGCToolbar_title);
        mSubTitle = array.getString(R.styleable.GGCToolbar_sub_title);
        // Without these attributes the back image is back_black and the back button shows.
        mBackImageID = array.getResourceId(R.styleable.GGCToolbar_back_image, R.drawable.back_black);
        mShouldShowBackButton = array.getBoolean(R.styleable.GGCToolbar_show_back_button, true);
        mVerticalDividerVisible = array.getBoolean(R.styleable.GGCToolbar_vertical_divider_visible, false);
        array.recycle();
    }

    @Override
    protected void onInitSelf() {
        setElevation(dp2px(3));
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onFindSubViews() {
        mTitleTextView = findViewById(R.id.title_text_view);
        mBackImageView = findViewById(R.id.mBackImageView);
        mSubTitleTextView = findViewById(R.id.sub_title_text_view);
        mVerticalDividerView = findViewById(R.id.vertical_divider_view);
    }

    @Override
    protected void onInitSubViews() {
        mTitleTextView.setText(mTitle);
        if (mShouldShowBackButton) {
            mBackImageView.setVisibility(View.VISIBLE);
            mBackImageView.setImageResource(mBackImageID);
            // This divider state is temporary; the statement after the branch overwrites it.
            mVerticalDividerView.setVisibility(View.VISIBLE);
        }else {
            mBackImageView.setVisibility(View.GONE);
            mVerticalDividerView.setVisibility(View.GONE);
        }
        // The final divider visibility depends only on vertical_divider_visible, default false;
        // showing or hiding the back button does not decide it.
        mVerticalDividerView.setVisibility(mVerticalDividerVisible ? View.VISIBLE : View.GONE);
        // Goes through setSubTitle so an empty subtitle is removed rather than shown blank.
        setSubTitle(mSubTitle);
    }

    /**
     * 返回按钮的点击事件监听
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        // Needs onFindSubViews to have run, or mBackImageView is null.
        mBackImageView.setOnClickListener(listener);
    }

    /**
     * 设置Title内容
     */
    public void setTitle(String title) {
        mTitle = title;
        // The null check lets the title be stored before the views exist; onInitSubViews then
        // shows the stored value.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * 设置SubTitle内容
     */
    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
        // Null and empty strings both hide the subtitle with GONE, so it takes no space.
        if (TextUtils.isEmpty(mSubTitle)) {
            mSubTitleTextView.setVisibility(View.GONE);
        }else {
            mSubTitleTextView.setVisibility(View.VISIBLE);
            mSubTitleTextView.setText(mSubTitle);
        }
    }
}
