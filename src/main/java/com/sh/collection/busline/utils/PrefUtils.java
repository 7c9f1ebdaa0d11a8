/*
 * Keeps app settings in several SharedPreferences files. A "current_busline" file holds the
 * current line as JSON. A shared "busline" file holds timestamps keyed by id and the reward info.
 * A file named after the logged-in user's name holds the alert, tip and mileage values, and files
 * named by a given person or uid hold other flags. A "versionset" file has keys that include the
 * app version. Each getter returns a default when its key is absent. Most writes use commit, which
 * writes synchronously, while others use apply, which writes in the background.
 */
package com.sh.collection.busline.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collection.busline.bean.MyRewardInfo;
import com.sh.collectiondata.bean.Busline;

import java.lang.reflect.Method;

public class PrefUtils {

	/**
	 * Name of the file holding one key, "busline", with the current line serialized as JSON.
	 */
	private static final String CURRENT_BUSLINE = "current_busline";
	private static final String USER_INFO = "user_info";

	/**
	 * 更新当前任务信息
	 * 
	 * @param context
	 * @param busline
	 */
	public static void update(Context context, Busline busline) {
		SharedPreferences sf = getSpf(context, CURRENT_BUSLINE);
		Editor edit = sf.edit();
		// A field holding the literal text "null" is replaced with "无" on the passed object itself
		// before saving; isEmpty also guards against a null field.
		if(!TextUtils.isEmpty(busline.startStopTime)  && busline.startStopTime.equals("null")){
			busline.startStopTime = "无";
		}
		if(!TextUtils.isEmpty(busline.endStopTime)&&   busline.endStopTime.equals("null")){
			busline.endStopTime = "无";
		}
		edit.putString("busline", GsonUtils.toJson(busline));
		edit.commit();
	}

	/**
	 * 读取当前任务信息
	 * 
	 * @param context
	 * @return
	 */
	public static Busline get(Context context) {
		SharedPreferences sp = getSpf(context, CURRENT_BUSLINE);
		String taskStr = sp.getString("busline", "");
		// An empty or missing entry yields a fresh Busline instead of null.
		if (!TextUtils.isEmpty(taskStr)) {
			return GsonUtils.fromJson(taskStr, Busline.class);
		}
		return new Busline();
	}

	/**
	 * Context returns the same shared instance for the same file name, so every helper here using
	 * one name sees the same values.
	 */
	private static SharedPreferences getSpf(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

	}
	/**
	 * 设定弹出警示框
	 */
	public static void putSettingAlert(Context context , boolean isAlert){
		// The file is named after the current user's name, so each user keeps separate settings;
		// ConApplication.getUserInfo() must not be null when this runs.
		SharedPreferences spf = getSpf(context , ConApplication
				.getUserInfo().getUserName());
		Editor edit = spf.edit();
		edit.putBoolean("IsAlert" , isAlert);
		edit.commit();
	}
	/**
	 * 获取是否设定了弹出警示框
	 */
	public static boolean getSettingIsAlert(Context context){
		SharedPreferences spf = getSpf(context , ConApplication.getUserInfo().getUserName());
		// Defaults to true, so the alert shows until it is explicitly turned off.
		return spf.getBoolean("IsAlert", true);
	}
	/**
	 * 设置是否提示去作业
	 */
	public static void putSettingTipDo(Context context , boolean istip){
		SharedPreferences spf = getSpf(context , ConApplication
				.getUserInfo().getUserName());
		Editor edit = spf.edit();
		edit.putBoolean("TipDoTaskActivity" , istip);
		edit.commit();
	}
	/**
	 * 获取是否设定了提示去作业
	 */
	public static boolean getSettingTipDo(Context context){
		SharedPreferences spf = getSpf(context , ConApplication.getUserInfo().getUserName());
		return spf.getBoolean("TipDoTaskActivity", true);
	}
	/**
	 * 设置是否提示任务未结束弹窗提示
	 */
	public static void putSettingTipDoing(Context context , boolean istip){
		SharedPreferences spf = getSpf(context , ConApplication
				.getUserInfo().getUserName());
		Editor edit = spf.edit();
		edit.putBoolean("TipDoingTaskActivity" , istip);
		edit.commit();
	}
	/**
	 * 获取是否设定了提示任务未结束弹窗提示
	 */
	public static boolean getSettingTipDoing(Context context){
		SharedPreferences spf = getSpf(context , ConApplication.getUserInfo().getUserName());
		return spf.getBoolean("TipDoingTaskActivity", true);
	}


   /**
    * 保存上次的里程
    */
	public static void putPreMileage(Context context , float mileage){
		SharedPreferences spf = getSpf(context , ConApplication
				.getUserInfo().getUserName());
		Editor edit = spf.edit();
		edit.putFloat("PreMileage" , mileage);
		edit.commit();
	}

	/**
	 * 获取上次里程
	 */
	public static float getPreMileage(Context context) {
		SharedPreferences spf = getSpf(context, ConApplication
				.getUserInfo().getUserName());
		// Gives 0 when no mileage has been saved yet for this user.
		return spf.getFloat("PreMileage",0);
	}
	/**
	 * 上次请求新闻呈现的最新一条时间戳（lastId）
	 */
	public static long getLastReqNewsTime(Context context ,String id) {
		// The key joins "lastTime" and id, for example id "42" gives "lastTime42", so each id
		// keeps its own timestamp; 0 means never recorded.
		SharedPreferences sp = context.getSharedPreferences("busline",
				Context.MODE_PRIVATE);
		long lastTime = sp.getLong("lastTime"+id, 0);
		return lastTime;
	}

