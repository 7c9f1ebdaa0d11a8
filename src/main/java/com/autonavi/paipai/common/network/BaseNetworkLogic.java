/*
 * Runs one HTTP request as an asynchronous logic task. Subclasses supply the request type, host,
 * path and parameters. run() joins host and path into the URL, sends the parameters as a JSON body
 * or as plain params, and passes the raw response string to the subclass's onSuccess. Response
 * headers are kept for getHeaders, and the request id is kept so tryStop can cancel the request.
 * Helper methods parse responses by their "code" and "data" fields.
 */
package com.autonavi.paipai.common.network;

import android.support.annotation.Nullable;

import com.autonavi.floor.android.KxEnvironment;
import com.autonavi.gxdlib.anynetwork.AnyNetworkManager;
import com.autonavi.gxdlib.anynetwork.AnyRequestId;
import com.autonavi.gxdlib.anynetwork.AnyResponse;
import com.autonavi.paipai.common.utils.GsonNewUtils;
import com.autonavi.paipai.common.utils.NetworkUtils;
import com.prinefen.router.logic.BaseAsynLogic;

import java.lang.reflect.Type;
import java.util.Map;

import me.prinefen.log.GLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetworkLogic extends BaseAsynLogic {

    @RequestTypeDef
    public abstract int requestType();

    public abstract String host();

    public abstract String path();

    public abstract Map networkParams();

    public abstract void onSuccess(String json);

    private AnyRequestId mAnyRequestId;
    private String mHeaders;

    @Override
    public void run() {
        GGCAnyRequest request = new GGCAnyRequest();
        request.setRequestType(requestType());
        request.setPostJsonType(isPostJson());
        StringBuilder url;
        // Joins host and path with exactly one slash when both sides have one or neither does:
        // "h/" + "/p" and "h" + "p" both give "h/p". When only one side has a slash, the two are
        // simply concatenated.
        if (host().endsWith("/") && path().startsWith("/")) {
            url = new StringBuilder(host() + path().substring(1));
        } else if (!host().endsWith("/") && !path().startsWith("/")) {
            url = new StringBuilder(host() + "/" + path());
        } else {
            url = new StringBuilder(host() + path());
        }

        if (KxEnvironment.isDebuggable()){
            String debugName = debugName();
            if (debugName != null){
                GLog.i("网络请求",debugName);
            }else {
                GLog.i("网络请求",url.toString());
            }
        }



        // networkParams is called once. A null map sends neither a body nor params.
        Map requestParamMap = networkParams();
        request.setUrl(url.toString());
        if (requestParamMap != null) {
            // isPostJson is read again here after it was already stored on the request, so an
            // override should return the same value every time.
            if (isPostJson()) {
                String jsonFromParams = params2Json(requestParamMap);
                if (KxEnvironment.isDebuggable()){
                    GLog.i("网络请求Json",jsonFromParams);
                }
                request.setBody(jsonFromParams);
            } else {
                if (KxEnvironment.isDebuggable()){
                    GLog.i("网络请求参数",GsonNewUtils.toJson(requestParamMap));
                }
                request.addParams(requestParamMap);
            }
        }

        // The type is String, so AnyAsyncCallback passes the raw data through without Gson
        // parsing.
        AnyAsyncCallback callback = new AnyAsyncCallback<String>() {
            @Override
            public void onSuccess(AnyResponse anyResponse) {
                // Headers are stored before the typed dispatch, so getHeaders already returns them
                // inside onSuccess(String).
                mHeaders = anyResponse.getHeaders();
                super.onSuccess(anyResponse);
            }

            @Override
            public void onRequestSuccess(String t) {
                if (KxEnvironment.isDebuggable()){
                    String print;
                    if (debugName() != null){
                        print = url +"\n"+"-------------------------------------------------------\n"+debugName()+"\n-------------------------------------------------------\n" + t;
                    }else {
                        print = url +"\n"+"-------------------------------------------------------\n" + t;
                    }
                    GLog.i("网络请求响应", print);
                }
                BaseNetworkLogic.this.onSuccess(t);
            }

            @Override
            public void onRequestFailure(Throwable ex) {
                BaseNetworkLogic.this.onFailure(ex);
            }
        };
        mAnyRequestId = AnyNetworkManager.getInstance().getGlobalAnyNetwork().asyncRequest(request, callback);
    }

    protected boolean isPostJson() {
        return false;
    }

    @Override
    public void tryStop() {
        super.tryStop();
        if (mAnyRequestId != null) {
            AnyNetworkManager.getInstance().getGlobalAnyNetwork().cancelRequest(mAnyRequestId);
        }
    }

    @Override
    public boolean shouldRun() {
        // With no connection the task does not run, so neither onSuccess nor onFailure is called.
        if (!NetworkUtils.isConnected()) {
            return false;
        }
        return super.shouldRun();
    }

    @interface RequestTypeDef {
    }

    public void onFailure(Throwable ex) {
        // The default records result code 5 with a network-error message. Subclasses override this
        // to handle failures another way.
        markResult(5, "网络异常");
    }

    protected <T> T modelFromJson(String json, Class<T> cls) {
        return GsonNewUtils.safeFromJson(json, cls);
    }

    @Nullable
    protected <T> T modelFromJson(String json, Type type) {
        return GsonNewUtils.safeFromJson(json, type);
    }

    protected boolean isCodeEqual0(String json) {
        try {
            // A missing or non-integer code counts as -1. Text that is not a JSON object returns
            // false.
            return new JSONObject(json).optInt("code", -1) == 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    protected JSONArray dataArrayIfCodeEqual0(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.optInt("code", -1) == 0) {
                JSONArray ary = jsonObj.optJSONArray("data");
                // Code 0 without a "data" array gives an empty array, so null means only a
                // non-zero code or text that cannot be parsed.
                if (ary == null) {
                    return new JSONArray();
                } else {
                    return ary;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    protected JSONObject dataObjectIfCodeEqual0(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.optInt("code", -1) == 0) {
                // Unlike the array helper, a missing "data" object returns null even when the code
                // is 0.
                return jsonObj.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String params2Json(Map map) {
        return GsonNewUtils.toJson(map, "");
    }

    protected boolean isEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    protected boolean isNotEmpty(@Nullable String s) {
        return s != null && !s.isEmpty();
    }

    @Nullable
    protected String getHeaders() {
        return mHeaders;
    }

    /**
     * Clears the request id and stored headers so the instance can run again without stale values
     * from the last response.
     */
    protected void clearBeforeReuse() {
        mAnyRequestId = null;
        mHeaders = null;
    }

    /**
     * A non-null name replaces the URL in the request log and is added to the response log.
     */
    protected String debugName() {
        return null;
    }
}
