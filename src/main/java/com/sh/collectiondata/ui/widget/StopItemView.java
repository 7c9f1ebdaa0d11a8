/*
 * Shows one bus stop as a row holding a type icon and a name, inflated from a layout. When built
 * with a Stop, it tags itself with that stop and sends its clicks to the hosting activity, so a
 * click handler can read the stop back through getTag.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.ui.activity.task.BuslineDoTaskActivityCopy;
import com.sh.paipai.R;

public class StopItemView extends LinearLayout {
    Stop stop;
    BuslineDoTaskActivityCopy activity;
    public static int REQ_CODE_STOP_ITEM_VIEW = 10;
    String buslineName;

    public StopItemView(Context context, Stop stop, String buslineName) {
        super(context);
        this.stop = stop;
        this.buslineName = buslineName;
        // The context must be a BuslineDoTaskActivityCopy, or this cast throws ClassCastException;
        // that activity also serves as the click listener.
        activity = (BuslineDoTaskActivityCopy) context;
        initView(context);
    }

    /**
     * Here stop and activity stay null, so no name or icon is set and setOnClickListener receives
     * null.
     */
    public StopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StopItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_stop_item, null);
        tv_stop_name = view.findViewById(R.id.tv_stop_name);
        ImageView iv_stop_type = view.findViewById(R.id.iv_stop_type);
        if (stop == null) {
            // Inflated from a layout file: no stop yet, so the layout's defaults stay.
        } else if (stop.stopType - 1000 == 0) {
            iv_stop_type.setImageResource(R.drawable.stop_type_green);
        } else if (stop.stopType - 1000 == 1) {
            iv_stop_type.setImageResource(R.drawable.stop_type_blue);
        } else {
            iv_stop_type.setImageResource(R.drawable.stop_type_red);
        }
        if (stop != null) {
            tv_stop_name.setText(stop.stopName);
        }
        addView(view);
        setTag(stop);
        setOnClickListener(activity);
    }

    TextView tv_stop_name;

    /**
     * Changes the stop field and the name text only; the icon and the tag set in initView keep the
     * earlier stop.
     */
    public void setTv_stop_name(Stop stop) {
        this.stop = stop;
        tv_stop_name.setText(stop.stopName);
    }

    /**
     * 获取当前控件的高度
     */
    public int getCurrentHeight() {
        // Both specs are UNSPECIFIED with size 0, so the result is the view's natural height with
        // no limit from a parent; measuring here also replaces the stored measured size until the
        // next layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(w, h);
        int height = getMeasuredHeight();
        return height;
    }
}
