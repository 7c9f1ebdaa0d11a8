/*
 * Inflates a subway item layout and fills its name label, with setData wrapping the given name in
 * fixed text.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.paipai.R;

public class SubwayBaseItemView extends LinearLayout {

    private TextView tv_name;
    public LinearLayout lay_photos;

    public SubwayBaseItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        View view = inflate(context, R.layout.item_subway_base, null);
        tv_name = view.findViewById(R.id.tv_name);
        addView(view);
    }


    public void setData(String name) {
        // For the name "X" the label reads 本站X运营时间.
        tv_name.setText("本站" + name + "运营时间");
    }
}
