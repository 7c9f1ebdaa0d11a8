/*
 * Shows one bus-line task as a list item and wires its two actions. updateUIWithBundle fills the
 * name, the stops, an info line and the price, and stores the Busline in a field that both click
 * listeners read. It calls getInfo first, and the price branch then checks the info text for "跨城".
 * The task button asks the host activity's fragment view model to claim the line. The go icon
 * opens a route to the start stop in an installed app whose package name contains "autonavi".
 * Views must be found in onFindSubViews before onInitSubViews attaches listeners to them.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.floor.android.ui.toast.KxToast;
import com.autonavi.floor.android.ui.widget.GGCView;
import com.autonavi.floor.android.ui.widget.recyclerview.IItemView;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.AdCodeUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.paipai.R;

import java.util.List;
import java.util.Locale;

public class TaskMapItemView extends GGCView implements IItemView<Busline> {

    /**
     * Assigned only in updateUIWithBundle, so it must be bound before either click listener fires.
     */
    public Busline busline;
    public TextView mTv_task;
    public AppCompatImageView mIv_go;
    private TextView mTv_task_name;
    private LinearLayout mLay_start_end;
    private TextView mTv_info;
    private TextView mTv_busline_start;
    private TextView mTv_busline_end;
    private TextView mTv_old_price;
    private TextView mTv_new_price;

    public TaskMapItemView(Context context) {
        super(context);
    }

    public TaskMapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskMapItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSetDefaultAttribute() {
        super.onSetDefaultAttribute();
    }

    @Override
    protected void onFindSubViews() {
        mTv_task_name = (TextView) findViewById(R.id.tv_task_name);
        mTv_task = (TextView) findViewById(R.id.tv_task);
        mLay_start_end = (LinearLayout) findViewById(R.id.lay_start_end);
        mTv_info = (TextView) findViewById(R.id.tv_info);
        mTv_busline_start = (TextView) findViewById(R.id.tv_busline_start);
        mTv_busline_end = (TextView) findViewById(R.id.tv_busline_end);
        mTv_old_price = (TextView) findViewById(R.id.tv_old_price);
        mTv_new_price = (TextView) findViewById(R.id.tv_new_price);
        mIv_go = (AppCompatImageView) findViewById(R.id.iv_go);
    }

    @Override
    protected void onInitSubViews() {
        mTv_task.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws unless the view sits inside a MainTabActivity2; the refresh flag
                // and loading dialog are set before robTask is called.
                MainTabActivity2 activity = (MainTabActivity2) getContext();
                activity.mTaskMapFragment.isRefresh = true;
                activity.mTaskMapFragment.showLoadingDialog("请稍后");
                activity.mTaskMapFragment.mTaskMapViewModel.robTask(busline);
            }
        });
        mIv_go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startX goes in as longitude and startY as latitude; string concatenation means
                // neither argument is ever null.
                openMap("" + busline.startX, "" + busline.startY, busline.startStopName);
            }
        });
        // Hidden by default; updateUIWithBundle shows it only when busline.isGo is true.
        mIv_go.setVisibility(GONE);
    }

    @Override
    protected void onInitSelf() {

    }

    @Override
    protected int layoutID() {
        return R.layout.item_view_task_info;
    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attrs) {

    }

    @Override
    public void setData(String key, Object bundle) {

    }

    @Override
    public void updateUIWithBundle(Busline busline) {
        mTv_task_name.setText(busline.buslineName);
        this.busline = busline;
        mTv_task_name.setText(this.busline.buslineName);
        mTv_busline_start.setText(this.busline.startStopName);
        mTv_busline_end.setText(this.busline.endStopName);

        // getInfo only appends, so clearing the text first keeps a rebound item from piling up
        // info from an earlier line.
        mLay_start_end.setVisibility(VISIBLE);
        mTv_info.setText("");
        if (this.busline.isGo) {
            mIv_go.setVisibility(VISIBLE);
        } else {
            mIv_go.setVisibility(GONE);
        }
        getInfo(this.busline);
        // Bus fans see no price at all, and getInfo also skips its trailing dot for them.
        if (ConApplication.getUserInfo().isBusFans()) {
            mTv_old_price.setVisibility(GONE);
            mTv_new_price.setVisibility(GONE);
        } else {
            // Adds the four bonus amounts, e.g. price 10.0 with addPrice 1.5 and exAddPrice 0.5
            // gives 2.0, shown as struck "10.00" and "约12.00元".
            double bigAward = busline.addPrice + busline.exAddPrice + busline.lvAddPrice + busline.pushAwardPrice;
            // Relies on getInfo having just run: a cross-city line never gets bonus pricing even
            // if bigAward is positive.
            if (bigAward > 0 && !mTv_info.getText().toString().contains("跨城")) {
                mTv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mTv_old_price.setText(String.format("%.2f", busline.price));
                mTv_new_price.setText("约" + String.format("%.2f", busline.price + bigAward) + "元");
            } else {
                mTv_old_price.setText("");
                // setFlags replaces the whole flag set, so 0 drops the strike-through a previous
                // binding may have left.
                mTv_old_price.getPaint().setFlags(0);
                // The price is concatenated unformatted, so 10.0 shows as "约10.0元".
                mTv_new_price.setText("约" + busline.price + "元");
            }
        }
    }

    /**
     * Scans launcher activities and starts a route intent for the first package containing
     * "autonavi". The user's current position is the start, named "当前位置", and the stop is the
     * destination. If no match is found or anything throws, it shows a toast instead.
     */
    private void openMap(String lng, String lat, String stopName) {
        if (lng == null || lat == null) {
            return;
        }
        int ret = 0;
        try {
            Intent amap = new Intent(Intent.ACTION_MAIN, null);
            amap.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = ConApplication.context.getPackageManager().queryIntentActivities(amap, 0);
            String startName = "";
            if (TextUtils.isEmpty(startName)) {
                startName = "当前位置";
            }
            for (ResolveInfo info : resolveInfos) {
                if (info.activityInfo.packageName.contains("autonavi")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentY is used as latitude and currentX as longitude, the same axis order
                    // as startY/startX.
                    String start = "&slat=" + ConApplication.getUserInfo().currentY + "&slon=" + ConApplication.getUserInfo().currentX + "&sname=" + startName;
                    String end = "&dlat=" + lat + "&dlon=" + lng + "&dname=" + stopName;
                    intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" + start + end + "&dev=0&m=0&t=4&showType=1"));
                    // The activity is started from the application context rather than an
                    // activity, which requires NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ConApplication.context.startActivity(intent);
                    return;
                }
            }
        } catch (Exception e) {
            KxToast.showShort("未安装高德地图，无法跳转！");
            ret = -1;
        }
        // ret stops a second toast when the catch block has already shown one.
        if (ret == -1) {
            return;
        }
        KxToast.showShort("未安装高德地图，无法跳转！");
    }

    /**
     * Appends to mTv_info in this order: distance, a dot, the line type, the stop count, and a
     * second dot for non-fans.
     */
    private void getInfo(Busline busline) {
        // Distance in kilometres, rounded to two decimals with Locale.US so parseDouble accepts
        // the decimal point; e.g. 1234 m gives "1.23".
        double distance = PublicUtil.getDistance(ConApplication.getUserInfo().currentX, ConApplication.getUserInfo().currentY, busline.startX, busline.startY) / 1000.0;
        String str = String.format(Locale.US, "%.2f", distance);
        double distance_show = Double.parseDouble(str);
        mTv_info.append("距您");
        // A zero start coordinate means no distance text, though "距您" has already been appended.
        if (busline.startY != 0 && busline.startY != 0.0 && busline.startX != 0.0 && busline.startX != 0) {
            // Under 0.1 km the rounded kilometres are multiplied back into metres, so short
            // distances show in 10 m steps.
            if (distance_show < 0.1) {
                mTv_info.append(distance_show * 1000 + "米  ");
            } else {
                mTv_info.append(str + "公里  ");
            }
        }
        BaseCenterImageSpan imageSpan = new BaseCenterImageSpan(getContext(), R.drawable.dot_gray);
        SpannableString span = new SpannableString("·  ");
        // The image span covers only the "·" character, replacing it with the gray dot drawable;
        // the two spaces stay as text.
        span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_info.append(span);
        String type = "";
        if (TextUtils.isEmpty(busline.buslineType)) {

        } else {
            // "1" maps to 全程 and "0" to 区间; an empty or other value leaves no label.
            if (busline.buslineType.equals("1")) {
                type = "全程";
            } else if (busline.buslineType.equals("0")) {
                type = "区间";
            }
        }
        // Cross-city overrides either label, and this text is what the price logic searches for.
        if (!AdCodeUtil.isSamePart(busline.startStopAdcode, busline.endStopAdcode)) {
            type = "跨城";
        }
        if (type.length() > 0) {
            mTv_info.append(type);
        }
        if (busline.orgStopNum > 0) {
            mTv_info.append(busline.orgStopNum + "站  ");
        }
        // Same condition as the price display, so the dot appears only when a price follows.
        if (!ConApplication.getUserInfo().isBusFans()) {
            BaseCenterImageSpan imageSpan2 = new BaseCenterImageSpan(getContext(), R.drawable.dot_gray);
            SpannableString span2 = new SpannableString("·  ");
            span2.setSpan(imageSpan2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTv_info.append(span2);
        }
    }

}
