/*
 * Static helpers that store small app state in SharedPreferences. Per‑user flags are keyed by a
 * username prefix in "cd_info" or "BuslineInfo". Push registration data is kept in "cd_info". The
 * city list and bus line task cache are kept as JSON strings in their own files. Readers return
 * defaults: "" for strings, false for booleans and null for absent JSON. Most writers use a
 * synchronous commit; the notification toggles use an asynchronous apply.
 */
package com.sh.collectiondata.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.sh.collectiondata.bean.BuslineTaskAche;
import com.sh.collectiondata.bean.respcontent.ContentCityData;

public class PrefUtils {
    /**
     * Holds the last "cd_info" instance, reassigned on every getSpf call.
     */
    private static SharedPreferences spf;

    public static SharedPreferences getSpf(final Context context) {
        // MODE_MULTI_PROCESS makes the platform reload the file when it is fetched again, so
        // values written by another process can be seen.
        spf = context.getSharedPreferences("cd_info", Context.MODE_MULTI_PROCESS);
        return spf;
    }

    public static void setFirstOpenMessage(final Context context, String username) {
        Editor editor = getSpf(context).edit();
        // Stores false under "<username>_message", so each user has their own flag. A null
        // username gives the key "null_message".
        editor.putBoolean(username + "_message", false);
        editor.commit();
    }

    public static void setFirstOpenNewGuide(final Context context, String username) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean(username + "_newGuide", false);
        editor.commit();
    }

    public static void setFirstOpenMyAppeal(final Context context, String username) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean(username + "_myAppeal", false);
        editor.commit();
    }
    /**
     * The registration id and the username it belongs to are written in one commit, so the two
     * values stay paired.
     */
    public static void saveJPushRegId(final Context context, String username,String regId) {
        Editor editor = getSpf(context).edit();
        editor.putString("regId", regId);
        editor.putString("regIdUser", username);
        editor.commit();
    }

    public static String getJPushRegId(final Context context) {
        String regisId = getSpf(context).getString("regId", "");
        return regisId;
    }

    public static String getJPushUsername(final Context context) {
        String regisId = getSpf(context).getString("regIdUser", "");
        return regisId;
    }
    /**
     * Stores the raw string as given. getCityList only parses it if it contains "{".
     */
    public static void updateCityList(String data){
        SharedPreferences sp = ConApplication.context.getSharedPreferences("city_list",Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("cityList",data);
        editor.commit();
    }
    public static ContentCityData getCityList(){
        SharedPreferences sp = ConApplication.context.getSharedPreferences("city_list",Context.MODE_PRIVATE);
        String data = sp.getString("cityList","");
        // Empty or non‑JSON‑looking data, including a never‑written key, yields null rather than a
        // parse attempt.
        if(TextUtils.isEmpty(data)||!data.contains("{")){
            return null;
        }
        return GsonUtils.fromJson(data,ContentCityData.class);
    }

    public static void updateBuslineAche(BuslineTaskAche ache){
        SharedPreferences sp = ConApplication.context.getSharedPreferences("BuslineTaskAche",Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // A null cache is stored as "", which getBuslineAche then reports as null. This acts as
        // the way to clear the cache.
        if(ache==null){
            editor.putString("BuslineTaskAche","");
        }else{
            editor.putString("BuslineTaskAche",GsonUtils.toJson(ache));
        }
        editor.commit();
    }
    public static BuslineTaskAche getBuslineAche(){
        SharedPreferences sp = ConApplication.context.getSharedPreferences("BuslineTaskAche",Context.MODE_PRIVATE);
        String data = sp.getString("BuslineTaskAche","");
        if(TextUtils.isEmpty(data)||!data.contains("{")){
            return null;
        }
        return GsonUtils.fromJson(data,BuslineTaskAche.class);
    }

    /**
     * The key is "<userName>_line_submit_notifation", so mEnterpriseDTO must not be null. apply
     * writes in the background, so a read right after sees the new value in memory even before it
     * reaches disk.
     */
    public static void setLineSubtmitNotifation(Context context,boolean isChecked,EnterpriseDTO mEnterpriseDTO) {
        SharedPreferences sp = ConApplication.context.getSharedPreferences("BuslineInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(mEnterpriseDTO.getUserName()+"_line_submit_notifation",isChecked);
        editor.apply();
    }

    public static boolean getLineSubmitNotifation(Context context,EnterpriseDTO mEnterpriseDTO) {
        SharedPreferences sp = ConApplication.context.getSharedPreferences("BuslineInfo",Context.MODE_PRIVATE);
        // Defaults to false when the user has never set this toggle.
        return sp.getBoolean(mEnterpriseDTO.getUserName()+"_line_submit_notifation", false);
    }

    public static void setLineDeleteNotifation(Context context,boolean isChecked,EnterpriseDTO mEnterpriseDTO) {
        SharedPreferences sp = ConApplication.context.getSharedPreferences("BuslineInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(mEnterpriseDTO.getUserName()+"_line_delete_notifation",isChecked);
        editor.apply();
    }

    public static boolean getLineDeleteNotifation(Context context,EnterpriseDTO mEnterpriseDTO) {
        SharedPreferences sp = ConApplication.context.getSharedPreferences("BuslineInfo",Context.MODE_PRIVATE);
        return sp.getBoolean(mEnterpriseDTO.getUserName()+"_line_delete_notifation", false);
    }
}
