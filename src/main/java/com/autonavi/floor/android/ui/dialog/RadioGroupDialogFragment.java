/*
 * Shows a titled list of single-choice radio buttons built from a Bundle of items, and reports the
 * chosen item when the confirm text is tapped. The caller supplies the data with setBundle before
 * the dialog is shown. onCreateView inflates the layout, creates one button per item and checks
 * the default item. Button clicks update mCheckedObject, which onConfirmClick passes to the
 * OnConfirmClickListener after dismissing; cancel only dismisses. An optional
 * OnViewCreatedCallback receives the root view once it exists.
 */
package com.autonavi.floor.android.ui.dialog;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.autonavi.collection.library.dialog.R;

import java.util.List;

public class RadioGroupDialogFragment<Type> extends android.support.v4.app.DialogFragment {

    /**
     * Held only in memory, so it is lost when the system recreates the fragment; onCreateView then
     * closes the dialog.
     */
    private Bundle<Type> mBundle;

    private TextView mTitleTextView;
    private TextView mConfirmTextView;
    private TextView mCancelTextView;
    private RadioGroup mRadioGroup;

    /**
     * Null until the default item is matched or a button is clicked. Confirming in that state
     * passes null to the listener.
     */
    private Type mCheckedObject;
    private OnConfirmClickListener<Type> mConfirmClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
        if (mBundle == null) {
            // Recreated by the system: the data is not saved with the state, so the dialog closes.
            dismiss();
            return null;
        }
        View mRootView = inflater.inflate(R.layout.dialog_fragment_radio_group, container, false);
        initData();
        findViews(mRootView);
        initViews();

        // The title bar is removed because the layout carries its own title view.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Not reached when onCreateView returned null, so the callback only sees the inflated
        // layout.
        if (onViewCreatedCallback != null) {
            onViewCreatedCallback.onViewCreated(view);
        }
    }

    public void setConfirmClickListener(OnConfirmClickListener<Type> mConfirmClickListener) {
        this.mConfirmClickListener = mConfirmClickListener;
    }

    private OnViewCreatedCallback onViewCreatedCallback;

    public void setOnViewCreatedCallback(OnViewCreatedCallback onViewCreatedCallback) {
        this.onViewCreatedCallback = onViewCreatedCallback;
    }

    public void setBundle(Bundle<Type> bundle) {
        mBundle = bundle;
    }

    /**
     * Creates a Bundle with no default item, so no button starts checked.
     */
    public void setBundle(String title, List<Type> items) {
        mBundle = new Bundle<>(title, items);
    }

    private void findViews(View mRootView) {
        mTitleTextView = (TextView) mRootView.findViewById(R.id.title_text_view);
        mConfirmTextView = (TextView) mRootView.findViewById(R.id.confirm_text_view);
        mCancelTextView = (TextView) mRootView.findViewById(R.id.cancel_text_view);
        mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.radio_group);
    }

    private void initViews() {
        final RadioGroupDialogFragment<Type> fragment = this;

        // 初始化按钮事件
        mCancelTextView.setOnClickListener(view -> fragment.dismiss());
        mConfirmTextView.setOnClickListener(view -> fragment.onConfirmClick());

        // 初始化多选项
        mRadioGroup.removeAllViews();
        // Buttons are rebuilt from scratch in list order each time the view is created. Items that
        // implement IRadioButtonTitle show getTitle(); others show toString().
        for (Object i : mBundle.items) {
            AppCompatRadioButton button = new AppCompatRadioButton(this.getContext());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (i instanceof IRadioButtonTitle) {
                button.setText(((IRadioButtonTitle) i).getTitle());
            } else {
                button.setText(i.toString());
            }
            // The tag carries the item itself, so the click listener gets it back without an index
            // lookup.
            button.setTag(i);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // 设置 左 上 右 下
            layoutParams.setMargins(dp2px(4), dp2px(8), dp2px(8), dp2px(4));

            // The choice is recorded when a button is clicked. The default item checked below
            // is also stored, so confirming without a click passes the default.
            button.setOnClickListener(view -> fragment.mCheckedObject = (Type) view.getTag());
            mRadioGroup.addView(button, layoutParams);

            // Only the matching button gets a generated id, which RadioGroup.check needs. If
            // several items equal the default, the last one stays checked and stored. With items
            // A, B and C and default B, B starts checked and confirming at once passes B.
            if (i.equals(mBundle.defaultItem)) {
                button.setId(View.generateViewId());
                mRadioGroup.check(button.getId());
                fragment.mCheckedObject = (Type) i;
            }
        }

        // 初始化标题
        mTitleTextView.setText(mBundle.title);

    }

    private void onConfirmClick() {
        // Dismisses first, then calls the listener with the current choice.
        this.dismiss();
        if (mConfirmClickListener != null) {
            mConfirmClickListener.onConfirm(mCheckedObject);
        }
    }


    private void initData() {
    }

    /**
     * Without a context a density of 2 is assumed, so dp2px(8) is 16.
     */
    private int dp2px(float dpValue) {
        if (getContext() == null) {
            return (int) (dpValue * 2);
        } else {
            final float scale = getContext().getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale);
        }
    }

    public static class Bundle<Type> {
        public String title;
        @NonNull
        public List<Type> items;
        public Type defaultItem;

        public Bundle(String title, @NonNull List<Type> items) {
            this.title = title;
            this.items = items;
        }

        public Bundle(String title, @NonNull List<Type> items, Type defaultItem) {
            this.title = title;
            this.items = items;
            this.defaultItem = defaultItem;
        }
    }

    public interface OnConfirmClickListener<Type> {
        void onConfirm(Type confirmObject);
    }

    public interface IRadioButtonTitle {
        String getTitle();
    }

    public interface OnViewCreatedCallback {
        void onViewCreated(@NonNull View view);
    }
}
