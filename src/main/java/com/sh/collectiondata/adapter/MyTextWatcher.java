/*
 * Stubs out beforeTextChanged and onTextChanged with empty bodies, leaving afterTextChanged as the
 * one abstract method a subclass must write.
 */
package com.sh.collectiondata.adapter;

import android.text.TextWatcher;

/**
 * A TextWatcher whose subclasses only need afterTextChanged.
 */
public abstract class MyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
