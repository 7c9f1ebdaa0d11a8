/*
 * Text watcher adapter that forwards the text-change and after-change events to optional
 * single-method callbacks. beforeTextChanged does nothing.
 */
package com.autonavi.floor.android.ui.wrapper;

import android.text.Editable;

public class TextWatcher implements android.text.TextWatcher {
    private IOnTextChanged mOnTextChanged;
    private IAfterTextChanged mAfterTextChanged;

    public interface IOnTextChanged {
        /**
         * Receives only the current text; the start, before and count values from the platform
         * callback are dropped.
         */
        void onTextChanged(CharSequence s);
    }

    public interface IAfterTextChanged {
        void afterTextChanged(Editable s);
    }

    public TextWatcher(IAfterTextChanged afterTextChanged) {
        mAfterTextChanged = afterTextChanged;
    }

    /**
     * With no callbacks set, every event is ignored.
     */
    public TextWatcher() {

    }

    public TextWatcher(IAfterTextChanged afterTextChanged, IOnTextChanged onTextChanged) {
        mAfterTextChanged = afterTextChanged;
        mOnTextChanged = onTextChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mOnTextChanged != null) {
            mOnTextChanged.onTextChanged(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mAfterTextChanged != null) {
            mAfterTextChanged.afterTextChanged(s);
        }
    }
}
