/*
 * Keeps login state and the current user's profile in Android SharedPreferences. getSpf opens the
 * "cd_info" file once and caches it in a static field, and the profile, which is stored as JSON
 * under "userInfo", and the login flag are both read and written through it. Last-login time and
 * date go to a separate "device" file, under keys prefixed with the user name from
 * ConApplication.getUserInfo(). getLastLoginDate keeps the date in a static field and skips the
 * read while that value equals today's date.
 */
package com.autonavi.paipai.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.PublicUtil;

public class PrefsManager {
    private static SharedPreferences spf;
    private static String LAST_LOGIN_DATE;
	public static SharedPreferences getSpf(Context context){
		// The context passed on the first call opens the cached instance, and the contexts passed
		// on later calls are ignored.
		if(spf == null){
			spf = context.getSharedPreferences("cd_info", Context.MODE_PRIVATE);
		}
		return spf;
	}
	/**
	 * 获取用户信息
	 * @param context
	 * @return
	 */
	public static EnterpriseDTO getUserInfo(Context context){
		String result = getSpf(context).getString("userInfo", "");
		// A missing or empty value yields a new EnterpriseDTO with its field defaults, so this
		// branch never returns null.
		if(TextUtils.isEmpty(result)){
			return new EnterpriseDTO();
		}else{
			return GsonUtils.fromJson(result, EnterpriseDTO.class);
		}
	}
	/**
	 * 保存用户信息
	 * @param context
	 * @param dto
	 */
	public static void saveUserInfo(Context context, EnterpriseDTO dto){
		// A null dto leaves the stored profile as it was.
		if(dto != null){
			getSpf(context).edit().putString("userInfo", GsonUtils.toJson(dto)).commit();
		}
	}
	/**
	 * 返回是否已经登录
	 * @param context
	 * @return
	 */
	public static boolean getIsLogin(Context context){
		return getSpf(context).getBoolean("isLogin", false);
	}
	public static void isLogin(Context context,boolean isLogin){
		getSpf(context).edit().putBoolean("isLogin", isLogin).commit();
	}
	/**
	 * 更新最后一次登陆时间
	 * @param context
	 */
	public static void updateLastLoginTime(Context context,long loginTime){
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		if(sp != null){
			SharedPreferences.Editor editor = sp.edit();
			// The user name is joined to the key with no separator, so user "u1" writes
			// "u1last_login_time" and each user keeps their own entries.
			editor.putLong(ConApplication.getUserInfo().getUserName()+"last_login_time", loginTime);
			editor.putString(ConApplication.getUserInfo().getUserName()+"last_login_date", PublicUtil.getNowDate());
			editor.commit();
		}
	}
	public static long getLastLoginTime(Context context){
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		if(sp != null){
			return sp.getLong(ConApplication.getUserInfo().getUserName()+"last_login_time", 0);
		}
		return 0;
	}
	public static String getLastLoginDate(Context context){
		// While LAST_LOGIN_DATE is still null, the concatenation turns it into the text "null", so
		// the check fails and the value is read from preferences.
		if((LAST_LOGIN_DATE+"").equals(PublicUtil.getNowDate())){
			return LAST_LOGIN_DATE;
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		if(sp != null){
			// The stored date is cached even when it is not today's, so the next call reads
			// preferences again.
			LAST_LOGIN_DATE = sp.getString(ConApplication.getUserInfo().getUserName()+"last_login_date", "");
			return LAST_LOGIN_DATE;
		}
		return "";
	}
}
