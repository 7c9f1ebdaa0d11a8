/*
 * Wraps an AlertDialog.Builder in a support DialogFragment, so an alert dialog is shown through
 * the fragment lifecycle. The nested Builder forwards the title, message, button and cancelable
 * settings to an AlertDialog.Builder. build() hands that builder to a new fragment, and the
 * fragment's onCreateDialog creates the dialog from it. The fragment also converts dp values to
 * pixels with the current display density, and uses a fixed fallback when no context is attached.
 */
package com.autonavi.floor.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    private AlertDialog.Builder mBuilder;

    /**
     * A fragment made without the Builder has no builder and gets the default dialog from the
     * superclass. This includes a fragment the system recreates with the no-argument constructor.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return mBuilder.create();
    }

    /**
     * Both overloads truncate toward zero. With density 2.75, dip(10) is 27 (27.5 cut); with the
     * fallback density, dip(3) is 7 (7.95 cut).
     */
    public int dip(float dp) {
        return (int) (density() * dp);
    }

    public int dip(int dp) {
        return (int) (density() * dp);
    }

    /**
     * Returns null before the fragment is attached, because getContext() is then null.
     */
    @Nullable
    protected DisplayMetrics getDisplayMetrics() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }
        return resources.getDisplayMetrics();
    }


    /**
     * 屏幕分辨率，默认值为 2.65f
     *
     * @return 分辨率
     */
    protected float density() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        if (displayMetrics == null) {
            Log.e("DialogFragment", "无法获取正确的屏幕分辨率");
            return 2.65f;
        }
        return displayMetrics.density;
    }

    public static class Builder {
        private AlertDialog.Builder mDialogBuilder;
        /**
         * Starts true, like the native builder. It is kept apart from the native builder because
         * build() must also call the fragment's own setCancelable, which the support library
         * applies to the fragment's dialog.
         */
        private boolean mCancelable;

        public Builder(Context mContext) {
            this.mDialogBuilder = new AlertDialog.Builder(mContext);
            this.mCancelable = true;
        }

        public Builder setTitle(CharSequence title) {
            mDialogBuilder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mDialogBuilder.setMessage(message);
            return this;
        }

        public Builder setNeutral(CharSequence neutralButtonText, DialogInterface.OnClickListener listener) {
            mDialogBuilder.setNeutralButton(neutralButtonText, listener);
            return this;
        }

        public Builder setPositive(CharSequence positiveButtonText, DialogInterface.OnClickListener listener) {
            mDialogBuilder.setPositiveButton(positiveButtonText, listener);
            return this;
        }

        public Builder setNegative(CharSequence negativeButtonText, DialogInterface.OnClickListener listener) {
            mDialogBuilder.setNegativeButton(negativeButtonText, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialogBuilder.setCancelable(cancelable);
            mCancelable = cancelable;
            return this;
        }

        public DialogFragment build() {
            DialogFragment fragment = new DialogFragment();
            fragment.mBuilder = this.mDialogBuilder;
            fragment.setCancelable(this.mCancelable);
            return fragment;
        }

        /**
         * Gives access to the wrapped builder for settings this class does not forward. Every
         * fragment from build() holds this same instance, so later changes also reach fragments
         * that are already built.
         */
        public AlertDialog.Builder getNativeBuilder() {
            return mDialogBuilder;
        }
    }
}
