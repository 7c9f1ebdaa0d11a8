/*
 * At start-up the application initializes push, analytics, crash capture, the login and map SDKs
 * and a location service, then subscribes itself to location updates. Each location fix reaches
 * dataChange, which copies the area code and coordinates into the cached user record and persists
 * them through saveUserInfo. The static context and the lazily loaded user record are shared with
 * the rest of the app, so getUserInfo depends on onCreate having set context. Several static
 * activity lists let screens register themselves and later be finished together.
 */
package com.autonavi.paipai.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.InitResultCallback;
import com.amap.api.maps.MapsInitializer;
import com.androidquery.callback.BitmapAjaxCallback;
import com.autonavi.floor.android.KxEnvironment;
import com.autonavi.floor.android.modules.kassadin.Kassadin;
import com.autonavi.floor.android.ui.toast.KxToast;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.observe.LocationSubject;
import com.autonavi.paipai.common.observe.Observer;
import com.autonavi.paipai.common.observe.Subject;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CrashHandler;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LocationWrapper;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;

public class ConApplication extends Application implements Observer {
	public static Context context;
	public static LocationSubject locationSubject;
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	// 站点详情二级导览页面栈
	public static ArrayList<Activity> allActivity = new ArrayList<>();
	private LocationWrapper locationWrapper;
	public static boolean mExternalStorageWriteable = false;
	public static boolean hasLogged = false;
	public static String jpushRegId = "";
	private static final String FROM_WHERE = "about";
	private static EnterpriseDTO enterprises = null;
	private static ArrayList<Activity> activityStack = new ArrayList<Activity>();
	private static ArrayList<Activity> subway_activity_stack = new ArrayList<>();
	private static int screenWidth;
	private static int screenHeight;
	public static final boolean isRC4 = true;

	static {
		screenWidth = 0;
		screenHeight = 0;
	}

	/**
	 * Builds the CollectionData folder path on external storage and creates only that last folder
	 * if it is absent. With no external storage it returns an empty string, so the offline map
	 * path in onCreate becomes just File.separator + "maps".
	 */
	private String getRootDirectory() {
		String mRootDirectory = "";
		if (PublicUtil.hasExternalStorage()) {
			mRootDirectory = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "CollectionData";
			File dirFolder = new File(mRootDirectory);

			if (!dirFolder.exists()) {
				dirFolder.mkdir();
			}

		}
		return mRootDirectory;
	}

