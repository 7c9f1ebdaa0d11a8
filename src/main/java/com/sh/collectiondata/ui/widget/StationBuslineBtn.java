/*
 * Builds a two-part toggle from two equal-weight text views, a left bus-line tab and a right
 * bus-stop tab, and reports which one was picked. The selected tab is the disabled one: disabling
 * it stops it from taking clicks, so only the other tab can be tapped. A tap swaps the enabled
 * states and then calls the matching StationBuslineBtnInterface method if one is set.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.paipai.R;

public class StationBuslineBtn extends LinearLayout {

    private StationBuslineBtnInterface btnInterface;

    public StationBuslineBtn(Context context) {
        super(context);
        init(context);
    }

    public StationBuslineBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StationBuslineBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setBtnInterface(StationBuslineBtnInterface btnInterface) {
        this.btnInterface = btnInterface;
    }

    private void init(final Context context) {
        setOrientation(HORIZONTAL);
        // One params object is shared by both tabs; a weight of 1 each splits the row evenly
        // between them.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        final TextView tv_busline = new TextView(context);
        tv_busline.setBackground(getResources().getDrawable(R.drawable.btn_corner_left));
        tv_busline.setTextColor(getResources().getColorStateList(R.color.text_blue_white));
        tv_busline.setText("公交线");
        tv_busline.setGravity(Gravity.CENTER);
        // Horizontal padding comes from a dimension resource, while the vertical 10 is in raw
        // pixels.
        tv_busline.setPadding((int) getResources().getDimension(R.dimen.padding_huge), 10, (int) getResources().getDimension(R.dimen.padding_huge), 10);
        final TextView tv_station = new TextView(context);
        tv_station.setBackground(getResources().getDrawable(R.drawable.btn_corner_right));
        tv_station.setTextColor(getResources().getColorStateList(R.color.text_blue_white));
        tv_station.setText("公交站");
        tv_station.setGravity(Gravity.CENTER);
        tv_station.setPadding((int) getResources().getDimension(R.dimen.padding_huge), 10, (int) getResources().getDimension(R.dimen.padding_huge), 10);
        addView(tv_busline,params);
        addView(tv_station,params);
        // Starting state: bus line selected, bus stop tappable; no callback fires for this initial
        // choice.
        tv_busline.setEnabled(false);
        tv_station.setEnabled(true);
        tv_busline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // States are swapped before the callback runs, so the listener already sees the
                // new selection.
                tv_busline.setEnabled(false);
                tv_station.setEnabled(true);
                if (btnInterface != null) {
                    btnInterface.clickBuslineBtn();
                }
            }
        });
        tv_station.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_busline.setEnabled(true);
                tv_station.setEnabled(false);
                if(btnInterface != null){
                    btnInterface.clickStationBtn();
                }

            }
        });
    }

    public interface StationBuslineBtnInterface {
        void clickBuslineBtn();

        void clickStationBtn();
    }

}
