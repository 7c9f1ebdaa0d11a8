package com.sh.collectiondata.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.response.ResponseIsSign;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.net.Utils_AOSCookie;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.db.app.MsgDb;
import com.sh.collectiondata.h5.H5ContainerActivity;
import com.sh.collectiondata.ui.activity.StartFirstActivity;
import com.sh.collectiondata.ui.activity.UploadDocumentsActivity;
import com.sh.collectiondata.ui.activity.mine.AboutActivity;
import com.sh.collectiondata.ui.activity.mine.GradeActivity;
import com.sh.collectiondata.ui.activity.mine.MyAccountActivity1;
import com.sh.collectiondata.ui.activity.mine.MyMessageActivity;
import com.sh.collectiondata.ui.activity.mine.OfflineMapActivity;
import com.sh.collectiondata.ui.activity.mine.SignAgreementActivity;
import com.sh.collectiondata.ui.activity.mine.SignCancelActivity;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.RoundImageView;
import com.sh.paipai.R;

public class MineFragment extends Fragment implements View.OnClickListener {
	private View parent;
	private Activity activity;
	private AlertDialog exitLoginDialog;
	private RoundImageView iv_head;
	private TextView tv_name;
	private TextView tv_level;
	private TextView tv_level_num;
	private TextView tv_pocket_task;
	private TextView tv_income;
	private RelativeLayout rl_message;
	private RelativeLayout rl_map;
	private RelativeLayout rl_guide;
	private RelativeLayout rl_about;
	private TextView tv_login_out;
	private View iv_message_new;
	private TextView tv_sign_status;
	private Dialog mDialog;
	private long[] mHits = new long[6];

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		parent = inflater.inflate(R.layout.fragment_mine, container, false);
		activity = getActivity();
		initView(container);
		// The dialog must exist before any tap on the head image, because clicks() uses mDialog
		// without a null check.
		creatDialog();
		return parent;
	}

	/**
	 * 我的个人信息、升级、口袋任务等页面
	 */
	private void initView(ViewGroup container) {
		iv_head = (RoundImageView) parent.findViewById(R.id.riv_head);
		tv_name = (TextView) parent.findViewById(R.id.tv_name);
		tv_level = (TextView) parent.findViewById(R.id.tv_level);
		tv_level_num = (TextView) parent.findViewById(R.id.tv_level_num);
		tv_pocket_task = (TextView) parent.findViewById(R.id.tv_pocket_task);
		tv_income = (TextView) parent.findViewById(R.id.tv_income);
		rl_message = (RelativeLayout) parent.findViewById(R.id.lay_message);
		rl_map = (RelativeLayout) parent.findViewById(R.id.lay_map);
		rl_guide = (RelativeLayout) parent.findViewById(R.id.lay_guide);
		rl_about = (RelativeLayout) parent.findViewById(R.id.lay_about);
		tv_login_out = (TextView) parent.findViewById(R.id.tv_login_out);
		iv_message_new = parent.findViewById(R.id.iv_message_new);
		tv_sign_status = (TextView) parent.findViewById(R.id.tv_sign_status);

		tv_level.setOnClickListener(this);
		tv_pocket_task.setOnClickListener(this);
		tv_income.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		rl_map.setOnClickListener(this);
		rl_guide.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		tv_login_out.setOnClickListener(this);
		iv_head.setOnClickListener(this);

		// The sign row is not kept in a field. Its state lives in the tag on tv_sign_status.
		parent.findViewById(R.id.lay_sign).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start so the sign status and its tag stay current after returning from the
		// sign or cancel screens.
		checkIsSign();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the nickname when there is one, and otherwise falls back to the real name.
		if (!TextUtils
				.isEmpty(ConApplication.getUserInfo().nickName)) {
			tv_name.setText(ConApplication.getUserInfo().nickName);
		} else {
			tv_name.setText(ConApplication.getUserInfo().getTrueName());
		}
		// Bus fans have no level, so both level views are hidden for them.
		if (ConApplication.getUserInfo().isBusFans()) {
			tv_level.setVisibility(View.GONE);
			tv_level_num.setVisibility(View.GONE);
		} else {
			tv_level.setVisibility(View.VISIBLE);
			tv_level_num.setVisibility(View.VISIBLE);
			tv_level_num.setText("LV"
					+ ConApplication.getUserInfo().userLevel);
		}
		Log.d("MineFragment", "url" + ConApplication.getUserInfo().avatar);
		AQuery aQuery = new AQuery(ConApplication.context);
		// Memory and file caching are both off, so the avatar is fetched again on each resume. The
		// target width is 200, and icon_user_head is the fallback.
		aQuery.id(iv_head).image(
				ConApplication.getUserInfo().avatar, false,
				false, 200, R.drawable.icon_user_head,
				new BitmapAjaxCallback());

		// Refreshed on every resume so the unread marker reflects messages read on other screens.
		refreshMessageCount();
	}

	private void checkIsSign() {
		AOSRequestManager.isSign(new RequestCallBack<ResponseIsSign>() {
			@Override
			public void successCallBack(ResponseIsSign sign) {
				if (sign.success) {
					// The tag mirrors the shown status so sign() can pick the next screen without
					// asking the server again.
					if ("1".equals(sign.data.signStatus)) {
						tv_sign_status.setText("已签约");
						tv_sign_status.setTextColor(parent.getResources().getColor(R.color.green_75CD55));
						tv_sign_status.setTag("1");
					} else {
						tv_sign_status.setText("未签约");
						tv_sign_status.setTextColor(parent.getResources().getColor(R.color.text_red));
						tv_sign_status.setTag("0");
					}
				} else {
					CommonToast.showShortToast("查询签约状态失败：" + sign.desc);
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				CommonToast.showShortToast("查询签约状态失败：" + error.msg);
			}
		});
	}

	public void refreshMessageCount(){
		// This method is public and may be called before onCreateView has bound the views. In that
		// case it does nothing.
		if(iv_message_new==null){
			return;
		}
		ExecutorsWork.pool.execute(new Runnable() {
			@Override
			public void run() {
				// The database query runs on the pool thread. Only the visibility change is posted
				// back to the UI thread.
				final int count = MsgDb.getInstance(ConApplication.context).queryMsgUnReadCount(ConApplication.getUserInfo().getUserName());
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(count>0){
							iv_message_new.setVisibility(View.VISIBLE);
						}else{
							iv_message_new.setVisibility(View.GONE);
						}
					}
				});

			}
		});

	}

	/**口袋任务*/
	private void taskPocket(){
		Intent intent = new Intent(activity, TaskPocketActivity.class);
		startActivity(intent);
	}

	/**我的收入*/
	private void myInCome(){
		if (PublicUtil.isNetworkConnected(getActivity())) {
			Intent intent = new Intent(activity, MyAccountActivity1.class);
			startActivity(intent);
		} else {
			CommonToast
					.showShortToast(R.string.internet_not_connect);
		}

	}

	/**等级*/
	private void toLevel(){
		Intent intent = new Intent(activity, GradeActivity.class);
		startActivity(intent);
	}

	/**我的消息*/
	private void myMessage(){
		Intent intent = new Intent(activity,MyMessageActivity.class);
		startActivity(intent);
	}

	/**我的地图*/
	private void myMap(){
		UmengUtil.onEvent(ConApplication.getContext(),
				"BusTask_offlinemap"); // 公交任务-》离线地图
		// The offline map screen is not opened without a network connection.
		if (!PublicUtil.isNetworkConnected(activity)) {
			CommonToast
					.showShortToast(R.string.offline_map_internet_useless);
			return;
		}
		startActivity(new Intent(activity
				, OfflineMapActivity.class));
	}

	/**新手导读*/
	private void newGuide(){
		UmengUtil.onEvent(ConApplication.getContext(),
				"BusTask_Strategy"); // 公交任务-》攻略
		Intent intent = new Intent(activity, H5ContainerActivity.class);

		if (ConApplication.getUserInfo().isBusFans()) {
			// Bus fans get the bus-line guide with the busfan role added to the URL. Everyone else
			// gets the general guide.
			intent.putExtra("h5url", Urls.paipai.H5_NoVICE_HELP_BUSLINE + "&role=busfan");//公交粉身份新手必读
		} else {
			intent.putExtra("h5url", Urls.paipai.H5_NOVICE_HELP);
		}

		intent.putExtra("logName", "NewGuide");
		activity.startActivity(intent);
	}

	/**关于*/
	private void about(){
		Intent intent = new Intent(activity, AboutActivity.class);
		startActivity(intent);
	}

	/**退出登录*/
	private void loginOut(){
		OnClickListener exitListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		};

		OnClickListener cancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is kept in a field so this listener can dismiss it.
				exitLoginDialog.dismiss();
			}
		};

		exitLoginDialog = CustomDialog.createDialogAndShow(getActivity(),
				getText(R.string.alert),
				getText(R.string.exit_areyousure),
				getText(R.string.confirm), exitListener,
				getText(R.string.cancel), cancelListener);
	}

	public void exit(){
		// The login flag is cleared first, and then ACTION_EXIT is broadcast to the other
		// listening screens.
		PrefsManager.isLogin(getContext(), false);
		activity.sendBroadcast(new Intent("ACTION_EXIT"));

		CustomDialog.alertDialog = null;
		PublicUtil.clearData(ConApplication.getContext());
		ConApplication.clearOthers(getActivity());

		// 清空用户信息
		EnterpriseDTO userInfo = ConApplication.getUserInfo();
		userInfo.sessionId = "";
		userInfo.setStoken("");
		Utils_AOSCookie.saveCookie(""); // 清空cookie
		ConApplication.saveUserInfo(userInfo);

		// The start screen opens before this activity finishes, so the app never shows an empty
		// back stack.
		Intent intent = new Intent();
		intent.setClass(activity, StartFirstActivity.class);
		startActivity(intent);
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pocket_task://口袋任务
			taskPocket();
				break;
			case R.id.lay_about://关于
				about();
				break;
			case R.id.tv_income://我的收入
				myInCome();
				break;
			case R.id.tv_level://等级
				toLevel();
				break;
			case R.id.lay_map://我的地图
				myMap();
				break;
			case R.id.lay_message://我的消息
				myMessage();
				break;
			case R.id.tv_login_out://退出登录
				loginOut();
				break;
			case R.id.lay_guide://新手导读
				newGuide();
				break;
			case R.id.lay_sign://签约状态
				sign();
				break;
			case R.id.riv_head:
				clicks();
				break;
		}
	}

	private void sign() {
		// The tag is only set once checkIsSign succeeds. Until then, taps on the sign row do
		// nothing.
		String tag = (String) tv_sign_status.getTag();
		if (tag == null) {
			return;
		}
		// Tag "1" means signed, which leads to cancelling. Any other tag leads to signing the
		// agreement.
		if (tag.equals("1")) {
			activity.startActivity(new Intent(activity, SignCancelActivity.class));
		} else {
			activity.startActivity(new Intent(activity, SignAgreementActivity.class));
		}
	}

	public void clicks() {
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		// 1s内 连续点击六次
		if (mHits[0] >= (mHits[mHits.length - 1] - 1000)) {
			// A seventh quick tap still passes the time check, so this guard stops the dialog
			// being shown twice.
			if (!mDialog.isShowing()) {
				mDialog.show();
			}

		}
	}

	private void creatDialog() {
		mDialog = com.sh.collectiondata.ui.widget.CustomDialog
				.createCustomDialog(getActivity(),
						"恭喜你打开神秘之门，要上传日志吗？",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										UploadDocumentsActivity.class);
								startActivity(intent);
							}
						}, "上传日志", new OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();

							}
						}, "取消", false, null);
	}

	@Override
	public void onDestroy() {
		// Drops the reference to the logout dialog when the fragment is destroyed.
		if(exitLoginDialog!=null){
			exitLoginDialog = null;
		}
		super.onDestroy();
	}
}
