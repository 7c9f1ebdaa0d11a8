/*
 * Lets the user pick a date and then a time in two platform picker dialogs, driven by this
 * fragment's lifecycle. onResume opens the date picker unless a selection is already in progress.
 * Choosing a date stores it and opens the time picker; choosing a time stores it, dismisses the
 * fragment and reports all five fields through OnDismissCallback. The fields start at the current
 * moment and can be replaced with setDefaultTime, while setTimeRange bounds the selectable dates.
 * Closing either picker through its dismiss listener dismisses the fragment without calling the
 * callback.
 */
package com.autonavi.floor.android.ui.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Locale;

public class GGCDateTimePickerDialogFragment extends android.support.v4.app.DialogFragment {

    // 年
    private int year;

    // 月
    private int month;

    // 日
    private int dayOfMonth;

    // 时
    private int hour;

    // 分
    private int minute;

    private OnDismissCallback mCallback;

    /**
     * Set when the date picker opens and cleared only after a time is chosen. This stops onResume
     * from opening a second date picker when the fragment resumes during a selection.
     */
    private boolean mIsShowing;

    public static final long NO_LIMIT = Long.MAX_VALUE;

    private long mMinTime;
    private long mMaxTime;

    public GGCDateTimePickerDialogFragment() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // With the default minimum of 0 and maximum NO_LIMIT, 0 < NO_LIMIT holds, so the picker's
        // minimum date is the epoch start and only the maximum stays open.
        mMinTime = 0;
        mMaxTime = NO_LIMIT;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsShowing) {
            return;
        }
        showDatePicker();
    }

    public void setCallback(OnDismissCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void setTimeRange(long minTime, long maxTime) {
        this.mMinTime = minTime;
        this.mMaxTime = maxTime;
    }

    /**
     * Month is zero-based, as in Calendar, and the callback reports it the same way: a time in
     * March gives month 2.
     */
    public void setDefaultTime(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(time);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Returns without showing anything if the fragment is not attached to an activity.
     */
    private void showDatePicker() {
        if (getActivity() == null) {
            return;
        }
        final GGCDateTimePickerDialogFragment fragment = this;

        DatePickerDialog mDatePickerDialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            fragment.year = year;
            fragment.month = month;
            fragment.dayOfMonth = dayOfMonth;
            fragment.showTimePicker();
        }, year, month, dayOfMonth);

        mDatePickerDialog.show();
        // Closing the date picker dismisses this fragment.
        mDatePickerDialog.setOnDismissListener(dialog -> fragment.dismiss());

        // Bounds are applied only when min < max or min is NO_LIMIT; otherwise the picker has no
        // range. A side equal to NO_LIMIT stays open.
        if (mMinTime == NO_LIMIT || mMinTime < mMaxTime) {
            // For example, setTimeRange(1000, 500) leaves both bounds unset, because the minimum
            // is not below the maximum.
            if (mMinTime != NO_LIMIT) {
                mDatePickerDialog.getDatePicker().setMinDate(mMinTime);
            }
            if (mMaxTime != NO_LIMIT) {
                mDatePickerDialog.getDatePicker().setMaxDate(mMaxTime);
            }
        }

        mIsShowing = true;
    }

    private void showTimePicker() {
        if (getActivity() == null) {
            return;
        }

        final GGCDateTimePickerDialogFragment fragment = this;

        // The last argument requests 24-hour mode.
        TimePickerDialog mTimePickerDialog = new TimePickerDialog(getActivity(), (timePicker, hour, minute) -> {
            fragment.hour = hour;
            fragment.minute = minute;
            // The fragment is dismissed before mIsShowing is cleared and before the callback runs,
            // so the callback sees a fragment that is already closing.
            fragment.dismiss();
            fragment.mIsShowing = false;
            if (fragment.mCallback != null) {
                fragment.mCallback.onDismiss(fragment.year, fragment.month, fragment.dayOfMonth, fragment.hour, minute);
            }
        }, hour, minute, true);

        mTimePickerDialog.show();
        mTimePickerDialog.setOnDismissListener(dialog -> fragment.dismiss());
    }

    public interface OnDismissCallback {
        void onDismiss(int year, int month, int day, int hour, int minute);
    }
}