	/**
	 * 记录读取过的新闻的最新一条时间戳（lastId）
	 */
	public static void putReqNewsTime(Context context, long newTime,String id) {
		SharedPreferences sp = context.getSharedPreferences("busline",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putLong("lastTime"+id, newTime);
		// apply is called through reflection; if lookup or invocation throws, the error is printed
		// and the value is not persisted.
		try {
			Method method = SharedPreferences.Editor.class
					.getMethod("apply");
			method.invoke(edit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.i("devtag","lasttime in busline:"+newTime);

	}

	/**
	 * 抢单列表 "不再提示" 开关
	 */
	public static boolean getRobTask(Context context, String username) {
		// File "user" plus username, opened with MODE_MULTI_PROCESS; the default false means the
		// notice shows until the user opts out.
		return context.getSharedPreferences("user" + username,
				Context.MODE_MULTI_PROCESS).getBoolean("isRobNotAlert", false);
	}

	/**
	 * 抢单列表"不再提示"
	 */
	public static void putRobTask(Context context, String username,
			boolean isNoAlert) {

		SharedPreferences sp = context.getSharedPreferences("user" + username,
				Context.MODE_MULTI_PROCESS);
		Editor edit = sp.edit();
		edit.putBoolean("isRobNotAlert", isNoAlert);

		try {
			Method method = SharedPreferences.Editor.class.getMethod("apply");
			method.invoke(edit);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 上次显示推荐车次的时间
	 */
	public static long getLastRecommendTime(Context context , String uid){
		SharedPreferences sp = context.getSharedPreferences("busline", Context.MODE_PRIVATE);
		// Key is "RecommendTime" plus uid in the shared "busline" file, 0 when never recorded.
		return  sp.getLong("RecommendTime"+uid, 0);
	}
	/**
	 * 记录显示推荐的时间戳
	 */
	public static void putRecommendTime(Context context , long newTime , String uid){
		SharedPreferences sp = context.getSharedPreferences("busline", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putLong("RecommendTime"+uid, newTime);
		edit.commit();
	}
	/**
	 * 更新用户的奖金档信息
	 * @param context
	 * @param myRewardInfo 
	 */
	public static void updateRewardBar(Context context, MyRewardInfo myRewardInfo) {
		SharedPreferences sp = getSpf(context , "busline");
		Editor edit = sp.edit();
		edit.putString("rewardBar", GsonUtils.toJson(myRewardInfo));
		edit.commit();
	}
	/**
	 * 获取奖金档信息
	 * @param context
	 * @return
	 */
	public static MyRewardInfo getRewardBar(Context context) {

		SharedPreferences sp = getSpf(context , "busline");
		String rewardStr = sp.getString("rewardBar", "");
		// Same fallback as get: an empty entry yields a new MyRewardInfo rather than null.
		if (!TextUtils.isEmpty(rewardStr)) {
			return GsonUtils.fromJson(rewardStr, MyRewardInfo.class);
		}
		return new MyRewardInfo();
	}
	/**
	 * 记录提示提价
	 */
	public static void putTipExAddPercent(Context context , String personId , int status){
		// The file is named by personId itself, so this value lives alongside any other settings
		// stored under that same name.
		SharedPreferences sp = getSpf(context, personId);
		Editor edit = sp.edit();
		edit.putInt("tipExAddPercentStatus", status);
		edit.commit();
	}
	/**
	 * 获取提示提价
	 */
	public static int getTipExAddPercent(Context context , String personId){
		SharedPreferences sp = getSpf(context, personId);
		// Defaults to 0 when no status has been stored.
		return sp.getInt("tipExAddPercentStatus", 0);
	}
	/**
	 * 获取是否显示引导
	 */
	public static boolean isShowGuideByUser (Context context , String uid){
		SharedPreferences sp = getSpf(context, uid);
		boolean isShowGuide = sp.getBoolean("isShowGuideByUser", true);
		return isShowGuide;
	}
	/**
	 * Marks the guide as seen for this uid; apply updates the in-memory value at once, so
	 * isShowGuideByUser reads false immediately in this process.
	 */
	public static void setShowGuideFalse(Context context , String uid){
		SharedPreferences sp = getSpf(context, uid);
		Editor edit = sp.edit();
		edit.putBoolean("isShowGuideByUser", false);
		edit.apply();
	}
	/**
	 * 每次版本查看一次已结束的任务
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean isFirstLookEndTaskByVersion(Context context , String uid){
		SharedPreferences sp = context.getSharedPreferences("versionset",
				Context.MODE_PRIVATE);
		// The key joins "LookEndTask", uid and the app version, so every new version starts with a
		// key that reads true until setLookEndTaskByVersion writes false for it.
		boolean isFirstLook =  sp.getBoolean("LookEndTask"+uid+ PublicUtil.getVersion(context), true);
		return isFirstLook;
	}
	//这个版本已经查看过了
	public static void setLookEndTaskByVersion(Context context , String uid ){
		 context.getSharedPreferences("versionset",
				Context.MODE_PRIVATE).edit().putBoolean("LookEndTask"+uid + PublicUtil.getVersion(context), false).apply();

	}
}
