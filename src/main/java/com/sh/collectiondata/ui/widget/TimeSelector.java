/*
 * Shows inline hour and minute pickers, hidden until open sets their values and makes the view
 * visible. The confirm view hides the pickers and passes the values to the TimeSelectorInter,
 * while the cancel view only hides them.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.sh.paipai.R;

/**
 * An inline hour/minute picker: open(h, m) shows it at that time, "确定" hides it and reports the
 * choice, "取消" only hides it.
 */
public class TimeSelector extends LinearLayout {

    public interface TimeSelectorInter {
        void getHourAndMin(int hour, int min);
    }

    private final NumberPicker np_hour;
    private final NumberPicker np_min;
    private TimeSelectorInter mInter;

    public TimeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_time_selector, this);
        np_hour = (NumberPicker) findViewById(R.id.np_hour);
        np_min = (NumberPicker) findViewById(R.id.np_min);
        // Hours run from 0 to 23 and minutes from 0 to 59, the ranges that open's arguments belong
        // to.
        np_hour.setMinValue(0);
        np_hour.setMaxValue(23);
        np_min.setMinValue(0);
        np_min.setMaxValue(59);
        findViewById(R.id.tv_time_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is hidden before the callback runs, so the callback can call open to
                // show it again.
                setVisibility(GONE);
                // With no TimeSelectorInter set, confirming only hides the view.
                if (mInter != null) {
                    mInter.getHourAndMin(np_hour.getValue(), np_min.getValue());
                }
            }
        });
        findViewById(R.id.tv_time_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        setVisibility(GONE);
    }

    public void setTimeSelectorInter(TimeSelectorInter inter) {
        mInter = inter;
    }

    public void open(int hour, int min) {
        np_hour.setValue(hour);
        np_min.setValue(min);
        setVisibility(VISIBLE);
    }
}
