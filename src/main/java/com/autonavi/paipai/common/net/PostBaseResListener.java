/*
 * Turns a Volley JSON reply into either a parsed object or an error for one RequestCallBack.
 * onResponse picks the payload using the response key that PostRequest.getResKey gives for
 * reqModule, and decrypts it when that key names a field. decodeResponse then checks for an empty
 * or session-expired reply; otherwise it hands successCallBack either the raw string or a
 * Gson-built instance of mResponse. Transport failures arrive through onErrorResponse, which maps
 * them to a message for findError. reqModule must be set before a reply arrives, which
 * PostRequest's constructor does, and the callback is cleared after the first delivered result.
 */
package com.autonavi.paipai.common.net;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.ui.activity.ReLoginActivity;
import com.autonavi.paipai.common.utils.Encrypt;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/**
 * Description : 公共响应监听
 *
 */
public class PostBaseResListener<T> implements Response.Listener<JSONObject> {
    private static final String TAG = "PostBaseResListener";
    /**
     * Set to null after the first success or failure is delivered, which makes each listener
     * single-use.
     */
    private RequestCallBack callback;
    /**
     * Target class for Gson in decodeResponse; it is not used for modules 3 and 201, which get the
     * text itself.
     */
    Class mResponse;
    public int reqModule;//申请模块
    private boolean isSkipCheckStoken;//是否不检测STOKEN
    @SuppressWarnings("rawtypes")
    public PostBaseResListener(Class response, RequestCallBack callback) {
        this.mResponse = response;
        this.callback = callback;
    }

    /**
     * Pass true for calls where an expired-session reply should only fail, without opening the
     * re-login screen.
     */
    public PostBaseResListener(Class response, RequestCallBack callback,boolean isSkipCheckStoken) {
        this.mResponse = response;
        this.callback = callback;
        this.isSkipCheckStoken=isSkipCheckStoken;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        String result = null;
        try {
            String strResKey = PostRequest.getResKey(reqModule);
            // Both "no" (module 1) and "no_key" (modules 2, 3 and 400) contain "no", so those
            // modules get the whole reply as text, including any Cookie entry that PostRequest
            // added.
            if (!TextUtils.isEmpty(strResKey) && strResKey.contains("no")) {//不需要解码加密
                result = jsonObject != null ? jsonObject.toString() : null;
            } else {
                // For "resp_content", "busContent" or an empty key, the payload is one string
                // field. If that field is missing, getString throws, result stays null and
                // decodeResponse reports the empty-result error. If only the decoding throws,
                // result keeps the undecoded field text.
                result = jsonObject.getString(strResKey);//先获取第一层JSON，取到data中内容
                result = Encrypt.decodeJsonData(result);//解密混淆字符串
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "e0=" + e.getMessage());
        }
        decodeResponse(result);//再把加密解密后的数据，转化成javabean
    }

    private void decodeResponse(String result) {
        try {
            mResponse.getName().contains("ResponseQueryAllTask");

            LogUtil.i(TAG, "decodeResponse=" + mResponse + "_" + result);
            if(TextUtils.isEmpty(result)){//返回为空
                findError("返回值为空");
            }else if(isStokenFailed(result)){//STOKEN 有效性判断
                findError("账号过期");
                // findError has already delivered the failure, so this only decides whether the
                // re-login screen opens. FLAG_ACTIVITY_NEW_TASK is needed because the start comes
                // from the application context rather than an Activity.
                if(!isSkipCheckStoken){//对于注册登录的接口，不走这个流程。其他接口返回stoken过期都自动登出
                    // 会员失效,跳到登陆界面
                    Intent intent = new Intent(ConApplication.context, ReLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ConApplication.context.startActivity(intent);
                }
            }else{
                // Module 3 (key "no_key") receives the whole reply JSON text, while module 201
                // receives the decrypted resp_content field.
                if(reqModule==3 || reqModule==201){//这些模块直接返回字符串，不转换成javabean
                    callback.successCallBack(result);
                }else{
                    Object mData = GsonUtils.fromJson(result, mResponse);//返回目标解析后的结果
                    callback.successCallBack(mData);
                }
                callback=null;//释放
            }
        } catch (JsonParseException e) {
            LogUtil.i(TAG, "e=" + e.getMessage());
            findError("JSON解析异常");
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.i(TAG, "e=" + e.getMessage());
            findError("其它异常");
            e.printStackTrace();
        }

    }
    private boolean isStokenFailed(String result){
        // Example: a reply containing "300009" and "taskId" is not treated as expired, because of
        // the case-sensitive "Id" check; a reply with "300009" and no "Id" is.
        return result.contains("SYSTEM_ERROR_0000")
                || result.contains("SYSTEM_ERROR_0001")
                || result.contains("SYSTEM_ERROR_0002")
                || result.contains("SYSTEM_ERROR_0003")
                || result.contains("Not login")
                || (result.contains("300009")&&!result.contains("Id"));
    }


    private void findError(String msg) {
        // Every locally produced failure carries code "error" and status -6, whether it came from
        // an empty reply, an expired session, a parse failure or a transport error.
        ResponseError error = new ResponseError();
        error.code = "error";
        error.msg = msg;
        error.status = -6;
        callback.failedCallBack(error);
        callback=null;
    }

    public void onErrorResponse(VolleyError error) {
        LogUtil.i("李明",error.toString()+":"+error.getMessage());
        // Starts from Volley's own message, which is kept only when no class-name branch matches
        // and the message is not empty.
        String errorMsg = error.getMessage();
        if (error == null) {
            errorMsg = "系统未知错误,请稍后重试";
        } else if (error.getClass().getName().contains("ConnectException")) {
            errorMsg = "网络连接失败或找不到服务器";
        } else if (error.getClass().getName().contains("NoConnectionError")) {
            errorMsg = "网络连接失败或找不到服务器";
        } else if (error.getClass().getName().contains("EOFException")) {
            errorMsg = "系统未知错误,请稍后重试";
        } else if (error.getClass().getName().contains("IOException")) {
            errorMsg = "网络连接失败或找不到服务器,请稍后重试";
        } else if (error.getClass().getName().contains("TimeoutError")) {
            errorMsg = "网络连接超时，请稍后重试";
        } else if (error.getClass().getName().contains("JSONException") || error instanceof ParseError) {
            errorMsg = "返回结果解析异常";
        } else if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "系统未知错误,请稍后重试";
        }
        findError(errorMsg);
    }

}
