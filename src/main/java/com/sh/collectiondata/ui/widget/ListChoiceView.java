/*
 * Provides a filter bar with five header cells. Tapping a cell opens a drop-down PopupWindow
 * listing that cell's options. Picking an option stores it in a shared ConditionListChoice and
 * asks the OnReLoadDataListener to reload. onChangeTab shows the city, task type and task order
 * cells on tab 0 and the two station cells on other tabs. The four fixed option lists are built in
 * initList, while the city list stays empty until setCityList fills it and starts the first load.
 * One popup, one ListView and one adapter are reused for every list, and each dismissal returns
 * all headers to grey with a down arrow.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.adapter.IdNameAdapter;
import com.sh.collectiondata.bean.City;
import com.sh.collectiondata.bean.ConditionListChoice;
import com.sh.collectiondata.bean.IdName;
import com.sh.collectiondata.bean.respcontent.ContentCityData;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务和地铁导航上方选择view
 */

public class ListChoiceView extends LinearLayout implements View.OnClickListener {

    /**
     * Clickable header cells; onClick uses each cell's id to pick which option list the popup
     * shows.
     */
    private LinearLayout layoutTaskLineCity, layoutTaskOrder, layoutTask, layoutStationType, layoutStationChoice;
    private TextView tvLineCity, tvOrder, tvType, tvStationChoice, tvStationType;// 显示当前选择的条件项
    private ImageView imgLineCity, imgOrder, imgType, imgStationChoice, imgStationType;// 条件选择的箭头

    private PopupWindow popupWindow;
    private ListView mListView;
    /**
     * Empty until setCityList fills it.
     */
    private List<IdName> cityList = new ArrayList<>();
    private List<IdName> lineChoiceList = new ArrayList<>();// 线路排序条件
    private List<IdName> lineTypeList = new ArrayList<>();// 线路类型条件
    private List<IdName> stationChoiceList = new ArrayList<>();// 地铁线路排序条件
    private List<IdName> stationTypeList = new ArrayList<>();// 地铁类型条件
    /**
     * One instance is changed in place by every pick and passed to the listener each time, so the
     * listener always receives this same object, whose fields later picks may change.
     */
    private ConditionListChoice conditionListChoice = new ConditionListChoice();// 当前已选择的请求数据请求条件
    private OnReLoadDataListener onReLoadDataListener;
    private ShowPopuViewListener showPopuViewListener;
    private IdNameAdapter adapter;
    /**
     * Cleared on the first switch to a non-zero tab, so only that switch triggers a station
     * reload.
     */
    private boolean isFirstClickStation = true;// 是否是第一次点击地铁任务

    private Context context;

    public ListChoiceView(Context context) {
        super(context);
        // context must be assigned before initView, which uses it to get the inflater.
        this.context = context;
        initView();
    }

