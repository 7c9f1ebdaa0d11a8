/*
 * A white, elevated cell from layout_two_radio_button_cell with a title, an error message group, a
 * RadioGroup of two buttons and the inherited dividers. Defaults fill the fields first, then XML
 * attributes override them. onInitSubViews applies them through the setters after onFindSubViews
 * has located the views. It then registers one RadioGroup listener that turns the checked view id
 * into index 0 or 1 for the caller's OnRadioButtonClickListener. Selection is not kept in a field;
 * it is read back from the first button.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.autonavi.floor.android.R;

/**
 *
 * <p>具有两个可选择按钮的定制CellView</p>
 */
public class GGCTwoRadioButtonCell extends GGCDividerCell implements IEditEnable {
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1, mRadioButton2;
    private TextView mTitleTextView, mErrorInfoTextView;
    private Group mErrorInfoGroup;
    private String mTitle, mErrorInfo, mRadioButton1Text, mRadioButton2Text;
    private boolean mIsErrorGroupHidden, mEditEnabled;
    private int mTitleSizePx;
    private @ColorInt int mTitleColor, mRadioButtonColor;
    private View mTopDividerView, mBottomDividerView;
    /**
     * Optional; while null, check changes are ignored.
     */
    private OnRadioButtonClickListener mListener;

    /**
     * 两个按钮选择监听接口
     */
    public interface OnRadioButtonClickListener {
        /**
         * 按钮选择事件监听回调
         * @param buttonIndex 0 - button1/ 1- button2
         */
        void onClick(int buttonIndex);
    }

    public GGCTwoRadioButtonCell(Context context) {
        super(context);
    }

    public GGCTwoRadioButtonCell(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public GGCTwoRadioButtonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutID() {
        return R.layout.layout_two_radio_button_cell;
    }

    @Override
    protected void onSetDefaultAttribute() {
        super.onSetDefaultAttribute();
        // Editing is enabled by default; the colors and size here are fallbacks for the attributes
        // read next.
        mEditEnabled = true;
        mTitleColor = getContext().getResources().getColor(R.color.md_black_normal_text);
        mRadioButtonColor = getContext().getResources().getColor(R.color.md_black_secondary_text);
        mTitleSizePx = sp2px(17);
    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attrs) {
        super.onReadAttributeSet(attrs);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.GGCTwoRadioButtonCell);
        mTitle = array.getString(R.styleable.GGCTwoRadioButtonCell_title);
        mErrorInfo = array.getString(R.styleable.GGCTwoRadioButtonCell_error_info);
        mEditEnabled = array.getBoolean(R.styleable.GGCTwoRadioButtonCell_edit_enable, mEditEnabled);
        mRadioButton1Text = array.getString(R.styleable.GGCTwoRadioButtonCell_radio_button_1_text);
        mRadioButton2Text = array.getString(R.styleable.GGCTwoRadioButtonCell_radio_button_2_text);
        // Inverted to mean hidden; an absent attribute gives true.
        mIsErrorGroupHidden = !array.getBoolean(R.styleable.GGCTwoRadioButtonCell_error_info_visible, false);
        mTitleColor = array.getColor(R.styleable.GGCTwoRadioButtonCell_title_color, mTitleColor);
        mRadioButtonColor = array.getColor(R.styleable.GGCTwoRadioButtonCell_radio_button_text_color, mRadioButtonColor);
        mTitleSizePx = array.getDimensionPixelSize(R.styleable.GGCTwoRadioButtonCell_title_text_size, mTitleSizePx);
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
        mErrorInfoTextView = findViewById(R.id.error_info_text_view);
        mErrorInfoGroup = findViewById(R.id.error_info_group);
        mRadioGroup = findViewById(R.id.radio_group);
        mRadioButton1 = findViewById(R.id.radio_button_1);
        mRadioButton2 = findViewById(R.id.radio_button_2);
        mTopDividerView = findViewById(R.id.top_divider_view);
        mBottomDividerView = findViewById(R.id.bottom_divider_view);
    }

