/*
 * Builds wrapper callbacks that do extra work on a successful response and then pass the same
 * object to the caller's callback. One wrapper saves the cookie from a ResponseCookie through
 * Utils_AOSCookie. The other fills the first user record with the session id, the account string
 * and, when available, profile fields from the login response. In both wrappers, failures go
 * straight to the delegate unchanged.
 */
package com.autonavi.paipai.common.net;

import android.text.TextUtils;

import com.autonavi.paipai.common.bean.response.ResponseAccountLogin;
import com.autonavi.paipai.common.bean.response.ResponseCookie;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.utils.LogUtil;

public class Utils_ProxyCallback {

    /**
     * 成功时保存返回的Cookie，再转交给 callBack
     */
    public static <T extends ResponseCookie> RequestCallBack<T> getSaveCookieProxyCallback(RequestCallBack<T> callBack) {
        return new RequestCallBack<T>() {
            @Override
            public void successCallBack(T cookie) {
                // The cookie is saved only when the response reports a result and carries a
                // non-empty cookie. A failed or cookieless response therefore never clears the
                // stored one.
                if (cookie.isResult()) {
                    String cookieString = cookie.getCookie();
                    if (!TextUtils.isEmpty(cookieString)) {
                        // 【保存Cookie】
                        Utils_AOSCookie.saveCookie(cookieString);
                    }
                }

                // A null delegate is logged rather than thrown, so the cookie has already been
                // saved by this point.
                if (callBack != null) {
                    callBack.successCallBack(cookie);
                } else {
                    LogUtil.e("王小明", "callBack == null");
                }
            }

            @Override
            public void failedCallBack(ResponseError e) {
                if (callBack != null) {
                    callBack.failedCallBack(e);
                } else {
                    LogUtil.e("王小明", "callBack == null");
                }
            }
        };
    }

    public static RequestCallBack<ContentUserInfo> getLoginBoss(
            final RequestCallBack<ContentUserInfo> callBack,
            final String sessionId,
            final String taobaoAccount,
            final ResponseAccountLogin aosResponse) {
        // Only a response whose code is "E0" is changed, and only the first element of its data.
        // That list must hold at least one entry, or get(0) throws.
        return new RequestCallBack<ContentUserInfo>() {
            @Override
            public void successCallBack(ContentUserInfo contentUser) {
                // code = "E0" 表示操作成功
                if (contentUser.code.equals("E0")) {
                    // 【SessionId】
                    // 将sessionId保存起来
                    contentUser.data.get(0).sessionId = sessionId;

                    // 【SaveTaobaoId】
                    contentUser.data.get(0).setTaobaoAccount(taobaoAccount);

                    // 【ReUpdate】
                    // 用登录接口返回的资料更新用户头像和用户名
                    if (aosResponse != null && aosResponse.getProfile() != null) {
                        // 【TaobaoAvatar】
                        contentUser.data.get(0).avatar = aosResponse.getProfile().getAvatar();

                        // 【TaobaoNickname】
                        contentUser.data.get(0).nickName = aosResponse.getProfile().getNickname();
                        // Avatar, nickname and real name are overwritten only when both the login
                        // response and its profile are non-null. Otherwise the values from the
                        // server stay.
                        contentUser.data.get(0).setTrueName(aosResponse.getProfile().getUserName());
                    }
                }

                // The delegate gets the object whether or not the code was "E0". A null delegate
                // is skipped silently here, whereas the cookie wrapper logs it.
                if (callBack != null) {
                    callBack.successCallBack(contentUser);
                }
            }

            @Override
            public void failedCallBack(ResponseError e) {
                if (callBack != null) {
                    callBack.failedCallBack(e);
                }
            }
        };
    }
}
