/*
 * Stores one cookie string in a private SharedPreferences file under the key "cookie", reads it
 * back, adds it as a Cookie header to a PostRequest, and pulls the sessionid value out of it. All
 * four methods use the same preferences file, so saveCookie must have run before addCookieToHeader
 * or getSessionId can find a value.
 */
package com.autonavi.paipai.common.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.LogUtil;

public class Utils_AOSCookie {
    private static final String AOS_COOKIE = "AOS_COOKIE";

    /**
     * 保存Cookie到本地存储空间
     *
     * @param cookie 不可以为空
     */
    public static void saveCookie(String cookie) {
        // An empty value is still written and replaces any stored cookie. The warning and stack
        // trace only flag the call.
        if (TextUtils.isEmpty(cookie)) {
            LogUtil.w("王小明", "你居然保存一个空的值为cookie？除了注销登录其他情况都不要这样做！");
            LogUtil.printStacktrace("王小明", 20);
        }
        LogUtil.i("王小明", "save cookie");
        SharedPreferences sp = ConApplication.getContext().getSharedPreferences(AOS_COOKIE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cookie", cookie);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a loadCookie right after this sees the new value.
        editor.apply();
    }

    /**
     * 加载Cookie从本地存储空间
     * <p>
     * null 表示 没有找到
     */
    public static String loadCookie() {
        SharedPreferences sp = ConApplication.getContext().getSharedPreferences(AOS_COOKIE, Context.MODE_PRIVATE);
        // Null means nothing was ever saved. A saved empty string comes back as an empty string.
        String cookie = sp.getString("cookie", null);
        LogUtil.i("王小明", "load cookie, found = " + (cookie != null));
        return cookie;
    }

    /**
     * Cookie放到请求中
     *
     * @param request 为 null 时只记录错误日志
     */
    public static void addCookieToHeader(PostRequest request) {
        if (request == null) {
            LogUtil.e("王小明", "request == null");
            return;
        }
        // 【加载Cookie】
        String cookie = loadCookie();
        if (!TextUtils.isEmpty(cookie)) {
            // 添加请求头 Cookie
            request.addHeaders("Cookie", cookie);
        } else {
            LogUtil.e("王小明", "该请求需要Cookie，但Cookie的值为空！TAG = " + request.getTag());
        }
    }

    public static String getSessionId() throws Exception {
        String cookie = Utils_AOSCookie.loadCookie();

        // 坚决认为不应该出现null的情况
        if (cookie == null) {
            throw new Exception("Cookie值为null");
        }

        int sessionIdStartIndex = cookie.indexOf("sessionid=");

        if (sessionIdStartIndex == -1) {
            throw new Exception("cookie中没有发现\"sessionid=\"字符串，cookie值有可能不正确。\nCookie值为：" + cookie);
        }

        // This skips the 10 characters of "sessionid=". Example: for "a=1; sessionid=abc; b=2" the
        // match is at 5, so the value starts at 15 and ends before the next ';', giving "abc". If
        // no ';' follows, the rest of the string is taken.
        sessionIdStartIndex += 10;// index最后指向\"sessionid=\"字符串后的第一个字符

        int sessionIdEndIndex = cookie.indexOf(';', sessionIdStartIndex);
        String sessionId;
        if (sessionIdEndIndex == -1) {
            sessionId = cookie.substring(sessionIdStartIndex);
        } else {
            sessionId = cookie.substring(sessionIdStartIndex, sessionIdEndIndex);
        }

        LogUtil.i("王小明", "getSessionId()");

        return sessionId;
    }
}