    public ListChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ListChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflates the bar into this view and wires its click handlers. The guard makes a repeat call
     * return null without inflating again or adding the options to the lists a second time.
     */
    public View initView() {
        if (layoutTaskLineCity != null) {
            return null;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        View view = mLayoutInflater.inflate(R.layout.view_choice_list, this);

        layoutTaskLineCity = (LinearLayout) view
                .findViewById(R.id.lay_task_line_city);
        layoutTaskOrder = (LinearLayout) view
                .findViewById(R.id.lay_task_order);
        layoutTask = (LinearLayout) view.findViewById(R.id.lay_task);
        layoutStationType = (LinearLayout) view.findViewById(R.id.lay_station_type);
        layoutStationChoice = (LinearLayout) view.findViewById(R.id.lay_station_choice);
        tvLineCity = (TextView) view.findViewById(R.id.tv_line_city);
        tvOrder = (TextView) view.findViewById(R.id.tv_order);
        tvType = (TextView) view.findViewById(R.id.tv_type);
        tvStationChoice = (TextView) view.findViewById(R.id.tv_station_choice);
        tvStationType = (TextView) view.findViewById(R.id.tv_station_type);

        imgLineCity = (ImageView) view.findViewById(R.id.iv_line_city);
        imgOrder = (ImageView) view.findViewById(R.id.iv_order);
        imgType = (ImageView) view.findViewById(R.id.iv_type);
        imgStationChoice = (ImageView) view.findViewById(R.id.iv_station_choice);
        imgStationType = (ImageView) view.findViewById(R.id.iv_station_type);

        layoutTaskLineCity.setOnClickListener(this);
        layoutTaskOrder.setOnClickListener(this);
        layoutTask.setOnClickListener(this);
        layoutStationType.setOnClickListener(this);
        layoutStationChoice.setOnClickListener(this);
        initList();
        return view;
    }

    /**
     * Builds the four fixed option lists. The third IdName argument is the tag that
     * onListViewItemClick switches on: 4 task order, 1 task type, 2 station order, 3 station type.
     * The id is the value written into the condition. The first entry of each list starts
     * selected.
     */
    private void initList() {
        // 任务排序条件
        lineChoiceList.add(new IdName(0, "默认排序", 4));
        lineChoiceList.add(new IdName(1, "距离排序", 4));
        lineChoiceList.add(new IdName(2, "价格排序", 4));
        lineChoiceList.add(new IdName(3, "时间排序", 4));
        lineChoiceList.add(new IdName(4, "站数排序", 4));
        lineChoiceList.get(0).isSelect = true;
        // 任务类型
        lineTypeList.add(new IdName(0, "全部任务", 1));
        lineTypeList.add(new IdName(1, "推荐任务", 1));
        lineTypeList.add(new IdName(2, "倒计时任务", 1));
        lineTypeList.get(0).isSelect = true;
        // 地铁排序
        stationChoiceList.add(new IdName(1, "离我最近", 2));
        stationChoiceList.add(new IdName(2, "价格最高", 2));
        stationChoiceList.add(new IdName(3, "线牌最少", 2));
        stationChoiceList.add(new IdName(4, "任务最新", 2));
        stationChoiceList.get(0).isSelect = true;
        // 地铁类型
        stationTypeList.add(new IdName(0, "全部任务", 3));
        stationTypeList.add(new IdName(1, "普通任务", 3));
        // Ids here are request codes, not positions: picking 地铁任务 stores stationType 5, not 2.
        stationTypeList.add(new IdName(5, "地铁任务", 3));
        stationTypeList.add(new IdName(4, "专属任务", 3));
        stationTypeList.add(new IdName(8, "悬赏包任务", 3));
        stationTypeList.get(0).isSelect = true;
    }

    public void setShowPopuViewListener(ShowPopuViewListener showPopuViewListener) {
        this.showPopuViewListener = showPopuViewListener;
    }

    @Override
    public void onClick(View v) {
        // A header tap turns its cell blue with an up arrow and opens the popup with that cell's
        // list.
        switch (v.getId()) {
            case R.id.lay_task_line_city:// 全部城市
                tvLineCity.setTextColor(Color.parseColor("#0091ff"));
                imgLineCity.setImageResource(R.drawable.arrow_up);
                showPopuView(cityList);
                break;
            case R.id.lay_task:// 任务类型
                tvType.setTextColor(Color.parseColor("#0091ff"));
                imgType.setImageResource(R.drawable.arrow_up);
                showPopuView(lineTypeList);
                break;
            case R.id.lay_task_order:// 任务排序
                tvOrder.setTextColor(Color.parseColor("#0091ff"));
                imgOrder.setImageResource(R.drawable.arrow_up);
                showPopuView(lineChoiceList);
                break;
            case R.id.lay_station_type:// 地铁类型
                tvStationType.setTextColor(Color.parseColor("#0091ff"));
                imgStationType.setImageResource(R.drawable.arrow_up);
                showPopuView(stationTypeList);
                break;
            case R.id.lay_station_choice:// 地铁排序
                tvStationChoice.setTextColor(Color.parseColor("#0091ff"));
                imgStationChoice.setImageResource(R.drawable.arrow_up);
                showPopuView(stationChoiceList);
                break;
            // Option rows reach here through the adapter, which is given this view via
            // setChoiceView; the row's tag must be an IdName or the cast throws.
            case R.id.textview:
                onListViewItemClick((IdName) v.getTag());
                break;
        }
    }

    /**
     * 显示列表条件弹框
     */
    private void showPopuView(final List<IdName> showList) {
        // The popup is built on first use and reused for every list, so its dismiss listener is
        // registered only once.
        if (null == popupWindow) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(
                    R.layout.view_popu_window_choice, null);
            mListView = (ListView) view
                    .findViewById(R.id.swipe_target);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.downUpAnim);

            // Runs on every dismissal, whether from a pick or a touch outside the popup. It resets
            // all five headers because it does not track which one was opened, and clears the
            // listeners' popup and dark-overlay state.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (null != showPopuViewListener) {
                        showPopuViewListener.showPopuView(false);
                    }

