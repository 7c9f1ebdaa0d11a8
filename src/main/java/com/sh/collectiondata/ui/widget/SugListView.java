/*
 * A ListView subclass whose three constructors each keep the creating context, and which takes a
 * touch-intercept listener from BusTaskScrollView through setListener.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ListView;

import com.sh.collectiondata.adapter.StopMatchAdapter;
import com.sh.collectiondata.bean.Busline;

import java.util.ArrayList;

/**
 * 拍摄界面的当前位置周边车站
 */
public class SugListView extends ListView {
    private ArrayList<String> allString = new ArrayList<>();

    private ArrayList<String> matchString = new ArrayList<>();

    int height = 80;
    StopMatchAdapter adapter;
    Context context;

    EditText et_stop_name;
    BusTaskScrollView.TouchInterceptListener listener;

    /**
     * The listener is only stored here; the caller may replace it at any time.
     */
    public void setListener(BusTaskScrollView.TouchInterceptListener listener) {
        this.listener = listener;
    }

    /**
     * Each constructor stores the context in a field because the framework or code may create the
     * view through any of the three.
     */
    public SugListView(Context context) {
        super(context);
        this.context=context;
    }

    public SugListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SugListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setBusline(Busline busline) {
    }
}