	public static void finishAllActivity() {

		try {
			for (Activity activity : activityList) {
				if (activity != null) {
					activity.finish();

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The list is cleared even when a finish call threw, so stale references are dropped
		// either way.
		activityList.clear();
	}

	/**
	 * 获取用户信息
	 */
	public static EnterpriseDTO getUserInfo() {
		// The record is loaded from preferences on first use and cached. The cached object is
		// shared, so callers that edit its fields edit the same object that dataChange later
		// saves.
		if (null == enterprises) {
			enterprises = PrefsManager.getUserInfo(context);
		}
		return enterprises;
	}

	/**
	 * 保存用户信息
	 */
	public static void saveUserInfo(EnterpriseDTO enterprise) {
		// When a record is already cached, the old object takes the new token. A new record
		// without an area code inherits the cached area code and coordinates, so a save that has
		// no location data keeps the last known position.
		if (enterprises != null) {
			enterprises.setStoken(enterprise.getStoken());
			if (TextUtils.isEmpty(enterprise.adcode)) {
				enterprise.adcode = enterprises.adcode;
				enterprise.currentX = enterprises.currentX;
				enterprise.currentY = enterprises.currentY;

			}
		}
		PrefsManager.saveUserInfo(context, enterprise);
		enterprises = enterprise;
		// The argument must be non-null, because its token becomes the token sent with the common
		// request parameters.
		CommonReqParams.stoken = enterprises.getStoken();
	}

	/**
	 * 全局获取Context
	 *
	 * @return Context
	 */
	public static Context getContext() {
		return context;
	}

	public static void add(Activity ac) {
		activityStack.add(ac);
	}

	/**
	 * Drops the newest entry without finishing it; an empty stack is left as is.
	 */
	public static void pop() {
		if (activityStack.size() > 0) {
			activityStack.remove(activityStack.size() - 1);
		}
	}

	public static void clearStack() {
		for (int i = 0; i < activityStack.size(); i++) {
			Activity activityitem = activityStack.get(i);
			if (activityitem != null && activityitem != null) {
				activityitem.finish();
			}
		}
		activityStack.clear();
	}

	public static void clearStationStack() {
		for (int i = 0; i < allActivity.size(); i++) {
			Activity activityItem = allActivity.get(i);
			if (activityItem != null && activityItem != null) {
				activityItem.finish();
			}
		}
		allActivity.clear();
	}

	/**
	 * Finishes every listed screen except the given one, then empties the whole list, so the kept
	 * screen is no longer tracked either.
	 */
	public static void clearOthers(Activity activity) {
		for (int i = 0; i < activityList.size(); i++) {
			Activity activityitem = activityList.get(i);
			if (activityitem != null && activityitem != null) {
				if (activity != activityitem) {
					activityitem.finish();
				}
			}
		}
		activityList.clear();
	}

	/**
	 * Keeps at most one entry per activity class. "add" removes any same-class entry and then
	 * appends; "remove_single" untracks the first same-class entry without finishing it;
	 * "remove_all" finishes and untracks all entries; any other type does nothing.
	 */
	public static void subwayStackLogic(String type, Activity activity){
		switch (type){

			case "remove_all":
				for(Activity ac: subway_activity_stack){
					ac.finish();
				}
				subway_activity_stack.clear();
				break;
			case "remove_single":
				for(Activity ac: subway_activity_stack){
					if(ac.getClass().getName().equals(activity.getClass().getName())){
						// Breaking right after the removal stops the for-each loop before it
						// touches the changed list, which avoids a
						// ConcurrentModificationException.
						subway_activity_stack.remove(ac);
						break;
					}
				}
				break;
			case "add":
				for(Activity ac: subway_activity_stack){
					if(ac.getClass().getName().equals(activity.getClass().getName())){
						subway_activity_stack.remove(ac);
						break;
					}
				}
				subway_activity_stack.add(activity);
				break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initJPush();
		//设置离线地图地址
		MapsInitializer.sdcardDir = getRootDirectory() + File.separator + "maps";
		StringUtils.init(this);
		// context is assigned only here, and getUserInfo and the status-bar helpers read it, so
		// they work only after this line has run.
		context = getApplicationContext();
		initUmeng();
		//设置异常捕捉
		CrashHandler.getInstance().init(this);
		//阿里登录
		MemberSDK.init(this, new InitResultCallback() {
			@Override
			public void onFailure(int code, String msg) {
				Log.d("taobao", "onFailure:" + code + "," + msg);
			}

			@Override
			public void onSuccess() {
				Log.d("taobao", "onSuccess:");
			}
		});
		//绑定定位
		LocationUtils.getInstance().startAndBindService();

		UmengUtil.onEvent(getContext(), "ConApplication_onCreate");


		locationWrapper = new LocationWrapper();
		locationSubject = new LocationSubject(this);
		locationSubject.startLocation();
		// Registering this Application means each location fix calls dataChange.
		locationSubject.registe(this);

		KxToast.init(this);
		KxEnvironment.init(this);
		Kassadin.init(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BitmapAjaxCallback.clearCache();
		PublicUtil.clearRunningProcessInfo(this.getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		locationWrapper.destory();

	}

	/**
	 * 设置状态栏颜色
	 */
	public static void setWindowsStatutsBarColor(Activity activity) {
		try {
			// The status bar colour can be set only from API 21, and the
			// draws-system-bar-backgrounds flag is needed for setStatusBarColor to take effect.
			// Any exception is printed and otherwise ignored.
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(getContext(),
						R.color.android_status_api19_api21_color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * color is a colour resource id resolved through ContextCompat, not an ARGB value.
	 */
	public static void setWindowsStatutsBarColor(Activity activity, int color) {
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(getContext(), color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUmeng() {

		/**
		 * 初始化common库
		 * 参数1:上下文，必须的参数，不能为空
		 * 参数2:【友盟+】 AppKey
		 * 参数3:【友盟+】 Channel
		 * 参数4:设备类型，共三种形态 UMConfigure.DEVICE_TYPE_PHONE 为手机或者MID类
		 *                                    UMConfigure.DEVICE_TYPE_BOX 为盒子类
		 *                                    UMConfigure.DEVICE_TYPE_PC 为电脑和笔记本电脑类
		 * 参数5:Push推送业务的secret，这里传空
		 */
		UMConfigure.init(this,BuildConfig.APP_UMENG_KEY,BuildConfig.APP_CHANNEL,UMConfigure.DEVICE_TYPE_PHONE,"");

		/**
		 * 设置组件化的Log开关
		 * 参数: boolean 默认为false，如需查看LOG设置为true
		 */
		UMConfigure.setLogEnabled(false);
		// 页面采集模式：自动
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
		UMConfigure.setProcessEvent(true);
	}

	private void initJPush() {
		//极光推送配置
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

	@Override
	public void dataChange(Subject subject, Object object) {
		// When logged in, every fix overwrites the cached coordinates, and the area code when one
		// is present, then saves. When logged out, a fix is stored only while the longitude is 0
		// or the area code is empty, so once both are known, later fixes are ignored.
		if (PrefsManager.getIsLogin(this)) {
			// 如果已经登录

			if (subject instanceof LocationSubject) {
				// 修改 企业信息里的 经纬度
				com.amap.api.location.AMapLocation aMapLocation = (com.amap.api.location.AMapLocation) object;

				if (!TextUtils.isEmpty(aMapLocation.getAdCode())) {
					getUserInfo().adcode = aMapLocation.getAdCode();
				}
				getUserInfo().currentX = aMapLocation.getLongitude();
				getUserInfo().currentY = aMapLocation.getLatitude();
				// Passing the cached object itself means saveUserInfo sets its token to its own
				// value and simply persists it.
				saveUserInfo(getUserInfo());
			}
		} else {
			// 如果没有登录
			if (getUserInfo().currentX == 0 || TextUtils.isEmpty(getUserInfo().adcode)) {
				if (subject instanceof LocationSubject) {

					com.amap.api.location.AMapLocation aMapLocation = (com.amap.api.location.AMapLocation) object;
					if (!TextUtils.isEmpty(aMapLocation.getAdCode())) {
						getUserInfo().adcode = aMapLocation.getAdCode();
					}
					getUserInfo().currentX = aMapLocation.getLongitude();
					getUserInfo().currentY = aMapLocation.getLatitude();
					saveUserInfo(getUserInfo());
				}
			}

		}

	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files before onCreate runs, so classes outside the main dex
		// can be loaded.
		MultiDex.install(this);
	}
	public static String getFromWhere() {
		return FROM_WHERE;
	}

}