                    mListView.setVisibility(View.GONE);
                    tvLineCity.setTextColor(Color.parseColor("#666666"));
                    imgLineCity.setImageResource(R.drawable.arrow_down);
                    tvOrder.setTextColor(Color.parseColor("#666666"));
                    imgOrder.setImageResource(R.drawable.arrow_down);
                    tvType.setTextColor(Color.parseColor("#666666"));
                    imgType.setImageResource(R.drawable.arrow_down);
                    tvStationChoice.setTextColor(Color.parseColor("#666666"));
                    imgStationChoice.setImageResource(R.drawable.arrow_down);
                    tvStationType.setTextColor(Color.parseColor("#666666"));
                    imgStationType.setImageResource(R.drawable.arrow_down);
                    if (null != onReLoadDataListener) {
                        onReLoadDataListener.setViewDarkIsVisible(false);
                    }
                }
            });
        }
        // Content and height are set before showing, so the popup measures to the new size;
        // showAsDropDown anchors it just below this bar.
        updateListView(showList);
        mListView.setVisibility(View.VISIBLE);
        popupWindow.showAsDropDown(this);

        // Listeners get true here and false in onDismiss, so each show is paired with one hide.
        if (null != showPopuViewListener) {
            showPopuViewListener.showPopuView(true);
        }
        if (null != onReLoadDataListener) {
            onReLoadDataListener.setViewDarkIsVisible(true);
        }
    }

    /**
     * Sizes the ListView to fit its rows, then loads the list into the shared adapter.
     */
    private void updateListView(List<IdName> list) {
        // The cast requires the ListView's parent in view_popu_window_choice to be a LinearLayout,
        // otherwise a ClassCastException is thrown.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mListView.getLayoutParams();
        int itemHeight = PublicUtil.dip2px(ConApplication.context, 44);
        int lineHeight = PublicUtil.dip2px(ConApplication.context, 1);

        // Each row is 44dp with a 1dp divider between rows, capped at 10 rows. With 3 options the
        // height is 3*44 + 2*1 = 134dp. With 12 options it stops at 10*44 + 9*1 = 449dp and the
        // list scrolls.
        layoutParams.height = list.size() < 10 ? itemHeight * list.size() + lineHeight * (list.size() - 1) : 10 * itemHeight + lineHeight * 9;
        mListView.setLayoutParams(layoutParams);

        // One adapter serves all five lists; later calls only swap its backing list and refresh.
        if (null == adapter) {
            adapter = new IdNameAdapter(context, list);
            adapter.setChoiceView(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a picked option. It resets the headers, then uses the option's tag to choose which
     * label to update, which condition field to set and which list's selection to move. For
     * example, picking 价格最高 (id 2, tag 2) sets stationOrder to 2 and the station order label. The
     * listener is then asked to reload with the updated condition, and only after that is the
     * popup dismissed.
     */
    private void onListViewItemClick(IdName idName) {
        if (idName == null) {
            return;
        }
        tvLineCity.setTextColor(Color.parseColor("#666666"));
        imgLineCity.setImageResource(R.drawable.arrow_down);
        tvOrder.setTextColor(Color.parseColor("#666666"));
        imgOrder.setImageResource(R.drawable.arrow_down);
        tvType.setTextColor(Color.parseColor("#666666"));
        imgType.setImageResource(R.drawable.arrow_down);
        tvStationChoice.setTextColor(Color.parseColor("#666666"));
        imgStationChoice.setImageResource(R.drawable.arrow_down);
        tvStationType.setTextColor(Color.parseColor("#666666"));
        imgStationType.setImageResource(R.drawable.arrow_down);

        List<IdName> list = null;
        switch (idName.tag) {
            case 0:// 城市
                // 任务页面--筛选
                UmengUtil.onEvent(ConApplication.getContext(), "Busline_AllTask_Screening");

                list = cityList;
                tvLineCity.setText(idName.name);

                // Only City objects may carry tag 0, because the item is cast to City to read its
                // adcode.
                City city = (City) idName;
                conditionListChoice.adcode = city.adcode;
                break;
            case 1:// 线路类型
                tvType.setTextColor(Color.parseColor("#666666"));
                imgType.setImageResource(R.drawable.arrow_down);

                list = lineTypeList;
                tvType.setText(idName.name);

                conditionListChoice.lineType = idName.id;
                break;
            case 2:// 地铁线路排序
                tvStationChoice.setTextColor(Color.parseColor("#666666"));
                imgStationChoice.setImageResource(R.drawable.arrow_down);

                conditionListChoice.stationOrder = idName.id;
                list = stationChoiceList;
                tvStationChoice.setText(idName.name);
                break;
            case 3:// 地铁类型
                tvStationType.setTextColor(Color.parseColor("#666666"));
                imgStationType.setImageResource(R.drawable.arrow_down);

                conditionListChoice.stationType = idName.id;
                list = stationTypeList;
                tvStationType.setText(idName.name);
                break;
            case 4:// 任务排序
                tvOrder.setTextColor(Color.parseColor("#666666"));
                imgOrder.setImageResource(R.drawable.arrow_down);

                conditionListChoice.lineOrder = idName.id;
                list = lineChoiceList;
                tvOrder.setText(idName.name);
                break;
        }

        // Selection is single-choice within the chosen list: every flag in that list is cleared
        // and only the clicked item is marked.
        for (IdName idName1 : list) {
            idName1.isSelect = false;
        }
        idName.isSelect = true;

        if (null != onReLoadDataListener) {
            onReLoadDataListener.onLoadDataByCondition(conditionListChoice);
        }
        // Dismissing fires onDismiss, which hides the dark overlay and tells the popup listener
        // the popup is closed.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    /**
     * 切换Tab
     */
    public void onChangeTab(int index) {
        // Index 0 shows the three task cells and sets product 1 without reloading. Any other index
        // shows the two station cells and sets product 2. Only the first switch to a non-zero
        // index reloads; later switches only change visibility and the product field.
        if (index == 0) {
            layoutStationType.setVisibility(View.GONE);
            layoutStationChoice.setVisibility(View.GONE);

            layoutTaskLineCity.setVisibility(View.VISIBLE);
            layoutTask.setVisibility(View.VISIBLE);
            layoutTaskOrder.setVisibility(View.VISIBLE);

            conditionListChoice.product = 1;
        } else {
            conditionListChoice.product = 2;

            if (isFirstClickStation) {
                isFirstClickStation = false;

            if (null != onReLoadDataListener) {
                onReLoadDataListener.onLoadDataByCondition(conditionListChoice);
            }
            }

            layoutStationType.setVisibility(View.VISIBLE);
            layoutStationChoice.setVisibility(View.VISIBLE);

            layoutTaskLineCity.setVisibility(View.GONE);
            layoutTask.setVisibility(View.GONE);
            layoutTaskOrder.setVisibility(View.GONE);
        }
    }

    public void setOnReLoadDataListener(OnReLoadDataListener onReLoadDataListener) {
        this.onReLoadDataListener = onReLoadDataListener;
    }

    /**
     * 初始化城市列表以及请求数据
     */
    public void setCityList(ContentCityData contentCityData) {
        // Rebuilds the city options. The parent area comes first, labelled by its county, or by
        // its province when the county is empty. Each child follows, labelled by the first
        // non-empty of county, city and province, and 未知 if all three are empty.
        cityList.clear();

        City city = new City();
        city.name = contentCityData.county;
        if (TextUtils.isEmpty(city.name)) {
            city.name = contentCityData.province;
        }
        city.adcode = contentCityData.adcode;

        // The parent adcode becomes the filter, so each call resets the city choice to the parent
        // even if a child was picked before.
        String adcode = contentCityData.adcode;
        cityList.add(city);

        List<ContentCityData> child = contentCityData.child;
        // Without children only the parent entry is listed.
        if (child == null) {
            child = new ArrayList<>();
        }
        for (ContentCityData dataEntity : child) {
            City city1 = new City();
            city1.adcode = dataEntity.adcode;
            city1.name = dataEntity.county;

            if (TextUtils.isEmpty(city1.name)) {
                city1.name = dataEntity.city;
            }
            if (TextUtils.isEmpty(city1.name)) {
                city1.name = TextUtils.isEmpty(dataEntity.province)
                        ? "未知"
                        : dataEntity.province;
            }
            cityList.add(city1);
        }
        // The parent is the first entry, so it becomes the default selection and the header label.
        cityList.get(0).isSelect = true;
        tvLineCity.setText(cityList.get(0).name);

        conditionListChoice.adcode = adcode;

        // Product is forced back to 1 before loading, and nothing loads if no listener is set yet.
        // setOnReLoadDataListener must therefore be called before this method for the initial data
        // to load.
        if (null != onReLoadDataListener) {
            conditionListChoice.product = 1;
            onReLoadDataListener.onLoadDataByCondition(conditionListChoice);
        }
    }

    /**
     * Implemented by the host. onLoadDataByCondition receives the shared condition after each
     * pick, on the first station-tab switch and from setCityList. setViewDarkIsVisible is called
     * with true when the popup opens and false when it is dismissed.
     */
    public interface OnReLoadDataListener {
        void onLoadDataByCondition(ConditionListChoice conditionListChoice);

        void setViewDarkIsVisible(boolean visible);
    }

    /**
     * Told true when the popup opens and false when it is dismissed.
     */
    public interface ShowPopuViewListener {
        void showPopuView(boolean visible);
    }
}
