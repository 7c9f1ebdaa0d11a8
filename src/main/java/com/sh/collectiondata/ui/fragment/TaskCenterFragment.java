package com.sh.collectiondata.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.ui.activity.mine.GradeActivity;
import com.sh.collectiondata.ui.controller.LineTaskCenterCtrl;
import com.sh.collectiondata.ui.controller.StationTaskCenterCtrl;
import com.sh.collectiondata.ui.widget.StationBuslineBtn;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.paipai.R;

/**
 * Task list page with a station/line toggle; two controllers take turns filling the same list, and
 * only the one flagged as shown is active.
 */
public class TaskCenterFragment extends Fragment{
	private View parent;
	private Activity activity;
	private LayoutInflater inflater;
	private StationBuslineBtn btn_stationline;
	private TextView tv_busfan,tv_guide;
	private SwipeToLoadLayout mSwipeToLoadLayout;
	private LinearLayout lay_loading;
	private ProgressBar progress;
	private ListView mListView;//显示列表
	private LineTaskCenterCtrl lineCtrl; //路线控制器
	private StationTaskCenterCtrl stationCtrl;//站点控制器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because initView inflates the layout with it.
		this.inflater = inflater;
		activity = this.getActivity();
		initView(container);
		return parent;
	}
	
	private void initView(ViewGroup container){
		parent = inflater.inflate(R.layout.fragment_task_center, container, false);
		tv_guide=(TextView)parent.findViewById(R.id.tv_guide);
		//判断是否是粉丝
		if(ConApplication.getUserInfo().isBusFans()){
			// Bus fans see no guide and no task list; returning here leaves the list views, the
			// toggle button and both controllers null.
			tv_guide.setVisibility(View.GONE);
			return; 
		}
		
		// Non-fans get the guide link, a hidden fan label and a visible swipe layout.
		tv_guide.setVisibility(View.VISIBLE);
		progress = (ProgressBar)parent.findViewById(R.id.progressbar);
		lay_loading =(LinearLayout)parent.findViewById(R.id.ll_loading);
		progress.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.progress_refresh));
		btn_stationline=(StationBuslineBtn)parent.findViewById(R.id.sbl_station_line);
		mSwipeToLoadLayout=(SwipeToLoadLayout)parent.findViewById(R.id.swipe_layout);//上一层
		mListView=(ListView)parent.findViewById(R.id.swipe_target);
		tv_busfan=(TextView)parent.findViewById(R.id.tv_busfan);
		tv_busfan.setVisibility(View.GONE);
		mSwipeToLoadLayout.setVisibility(View.VISIBLE);
		
		//公交控制器初始化
		lineCtrl = new LineTaskCenterCtrl(activity,mListView,mSwipeToLoadLayout,lay_loading);
		// Both controllers receive the same list, swipe layout and loading view, so whichever is
		// initialised last decides what the list shows.
		stationCtrl = new StationTaskCenterCtrl(activity,mListView,mSwipeToLoadLayout,lay_loading);
		
		// The line tab is the default: flags are set before init so the line controller starts out
		// as the shown one.
		lineCtrl.setIs_show(true);
		stationCtrl.setIs_show(false);
		lineCtrl.init();
		btn_stationline.setBtnInterface(new StationBuslineBtn.StationBuslineBtnInterface() {
			@Override
			public void clickStationBtn() {
				// Tapping the tab already shown does nothing; otherwise the flags are swapped
				// before init reloads the shared list with station data.
				if(stationCtrl.is_show()){
					return;
				}else{
					lineCtrl.setIs_show(false);
					stationCtrl.setIs_show(true);
					stationCtrl.init();
				}
			}
			@Override
			public void clickBuslineBtn() {
				// Mirror of the station case: the flags are swapped first, then the line
				// controller refills the list.
				if(lineCtrl.is_show()){
					return;
				}else{
					lineCtrl.setIs_show(true);
					stationCtrl.setIs_show(false);
					lineCtrl.init();
				}
			}
		});
		//跳转等级页面
		tv_guide.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The guide text leads to the grade page.
				startActivity(new Intent(activity, GradeActivity.class));
			}
			
		});
	}
}
