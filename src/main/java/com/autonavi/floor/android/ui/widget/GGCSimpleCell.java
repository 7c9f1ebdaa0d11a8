/*
 * A white, slightly elevated cell built from layout_simple_cell. It shows a title, a subtitle, a
 * required marker, a right arrow, an error message group and the inherited dividers. Defaults are
 * set first and then overridden by XML attributes. onInitSubViews then pushes the stored values
 * through the public setters once onFindSubViews has located the child views. Those setters
 * dereference the views, so they must not run before onFindSubViews.
 */
package com.autonavi.floor.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.floor.android.R;

/**
 *
 * <p>自定义简洁CellView</p>
 */
public class GGCSimpleCell extends GGCDividerCell implements IEditEnable {
    /**
     * Values of the arrow_visible attribute; they differ from the View visibility constants, so
     * onReadAttributeSet maps them.
     */
    private static final int _VISIBLE = 0;
    private static final int _GONE = 1;
    private static final int _INVISIBLE = 2;
    private TextView mTitleTextView, mSubTitleTextView, mRequiredTextView, mErrorInfoTextView;
    private ImageView mArrowImageView;
    private String mTitle, mSubTitle, mErrorInfo;
    private boolean mIsRequired, mEditEnabled, mIsErrorGroupHidden;
    private Group mErrorInfoGroup;
    /**
     * Text sizes are in pixels; mArrowVisibility holds a View visibility constant.
     */
    private int mTitleSize, mSubTitleSize, mArrowVisibility;
    private @ColorInt int mTitleColor, mSubTitleColor;
    private View mTopDividerView, mBottomDividerView;

    public GGCSimpleCell(Context context) {
        super(context);
    }

    public GGCSimpleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GGCSimpleCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutID() {
        return R.layout.layout_simple_cell;
    }

