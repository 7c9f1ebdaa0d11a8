/*
 * A labelled text-entry section: a title, a subtitle, a required marker, a character counter, an
 * error line and an edit box, all inflated from one layout. The base class's init sequence sets
 * the colour and limit defaults, reads the XML attributes into the fields, finds the child views,
 * and then pushes each field to them through the public setters. Those setters therefore also
 * serve as the runtime API. Each setter stores its value in a field before touching any view, and
 * later code reads those fields again, such as the enabled colours when editing is switched back
 * on.
 */
package com.autonavi.floor.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.autonavi.floor.android.R;
import com.autonavi.floor.android.ui.wrapper.TextWatcher;

public class SectionTextView extends GGCView implements IEditEnable {

    private String mTitle;                 /* 标题 */
    private String mSubTitle;              /* 子标题 */
    private String mHintText;              /* 提示文字 */
    private String mErrorInfo;             /* 错误消息提示 */
    private boolean mIsRequired;           /* 是否是必填字段 */
    private int mTitleColor;               /* 记录标题的颜色 */
    private int mEditTextColor;            /* 记录编辑框的颜色 */
    private boolean mEditEnabled;          /* 是否可以编辑*/
    /**
     * A negative value means no limit: the counter is hidden and no length filter is installed.
     */
    private int mMaxCharCount;             /* 输入的最大字符数量 */
    /**
     * Updated by the watcher added in onInitSubViews on every text change, and shown by
     * setMaxCharCount when a limit is set.
     */
    private int mCurrentCharCount;         /* 当前输入的字符数量 */
    private boolean mIsErrorGroupHidden;   /* 是否隐藏错误信息 */

    private TextView mTitleTextView;          /* 显示标题 */
    private TextView mSubTitleTexTView;       /* 显示子标题 */
    private Group mErrorInfoGroup;            /* 错误信息的分组 */
    private TextView mErrorInfoTextView;      /* 显示错误信息 */
    private TextView mCharCountIndicatorTextView; /* 显示已输入的字符数：NN/MAX */
    private TextView mRequiredIndicatorTextView;  /* 是否必填 */
    private AppCompatEditText mEditText;

    public SectionTextView(Context context) {
        super(context);
    }

    public SectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutID() {
        return R.layout.layout_section_text_view;
    }

