/*
 * Builds a Volley request whose HTTP method, body parameters and reply handling depend on a
 * numeric module code. The constructor picks GET for codes 400 to 499 and POST otherwise. It
 * either wraps the caller's parameters, encrypted, under the request key from getReqKey or passes
 * them unchanged. It also registers the module code on the PostBaseResListener, so replies are
 * read with the matching getResKey key. parseNetworkResponse turns the raw bytes into JSON and
 * copies the first Set-Cookie value into it; successes go through deliverResponse and failures go
 * to the listener's onErrorResponse.
 */
package com.autonavi.paipai.common.net;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.autonavi.paipai.common.utils.Encrypt;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequest extends Request<JSONObject> {
    private final String TAG = "PostRequest";
    private Map<String, String> mMap;
    private PostBaseResListener mListener;
    private int reqModule;
    /**
     * listener must not be null, because its reqModule is written below even though the error path
     * checks for null.
     */
    public PostRequest(String mUrl, PostBaseResListener listener, final Map<String, String> map, int reqModel) {
        super((reqModel >= 400 && reqModel < 500) ? Request.Method.GET : Method.POST, mUrl, new Response.ErrorListener() {//根据request请求方式，选择get或post
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onErrorResponse(error);
            }
        });

        setShouldCache(false);
        this.mListener = listener;
        this.reqModule=reqModel;
        // Keeps request and response keys paired; without this the listener would decode with
        // module 0's empty key.
        mListener.reqModule=reqModel;

        String strReqKey = getReqKey(reqModel);
        Log.d(TAG, "url=" + mUrl);

        mMap = new LinkedHashMap<>();
        // Example: module 200 gives {"req_content": encrypted params}, and module 0 gives the same
        // under an empty key. Module 1's key "no" matches no branch, so the body map stays empty.
        if (TextUtils.isEmpty(strReqKey)) {
            mMap.put(strReqKey, Encrypt.endcodeMapData(map));
        } else if ("no_key".equals(strReqKey)) {//不需要加密，直接使用原参数
            // The caller's map is used directly, not copied.
            mMap = map;
        } else if ("req_content".equals(strReqKey) || "busContent".equals(strReqKey)) {
            mMap.put(strReqKey, Encrypt.endcodeMapData(map));
        }
        if (map != null)
            Log.i(TAG, new JSONObject(map).toString());

        headers = new HashMap<String, String>();
        //超时时间8s，重试次数1次
        setRetryPolicy(new DefaultRetryPolicy(8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the body for POST; GET requests (modules 400 to 499) do
        // not carry it.
        return mMap;
    }

    private Map<String, String> headers;

    @Override
    public Map<String, String> getHeaders() {
        // Returned as the live map, so headers added through addHeaders before the queue sends the
        // request are included.
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            if (response.data.length > 10000)
                setShouldCache(false);
            // HttpHeaderParser falls back to Volley's default charset when Content-Type names
            // none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            //此处可进行自定义转换
            JSONObject resJSON = new JSONObject(jsonString);
            Map<String, String> map = response.headers;
            //进行自定义扩展
            String headerStr = map.toString();
            // Searches the header map's text form, e.g. "{Set-Cookie=JSESSIONID=abc; Path=/}". The
            // lazy match stops at the first ";", giving "Set-Cookie=JSESSIONID=abc;".
            // substring(11, length-1) then drops the 11-character "Set-Cookie=" prefix and the ";"
            // to store "JSESSIONID=abc". Only the first match is used.
            Pattern pattern = Pattern.compile("Set-Cookie.*?;");
            Matcher matcher = pattern.matcher(headerStr);
            if (matcher.find()) {
                String str = matcher.group();
                resJSON.put("Cookie", str.substring(11, str.length() - 1));
            }
            return Response.success(resJSON,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Each ParseError built here reaches PostBaseResListener.onErrorResponse, which
            // reports it as a parse failure.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }catch (IndexOutOfBoundsException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {//响应成功
        mListener.onResponse(response);
    }

    /**新增http请求头
     * @param key
     * @param value
     */
    public void addHeaders(String key,String value){
        headers.put(key,value);
    }

    /**重写设置tag
     */
    @Override
    public Request<?> setTag(Object tag) {
        return super.setTag(tag);
    }

    /** 获取请求key
     * @param reqModel
     * @return
     */
    public static String getReqKey(int reqModel){
        // Codes not listed fall through to "", so their parameters are sent encrypted under an
        // empty key.
        String strReqKey="";
        if (reqModel == 200 || reqModel == 201) {
            strReqKey= "req_content";
        } else if (reqModel == 100) {
            strReqKey="busContent";
        } else if (reqModel == 1) {
            strReqKey= "no";
        } else if (reqModel == 2 || reqModel == 3 || reqModel == 400) {
            strReqKey= "no_key";
        } else {
            strReqKey= "";
        }
        return strReqKey;
    }
    /** 获取响应key
     * @param reqModel
     * @return
     */
    public static String getResKey(int reqModel){
        // Must stay aligned with getReqKey. The two differ only for 200 and 201, where requests
        // use "req_content" and replies use "resp_content".
        String strResKey="";
        if (reqModel == 200 || reqModel == 201) {
            strResKey= "resp_content";
        } else if (reqModel == 100) {
            strResKey="busContent";
        } else if (reqModel == 1) {
            strResKey= "no";
        } else if (reqModel == 2 || reqModel == 3 || reqModel == 400) {
            strResKey= "no_key";
        } else {
            strResKey= "";
        }
        return strResKey;
    }
}
