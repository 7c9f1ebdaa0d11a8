/*
 * A bottom panel that shows one selected task, either a bus line or a stop task, and lets the user
 * grab it or navigate to it. showBottom passes the task to setData, which fills the title, an info
 * line built by getInfo or getStationInfo, and the price texts, then slides the panel in. A tap on
 * the action text calls robTask, which dispatches on the task type to a wrapper lock call or a
 * package sub-task screen. A tap on the navigation row calls openMap with the stop stored in that
 * row's tag. The wrapper callback interfaces must be set before robTask runs, since each new
 * wrapper receives whatever is stored at that moment.
 */
package com.sh.collectiondata.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.AdCodeUtil;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.ui.activity.task.StationTaskSubActivity;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.collectiondata.wrapper.BuslineWrapper;
import com.sh.collectiondata.wrapper.StationWrapper;
import com.sh.collectiondata.wrapper.SubwayWrapper;
import com.sh.paipai.R;

import java.util.List;
import java.util.Locale;

/**
 * T must be Busline or StopTask: setData casts any other non-null value to StopTask, which fails
 * at runtime.
 */
public class TaskInfoBottom<T> extends LinearLayout implements View.OnClickListener {
    private Context context;

    private TextView tv_task_name, tv_do_name, tv_info;

    /**
     * This is the task last passed to setData; robTask acts on it and returns without doing
     * anything while it is null.
     */
    private T currentTask;
    private LinearLayout lay_start_end, lay_autonavi;
    private TextView tv_busline_start, tv_busline_end;

    private TextView tv_old_price, tv_new_price;
    /**
     * These callbacks are handed to each newly created wrapper in robTask and stay null until the
     * matching setter runs.
     */
    private BuslineWrapper.BuslineWrapperInterface buslineWrapperInterface;
    private StationWrapper.StationWrapperInterface stationWrapperInterface;
    private SubwayWrapper.SubwayWrapperInterface subwayWrapperInterface;