    @Override
    protected void onSetDefaultAttribute() {
        super.onSetDefaultAttribute();
        // These run before onReadAttributeSet, which passes them as fallbacks, so they survive
        // when the XML omits title_color, edit_text_color, edit_enable or max_char_count.
        mTitleColor = getContext().getResources().getColor(R.color.md_black_normal_text);
        mEditTextColor = getContext().getResources().getColor(R.color.md_black_secondary_text);
        mEditEnabled = true;
        mMaxCharCount = -1;
    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SectionTextView);
        mTitle = ta.getString(R.styleable.SectionTextView_title);
        mSubTitle = ta.getString(R.styleable.SectionTextView_sub_title);
        mMaxCharCount = ta.getInt(R.styleable.SectionTextView_max_char_count, mMaxCharCount);
        mIsRequired = ta.getBoolean(R.styleable.SectionTextView_required, false);
        mHintText = ta.getString(R.styleable.SectionTextView_hint_text);
        mEditEnabled = ta.getBoolean(R.styleable.SectionTextView_edit_enable, mEditEnabled);
        // The attribute says visible and the field stores hidden, hence the negation; an absent
        // attribute means hidden.
        mIsErrorGroupHidden = !ta.getBoolean(R.styleable.SectionTextView_error_info_visible, false);
        mErrorInfo = ta.getString(R.styleable.SectionTextView_error_info);
        mTitleColor = ta.getColor(R.styleable.SectionTextView_title_color, mTitleColor);
        mEditTextColor = ta.getColor(R.styleable.SectionTextView_edit_text_color, mEditTextColor);
        ta.recycle();
    }

    @Override
    protected void onInitSelf() {
        this.setBackgroundColor(Color.WHITE);
        // One dp converted to pixels and truncated, e.g. 2 px at density 2.0.
        this.setElevation(dp2px(1.0f));
    }

    @Override
    protected void onFindSubViews() {
        // Runs after the layout is inflated, so every ID must exist in layout_section_text_view; a
        // missing one leaves a null field that the setters in onInitSubViews then use.
        mTitleTextView = findViewById(R.id.title_text_view);
        mSubTitleTexTView = findViewById(R.id.sub_title_text_view);
        mCharCountIndicatorTextView = findViewById(R.id.char_count_text_view);
        mRequiredIndicatorTextView = findViewById(R.id.required_text_view);
        mErrorInfoGroup = findViewById(R.id.error_info_group);
        mErrorInfoTextView = findViewById(R.id.error_info_text_view);
        mEditText = findViewById(R.id.edit_text);

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onInitSubViews() {
        // The setters read the fields filled by onReadAttributeSet and need the views found in
        // onFindSubViews, so this must run after both.
        this.setTitle(mTitle);
        this.setTitleColor(mTitleColor);
        this.setSubTitle(mSubTitle);
        this.setMaxCharCount(mMaxCharCount);
        mEditText.clearFocus();
        this.setHintText(mHintText);
        this.setEditTextColor(mEditTextColor);
        this.setMaxCharCount(mMaxCharCount);
        // Keeps the count and the counter text current, e.g. 5 characters with a limit of 20 shows
        // 5/20; with no limit the text is still written but the counter stays hidden.
        mEditText.addTextChangedListener(new TextWatcher(editable -> {
            mCurrentCharCount = editable.length();
            mCharCountIndicatorTextView.setText(mCurrentCharCount + "/" + mMaxCharCount);
        }));
        this.setRequired(mIsRequired);
        this.setEditEnabled(mEditEnabled);
        // The final visibility comes from setErrorInfo on the next line, which hides the group
        // exactly when the error text is null or empty.
        this.setErrorInfoHidden(mIsErrorGroupHidden);
        this.setErrorInfo(mErrorInfo);
    }

    @Override
    public boolean isEditEnabled() {
        return mEditEnabled;
    }

    @Override
    public void setEditEnabled(boolean editable) {
        // Disabling greys both the title and the text; enabling restores the stored colours, which
        // is why the colour setters keep them in fields. The disabled branch leaves the focusable
        // flags untouched.
        mEditEnabled = editable;
        mEditText.setEnabled(editable);
        if (editable) {
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mTitleTextView.setTextColor(mTitleColor);
            mEditText.setTextColor(mEditTextColor);
        } else {
            int disableColor = getContext().getResources().getColor(R.color.md_black_disable);
            mTitleTextView.setTextColor(disableColor);
            mEditText.setTextColor(disableColor);
        }
    }

    /**
     * Returns an empty string rather than null when the edit box has no Editable.
     */
    public String getContains() {
        Editable editable = mEditText.getText();
        return editable == null ? "" : editable.toString();
    }

    public void setContains(String text) {
        mEditText.setText(text);
    }

    public void setTitle(String title) {
        mTitle = title;
        // Null and empty titles both put an empty string on the view, while the field keeps the
        // value that was passed in.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTextView.setText(mTitle);
        } else {
            mTitleTextView.setText("");
        }
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
        if (!TextUtils.isEmpty(mSubTitle)) {
            mSubTitleTexTView.setText(mSubTitle);
        } else {
            mSubTitleTexTView.setText("");
        }
    }

    public void setRequired(boolean required) {
        mIsRequired = required;
        mRequiredIndicatorTextView.setVisibility(mIsRequired ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("SetTextI18n")
    public void setMaxCharCount(int maxCharCount) {
        mMaxCharCount = maxCharCount;
        // setFilters replaces the whole filter array, so a negative limit removes every input
        // filter on the edit box. Zero or more installs a LengthFilter that truncates longer
        // input, e.g. a limit of 10 keeps the first 10 characters of a paste.
        if (mMaxCharCount < 0) {
            mCharCountIndicatorTextView.setVisibility(View.GONE);
            mEditText.setFilters(new InputFilter[0]);
        } else {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxCharCount)});
            mCharCountIndicatorTextView.setVisibility(View.VISIBLE);
            // Shows the count at once, because the watcher only refreshes it when the text
            // changes.
            mCharCountIndicatorTextView.setText(mCurrentCharCount + "/" + mMaxCharCount);
        }
    }

    public void setHintText(String hint) {
        mHintText = hint;
        if (!TextUtils.isEmpty(mHintText)) {
            mEditText.setHint(mHintText);
        } else {
            mEditText.setHint("");
        }
    }

    public void setTitleColor(@ColorInt int color) {
        mTitleColor = color;
        mTitleTextView.setTextColor(mTitleColor);
    }

    public void setEditTextColor(@ColorInt int color) {
        mEditTextColor = color;
        mEditText.setTextColor(color);
    }

    /**
     * Each call adds another listener alongside the character-count watcher; earlier listeners
     * stay attached.
     */
    public void addTextChangedListener(TextWatcher.IAfterTextChanged textChanged) {
        mEditText.addTextChangedListener(new TextWatcher(textChanged));
    }

    public void addTextChangedListener(android.text.TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Only toggles the group's visibility; the stored error text is left as it is.
     */
    public void setErrorInfoHidden(boolean hidden) {
        mIsErrorGroupHidden = hidden;
        mErrorInfoGroup.setVisibility(mIsErrorGroupHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Non-empty text shows the group and null or empty text hides it, so callers need not call
     * setErrorInfoHidden themselves.
     */
    public void setErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
        mErrorInfoTextView.setText(mErrorInfo);
        setErrorInfoHidden(TextUtils.isEmpty(errorInfo));
    }
}