    @Override
    protected void onInitSubViews() {
        super.onInitSubViews();
        setTitle(mTitle);
        setTitleColor(mTitleColor);
        setTitleSize(mTitleSizePx);
        setErrorInfoHidden(mIsErrorGroupHidden);
        // Runs after setErrorInfoHidden and decides the final state: empty or null text hides the
        // group, any text shows it.
        setErrorInfo(mErrorInfo);
        setRadioButtonText(mRadioButton1Text, mRadioButton2Text);
        setRadioButtonTextColor(mRadioButtonColor);
        // Runs after the color setters, so the disabled grey replaces the colors just applied.
        setEditEnabled(mEditEnabled);
        // mListener is read on every change, so setOnRadioButtonClickListener may be called before
        // or after this registration.
        mRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (mListener == null) return;
            // Example: checking radio_button_2 reports 1, and any id other than radio_button_1
            // also reports 1. Checks made through the setters below pass through this listener as
            // well.
            mListener.onClick(i == R.id.radio_button_1 ? 0 : 1);
        });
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
        mEditEnabled = editEnabled;
        // RadioGroup.setEnabled does not reach its children, so each button is disabled
        // separately.
        mRadioGroup.setEnabled(editEnabled);
        mRadioButton1.setEnabled(editEnabled);
        mRadioButton2.setEnabled(editEnabled);
        if (editEnabled) {
            mTitleTextView.setTextColor(mTitleColor);
            mRadioButton1.setTextColor(mRadioButtonColor);
            mRadioButton2.setTextColor(mRadioButtonColor);
        }else {
            int disableColor = getContext().getResources().getColor(R.color.md_black_disable);
            mTitleTextView.setTextColor(disableColor);
            mRadioButton1.setTextColor(disableColor);
            mRadioButton2.setTextColor(disableColor);
        }
    }

    /**
     * 设置Title
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * 设置ErrorInfo是否隐藏
     */
    public void setErrorInfoHidden(boolean hidden) {
        mErrorInfoGroup.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置ErrorInfo内容并根据内容判断是否隐藏
     */
    public void setErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
        mErrorInfoTextView.setText(errorInfo);
        // An empty or null string hides the group; any text shows it.
        setErrorInfoHidden(TextUtils.isEmpty(errorInfo));
    }

    /**
     * 设置两个Button的text
     */
    public void setRadioButtonText(String text1, String text2) {
        mRadioButton1.setText(text1);
        mRadioButton2.setText(text2);
    }

    /**
     * 设置第一个按钮选中状态
     */
    public void setFirstRadioButtonChecked(boolean checked) {
        // Passing false can leave neither button checked, which getCheckedButtonIndex reports as
        // 1.
        mRadioButton1.setChecked(checked);
    }

    /**
     * 第一个按钮是否处于选中状态
     */
    public boolean isFirstRadioButtonChecked() {
        return mRadioButton1.isChecked();
    }

    /**
     * 设置按钮点击事件监听
     */
    public void setOnRadioButtonClickListener(OnRadioButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * 已选中按钮的index
     */
    public int getCheckedButtonIndex() {
        // Returns 1 whenever the first button is unchecked, including when neither button is
        // checked.
        return isFirstRadioButtonChecked() ? 0 : 1;
    }

    /**
     * 设置Title颜色
     */
    public void setTitleColor(@ColorInt int titleColor) {
        mTitleColor = titleColor;
        mTitleTextView.setTextColor(mTitleColor);
    }

    /**
     * 设置按钮文字颜色
     */
    public void setRadioButtonTextColor(@ColorInt int radioButtonColor) {
        mRadioButtonColor = radioButtonColor;
        // Stored so setEditEnabled(true) can restore it; it also replaces the disabled grey while
        // editing is disabled.
        mRadioButton1.setTextColor(mRadioButtonColor);
        mRadioButton2.setTextColor(mRadioButtonColor);
    }

    /**
     * 选中第一个按钮
     */
    public void setFirstChecked() {
        // Each setChecked may notify mListener through the group's change listener.
        mRadioButton1.setChecked(true);
        mRadioButton2.setChecked(false);
    }

    /**
     * 选中第二个按钮
     */
    public void setSecondChecked() {
        mRadioButton2.setChecked(true);
        mRadioButton1.setChecked(false);
    }

    /**
     * 设置Title像素大小
     */
    public void setTitleSize(int titleSizePx) {
        mTitleSizePx = titleSizePx;
        // The pixel unit keeps the size from being converted again.
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSizePx);
    }
}