    @Override
    protected void onSetDefaultAttribute() {
        super.onSetDefaultAttribute();
        // Default sizes go through sp2px and are stored as pixels, matching what the attribute
        // reads below return.
        mTitleSize = sp2px(17);
        mSubTitleSize = sp2px(14);
        mTitleColor = getContext().getResources().getColor(R.color.md_black_normal_text);
        mSubTitleColor = getContext().getResources().getColor(R.color.md_black_secondary_text);
        mArrowVisibility = View.VISIBLE;
        mEditEnabled = true;
    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attrs) {
        super.onReadAttributeSet(attrs);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.GGCSimpleCell);
        mTitle = array.getString(R.styleable.GGCSimpleCell_title);
        mSubTitle = array.getString(R.styleable.GGCSimpleCell_sub_title);
        mErrorInfo = array.getString(R.styleable.GGCSimpleCell_error_info);
        mTitleSize = array.getDimensionPixelSize(R.styleable.GGCSimpleCell_title_text_size, mTitleSize);
        mIsRequired = array.getBoolean(R.styleable.GGCSimpleCell_required, false);
        // Falls back to the default from onSetDefaultAttribute, which is true.
        mEditEnabled = array.getBoolean(R.styleable.GGCSimpleCell_edit_enable, mEditEnabled);
        mSubTitleSize = array.getDimensionPixelSize(R.styleable.GGCSimpleCell_sub_title_text_size, mSubTitleSize);
        // Inverted so the field means hidden; an absent attribute gives true.
        mIsErrorGroupHidden = !array.getBoolean(R.styleable.GGCSimpleCell_error_info_visible, false);
        mTitleColor = array.getColor(R.styleable.GGCSimpleCell_title_color, mTitleColor);
        mSubTitleColor = array.getColor(R.styleable.GGCSimpleCell_sub_title_color, mSubTitleColor);
        // Example: 2 maps to View.INVISIBLE and 1 to View.GONE; 0 or any other value gives
        // View.VISIBLE.
        int arrow_invisibility = array.getInt(R.styleable.GGCSimpleCell_arrow_visible, _VISIBLE);
        if (arrow_invisibility == _INVISIBLE) {
            mArrowVisibility = View.INVISIBLE;
        } else if (arrow_invisibility == _GONE) {
            mArrowVisibility = View.GONE;
        } else {
            mArrowVisibility = View.VISIBLE;
        }
        array.recycle();
    }

    @Override
    protected void onInitSelf() {
        setBackgroundColor(Color.WHITE);
        setElevation(dp2px(1));
    }

    @Override
    protected void onFindSubViews() {
        mTitleTextView = findViewById(R.id.title_text_view);
        mSubTitleTextView = findViewById(R.id.second_title_text_view);
        mRequiredTextView = findViewById(R.id.required_text_view);
        mArrowImageView = findViewById(R.id.arrow_right);
        mErrorInfoTextView = findViewById(R.id.error_info_text_view);
        mErrorInfoGroup = findViewById(R.id.error_info_group);
        mTopDividerView = findViewById(R.id.top_divider_view);
        mBottomDividerView = findViewById(R.id.bottom_divider_view);
    }

    @Override
    protected void onInitSubViews() {
        // Super applies divider visibility and margins, which needs getTopDivider and
        // getBottomDivider to already return the views found in onFindSubViews.
        super.onInitSubViews();
        setTitle(mTitle);
        setTitleColor(mTitleColor);
        setTitleSize(mTitleSize);
        setSubTitle(mSubTitle);
        setSubTitleColor(mSubTitleColor);
        setSubTitleSize(mSubTitleSize);
        setRequired(mIsRequired);
        setRightArrowVisibility(mArrowVisibility);
        // setErrorInfo on the next line calls setErrorInfoHidden again with whether the text is
        // empty. An empty or null error text therefore ends hidden, and a non-empty one ends
        // visible, whatever error_info_visible said.
        setErrorInfoHidden(mIsErrorGroupHidden);
        setErrorInfo(mErrorInfo);
        // Runs last, so a disabled cell's grey replaces the colors applied just above.
        setEditEnabled(mEditEnabled);
    }

    @Nullable
    @Override
    protected View getTopDivider() {
        return mTopDividerView;
    }

    @Nullable
    @Override
    protected View getBottomDivider() {
        return mBottomDividerView;
    }

    @Override
    public boolean isEditEnabled() {
        return mEditEnabled;
    }

    @Override
    public void setEditEnabled(boolean editEnabled) {
        mEditEnabled  =editEnabled;
        // Disables this view itself as well as changing the text colors.
        setEnabled(mEditEnabled);
        if (editEnabled) {
            // Restores the stored colors, which the disabled branch never overwrites.
            mTitleTextView.setTextColor(mTitleColor);
            mSubTitleTextView.setTextColor(mSubTitleColor);
        }else {
            int disableColor = getContext().getResources().getColor(R.color.md_black_disable);
            mTitleTextView.setTextColor(disableColor);
            mSubTitleTextView.setTextColor(disableColor);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        mTitleTextView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
        mSubTitleTextView.setText(subTitle);
    }

    public void setRequired(boolean required) {
        mIsRequired = required;
        mRequiredTextView.setVisibility(required ? View.VISIBLE : View.GONE);
    }

    public void setRightArrowVisibility(int visibility) {
        mArrowVisibility = visibility;
        mArrowImageView.setVisibility(visibility);
    }

    public void setErrorInfoHidden(boolean hidden) {
        mIsErrorGroupHidden = hidden;
        mErrorInfoGroup.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
        mErrorInfoTextView.setText(errorInfo);
        // Empty or null text hides the error group; any text shows it.
        setErrorInfoHidden(TextUtils.isEmpty(errorInfo));
    }

    public void setTitleColor(@ColorInt int titleColor) {
        mTitleColor = titleColor;
        // Applies even while editing is disabled, replacing the disabled grey until setEditEnabled
        // runs again.
        mTitleTextView.setTextColor(mTitleColor);
    }

    public void setSubTitleColor(@ColorInt int subTitleColor) {
        mSubTitleColor = subTitleColor;
        mSubTitleTextView.setTextColor(mSubTitleColor);
    }

    public void setTitleSize(int titleSizePx) {
        mTitleSize = titleSizePx;
        // The pixel unit keeps the already converted size from being scaled a second time.
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
    }

    public void setSubTitleSize(int subTitleSizePx) {
        mSubTitleSize = subTitleSizePx;
        mSubTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTitleSize);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }
}
