/*
 * Shows a drop-down list under a stop-name EditText, suggesting known stops whose names contain
 * the typed text. setBusline loads the candidate names from DBManager into allString. Each text
 * change filters them into matchString, and updateListView refreshes the adapter, sizes the list
 * to at most three rows and shows the popup when there are matches. Picking an item writes it into
 * the EditText and dismisses the popup; dismissal hides the soft keyboard through the activity.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.LogUtil;
import com.sh.collectiondata.adapter.StopMatchAdapter;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.ui.activity.task.BuslineDoTaskActivityCopy;
import com.sh.paipai.R;

import java.util.ArrayList;

public class LineSugPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private ArrayList<String> allString = new ArrayList<>();
	private ArrayList<String> matchString = new ArrayList<>();
	EditText et_stop_name;
	int height = 0;
	StopMatchAdapter adapter;
	SugListView listView;
	boolean foucsCtl = false;
	Busline busline;
	BuslineDoTaskActivityCopy activity;

	@SuppressWarnings("deprecation")
	public LineSugPopWindow(BuslineDoTaskActivityCopy activity, EditText et) {
		this.activity = activity;
		this.et_stop_name = et;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		View view = inflater.inflate(R.layout.popu_busline_sug, null);
		listView = (SugListView) view.findViewById(R.id.list_view_sug);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				matchString.clear();
				// Until setBusline has loaded names the watcher returns early, leaving the list
				// untouched.
				if (allString.size() == 0) {
					return;
				}
				// Empty text leaves matchString empty, which collapses the list to zero height
				// without dismissing the popup.
				if (TextUtils.isEmpty(s.toString())) {
					updateListView();
					return;
				}
				for (String string : allString) {
					// Case-sensitive substring match on the whole text.
					if (string.contains(s.toString())) {
						matchString.add(string);
					}
				}
				updateListView();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		activity.getWindowManager().getDefaultDisplay().getHeight();
		int widthPix = activity.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(view);
		// 设置弹出窗的宽度
		this.setWidth(widthPix);
		// 设置弹出窗口的高度
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.update();
		// 预设背景颜色
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Not focusable, so the EditText keeps focus and typing goes on while the list is shown.
		this.setFocusable(false);
		// 触摸弹出窗口外侧消失
		this.setOutsideTouchable(true);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 为弹出窗口添加消失事件
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				foucsCtl = false;
				LineSugPopWindow.this.activity.hideWindowSoftInput();
			}
		});
	}

	private void getData(Busline busline) {
		if (busline != null) {
			// Results are appended to allString without clearing it first; the two fixed start and
			// end entries are dropped.
			ArrayList<String> arrayList = DBManager.getInstance(ConApplication.context).queryStopKnown(busline.buslineId + "", busline.myId);
			if (arrayList != null) {
				if (arrayList.contains("线路始发站")) {
					arrayList.remove("线路始发站");
				}
				if (arrayList.contains("线路终点站")) {
					arrayList.remove("线路终点站");
				}
				allString.addAll(arrayList);
			}
		}
		LogUtil.i("Test", "allString = " + allString.size());
		// Item clicks are wired here, so selections only act after setBusline has run.
		listView.setOnItemClickListener(this);
	}

	protected void updateListView() {
		if (adapter == null) {
			adapter = new StopMatchAdapter(activity, matchString);
			listView.setAdapter(adapter);
		}
		// Row height is measured once from the first row and reused; e.g. a 60 px row gives 120 px
		// for two matches and 180 px for five or more.
		if (height == 0 && adapter.getCount() > 0) {
			View temp = adapter.getView(0, null, listView);
			temp.measure(0, 0);
			height = temp.getMeasuredHeight();
		}
		Log.i("sugdebug", "LineSugPopWindow --> updateListView--> height:" + height);
		int count = matchString.size();
		if (count > 0) {
			showPopupWindow(et_stop_name);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		params.height = count < 3 ? height * count : height * 3;
		listView.setLayoutParams(params);
		adapter.setAllString(matchString);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (matchString.size() > position) {
			// setText fires the watcher, which may try to show the list again; it is still
			// showing, so that is a no-op, and dismiss follows.
			et_stop_name.setText(matchString.get(position));
		}
		et_stop_name.setSelection(et_stop_name.getText().length());
		dismiss();
	}

	public void setBusline(Busline busline) {
		this.busline = busline;
		getData(busline);
	}

	public void showPopupWindow(EditText view) {
		if (!isShowing()) {
			this.showAsDropDown(view);
		}
	}
}