    public TaskInfoBottom(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TaskInfoBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TaskInfoBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the layout to the panel itself, so view is the
        // panel. Its click listener sends taps elsewhere on the panel to onClick, where they match
        // no branch and are absorbed.
        View view = inflater.inflate(R.layout.view_task_info_bottom, this);

        lay_start_end = (LinearLayout) view.findViewById(R.id.lay_start_end);
        lay_autonavi = (LinearLayout) view.findViewById(R.id.lay_autonavi);

        tv_task_name = (TextView) view.findViewById(R.id.tv_task_name);
        tv_do_name = (TextView) view.findViewById(R.id.tv_do_name);
        tv_busline_start = (TextView) view.findViewById(R.id.tv_busline_start);
        tv_busline_end = (TextView) view.findViewById(R.id.tv_busline_end);
        tv_info = (TextView) view.findViewById(R.id.tv_info);

        tv_old_price = (TextView) view.findViewById(R.id.tv_old_price);
        tv_new_price = (TextView) view.findViewById(R.id.tv_new_price);

        tv_do_name.setOnClickListener(this);
        lay_autonavi.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    public void setBuslineWrapperInterface(BuslineWrapper.BuslineWrapperInterface buslineWrapperInterface) {
        this.buslineWrapperInterface = buslineWrapperInterface;
    }

    public void setStationWrapperInterface(StationWrapper.StationWrapperInterface stationWrapperInterface) {
        this.stationWrapperInterface = stationWrapperInterface;
    }

    public void setSubwayWrapperInterface(SubwayWrapper.SubwayWrapperInterface subwayWrapperInterface) {
        this.subwayWrapperInterface = subwayWrapperInterface;
    }

    @Override
    public void onClick(View v) {
        // The navigation row's tag is set only in the StopTask branch of setData, so the cast
        // holds while that row is shown; openMap returns early on a null tag.
        if (v.getId() == R.id.tv_do_name) {
            robTask();
        } else if (v.getId() == R.id.lay_autonavi) {
            UmengUtil.onEvent(ConApplication.getContext(), "Station_navigation");
            StopTask t = (StopTask) v.getTag();
            openMap(t);
        }

    }

    /**
     * setData runs first, so the texts are filled before the slide-in animation starts.
     */
    public void showBottom(T t) {
        setData(t);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null task leaves the previous texts in place, but robTask then does nothing.
     */
    private void setData(T t) {
        currentTask = t;
        if (currentTask != null) {
            if (currentTask instanceof Busline) {
                final Busline busline = (Busline) currentTask;
                tv_task_name.setText(busline.buslineName);
                tv_do_name.setText("拍");

                tv_busline_start.setText(busline.startStopName);
                tv_busline_end.setText(busline.endStopName);

                lay_start_end.setVisibility(View.VISIBLE);
                lay_autonavi.setVisibility(View.GONE);

                // tv_info is cleared because getInfo only appends. getInfo must also run before
                // the price block, which reads the finished text to detect the cross-city tag.
                tv_info.setText("");
                getInfo(busline);

                // Bus-fan users see no price at all.
                if (ConApplication.getUserInfo().isBusFans()) {
                    tv_old_price.setVisibility(View.GONE);
                    tv_new_price.setVisibility(View.GONE);
                } else {
                    // Example: price 10 with bonuses summing to 2.5 shows a struck "10.00" and
                    // "约12.50元". With no bonus, or on a cross-city line, the old price is cleared,
                    // the strike-through is removed and the raw value is printed, e.g. "约10.0元".
                    double addprice = busline.addPrice + busline.exAddPrice + busline.lvAddPrice+busline.pushAwardPrice;
                    if ((addprice > 0) && (!tv_info.getText().toString().contains("跨城"))) {
                        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        tv_old_price.setText(String.format("%.2f", busline.price));
                        tv_new_price.setText("约" + String.format("%.2f", (busline.price + addprice)) + "元");
                    } else {
                        tv_old_price.setText("");
                        tv_old_price.getPaint().setFlags(0);
                        tv_new_price.setText("约" + busline.price + "元");
                    }
                }
            } else {
                // Any task that is not a Busline is treated as a stop task; the row tag set here
                // feeds openMap.
                final StopTask task = (StopTask) currentTask;
                lay_start_end.setVisibility(View.GONE);
                lay_autonavi.setVisibility(View.VISIBLE);
                lay_autonavi.setTag(task);
                tv_do_name.setText("拍");

                // Task type 8 is titled with its package name instead of the station name.
                if (task.taskType == 8) {
                    tv_task_name.setText(task.pkgName);
                } else {
                    tv_task_name.setText(task.stationName);
                }
                tv_info.setText("");
                getStationInfo(task);
                // Both price views are made visible again, since the bus-fan branch may have
                // hidden them.
                tv_old_price.setVisibility(View.VISIBLE);
                tv_new_price.setVisibility(View.VISIBLE);
                // Example with price 5, newprice 6 and addPrice 1: types 8 and 1 show "约6.00元"
                // (price plus addPrice), other types show "约7.00元" (newprice plus addPrice), and
                // in both cases the old price is struck through.
                if (task.addPrice > 0 || task.newprice > 0) {
                    tv_old_price.setText(task.price + "元");
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    if (task.taskType == 8 || task.taskType == 1) {
                        tv_new_price.setText("约" + String.format("%.2f", (task.price + task.addPrice)) + "元");
                    } else {
                        tv_new_price.setText("约" + String.format("%.2f", (task.newprice + task.addPrice)) + "元");
                    }

                } else {
                    tv_old_price.setText("");
                    tv_old_price.getPaint().setFlags(0);
                    tv_new_price.setText("约" + task.price + "元");
                }

            }
        }
    }

    /**
     * This appends to tv_info, so setData clears it first. The distance is rounded to two decimals
     * in km with Locale.US so it parses back with a dot separator. Under 0.1 km it is shown in
     * meters: 0.0512 km becomes "0.05" and prints as 50.0 meters, while 0.0996 rounds to "0.10"
     * and stays in kilometers.
     */
    private void getStationInfo(StopTask task) {
        tv_info.append("距您");
        double distanceD = PublicUtil.getDistance(ConApplication.getUserInfo().currentX, ConApplication.getUserInfo().currentY, task.x, task.y) / 1000.0;
        String distance;
        distance = String.format(Locale.US, "%.2f", distanceD);
        double d = Double.parseDouble(distance);

        if (d < 0.1) {
            tv_info.append(d * 1000 + "米  ");
        } else
            tv_info.append(distance + "公里  ");

        BaseCenterImageSpan span = new BaseCenterImageSpan(context, R.drawable.dot_gray);
        SpannableString spanString = new SpannableString("·" + "  " + "可获得");
        // The span replaces only the leading "·" with the centered gray-dot image; the spaces and
        // the trailing label stay as text.
        spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_info.append(spanString);
    }

    /**
     * 抢线路或站点任务
     */
    public void robTask() {
        // Both guards return silently; getActivity is null only when the stored context is null.
        if (currentTask == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (currentTask instanceof Busline) {//抢线路任务
            UmengUtil.onEvent(ConApplication.getContext(), "Busline_home_Rob");
            Busline busline = (Busline) currentTask;
            BuslineWrapper buslineWrapper = new BuslineWrapper(getActivity());
            buslineWrapper.setBuslineWrapperInterface(buslineWrapperInterface);
            buslineWrapper.lockBusline(busline);
        } else if (currentTask instanceof StopTask) {//抢站点任务
            UmengUtil.onEvent(ConApplication.getContext(), "Station_home_Rob");

            StopTask stopTask = (StopTask) currentTask;

            // A positive pId marks a task inside a package. The user's level must lie within
            // minLevel to maxLevel inclusive: level 2 against a range of 3 to 5 gets the upgrade
            // toast and stops. Otherwise the task is saved to preferences and the package screen
            // is opened.
            if (stopTask.pId > 0) { //抢站点分包下的任务
                if (stopTask.pId > 0) {
                    int userLevel = StringUtils.stringToInt(ConApplication.getUserInfo().userLevel);
                    if (userLevel < stopTask.minLevel || userLevel > stopTask.maxLevel) {
                        CommonToast.showShortToast("您的等级不足，需升级到" + stopTask.minLevel + "级才可抢此任务，赶快拍摄其他任务提升等级吧");
                        return;
                    }
                }
                StationPrefUtils.putCurrentPkgTask(ConApplication.context, stopTask);
                Intent intent = new Intent(getActivity(), StationTaskSubActivity.class);
                getActivity().startActivity(intent);
            } else {
                // The task is saved before the lock call. Style 0 locks a single station, style 1
                // locks a subway area, and any other style is only saved.
                StationPrefUtils.putCurrentTask(ConApplication.context, stopTask);
                if (stopTask.taskStyle == 0) { // 点状站点
                    StationWrapper stationWrapper = new StationWrapper(getActivity());
                    stationWrapper.setStationWrapperInterface(stationWrapperInterface);
                    stationWrapper.lockStation(stopTask);

                } else if (1 == stopTask.taskStyle) {//地铁区域
                    SubwayWrapper subwayWrapper = new SubwayWrapper(getActivity());
                    subwayWrapper.setSubwayWrapperInterface(subwayWrapperInterface);
                    subwayWrapper.lockSubway(stopTask);
                }
            }
        }
    }

    /**
     * This casts the constructor's context, so robTask works only when the panel was created with
     * an Activity context.
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    /**
     * Builds the bus line info from the user's position to the line's start stop with the same
     * rounding as getStationInfo, followed by a dot image and the line-type tag.
     */
    private void getInfo(Busline busline) {
        String distance;
        double distanceD = PublicUtil.getDistance(ConApplication.getUserInfo().currentX, ConApplication.getUserInfo().currentY, busline.startX, busline.startY) / 1000.0;
        distance = String.format(Locale.US, "%.2f", distanceD);
        double d = Double.parseDouble(distance);


        tv_info.append("距您");
        if (d < 0.1) {
            tv_info.append(d * 1000 + "米  ");
        } else
            tv_info.append(distance + "公里  ");

        BaseCenterImageSpan span = new BaseCenterImageSpan(context, R.drawable.dot_gray);
        SpannableString spanString = new SpannableString("·" + "  ");
        spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_info.append(spanString);

        // buslineType "1" tags the whole route, "0" tags a segment, and anything else adds no tag.
        // Start and end adcodes that are not in the same part override this with the cross-city
        // tag, which setData checks for afterwards.
        String tag="";
        if (TextUtils.isEmpty(busline.buslineType)) {
            tag = "";
        } else if (busline.buslineType.equals("1")) {
            tag = "全程";
        } else if (busline.buslineType.equals("0")) {
            tag = "区间";
        }

        if (!AdCodeUtil.isSamePart(busline.startStopAdcode, busline.endStopAdcode))
            tag = "跨城";

        if (tag.length() > 0)
            tv_info.append(tag);


        // The stop count appears only when it is positive; non-fans also get a trailing dot image.
        if (busline.orgStopNum > 0) {
            tv_info.append(busline.orgStopNum + "站  ");
        }

        if (!ConApplication.getUserInfo().isBusFans()) {
            BaseCenterImageSpan span2 = new BaseCenterImageSpan(context, R.drawable.dot_gray);
            SpannableString spanString2 = new SpannableString("·" + "  ");
            spanString2.setSpan(span2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_info.append(spanString2);
        }
    }

    /**
     * Only a real change animates. Showing starts the slide-in and becomes visible at once. Hiding
     * starts the slide-out and sets GONE only when it ends, so getVisibility still reports VISIBLE
     * during that animation.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() == visibility) {
            return;
        }
        if (visibility == VISIBLE) {
            if (showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
            }
            startAnimation(showAnimation);
            super.setVisibility(View.VISIBLE);
        } else {
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
            }

            // Calling the superclass here, not this override, sets GONE without starting another
            // slide-out.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TaskInfoBottom.super.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animation);
        }
    }

    /**
     * Both animations are loaded on first use by setVisibility and reused for later shows and
     * hides.
     */
    private Animation animation, showAnimation;

    /**
     * Searches launcher activities for a package whose name contains the literal in the loop. On a
     * match it launches that app's route scheme from the user's position, with currentY as
     * latitude and currentX as longitude, to the stop, then returns. With no match, or on any
     * exception, it falls through to a web map route in the browser.
     */
    private void openMap(StopTask task) {
        if (task == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            final PackageManager pm = ConApplication.context.getPackageManager();
            List<ResolveInfo> resolveinfos = pm.queryIntentActivities(intent, 0);
            String appString = "";
            if (TextUtils.isEmpty(appString)) {
                appString = "当前位置";
            }
            for (ResolveInfo info : resolveinfos) {
                if (info.activityInfo.packageName.contains("autonavi")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("androidamap://route?" + "sourceApplication=" + "softname" +
                            "&slat=" + ConApplication.getUserInfo().currentY + "&slon=" + ConApplication.getUserInfo().currentX + "&sname=" + appString +
                            "&dlat=" + task.y + "&dlon=" + task.x + "&dname=" + task.stationName + "&dev=" + 0 +
                            "&m=" + 0 + "&t=" + 4+ "&showType=1"));
                    // NEW_TASK is needed because the launch goes through the application context,
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ConApplication.context.startActivity(intent);
                    return;
                }
            }

        } catch (Exception e) {
            // fall back to the web map below
        }


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // Both ends are written latitude first, as "lat,lon".
        String from = ConApplication.getUserInfo().currentY + "," + ConApplication.getUserInfo().currentX;
        String to = task.y + "," + task.x;
        intent.setData(Uri.parse("http://m.amap.com/?from=" + from
                + "(from)&to=" + to + "(to)&type=2"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ConApplication.context.startActivity(intent);
    }
}
