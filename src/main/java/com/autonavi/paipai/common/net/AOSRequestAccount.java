/*
 * Builds and queues the account-centre HTTP calls: registration, verification codes, several login
 * paths, logout, account closure, password changes, profile read and update, contact binding and a
 * login check. Each request method cancels any pending request carrying its own tag on one shared
 * Volley queue, fills a parameter map with a sign from PublicUtil.getAOSSign, and usually passes
 * it through getEncryptedMap. It then wraps the callback in a PostBaseResListener that parses into
 * a response class, attaches the stored cookie where needed, tags the request and enqueues it.
 * login and loginByTaobao chain an AOS login, the session id from Utils_AOSCookie and
 * CommonRequestManager.loginBoss. The login, register and logout calls route their callback
 * through the save-cookie proxy, while the calls that attach a cookie read it back with
 * Utils_AOSCookie.loadCookie, so those calls depend on a login having completed first.
 */
package com.autonavi.paipai.common.net;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.autonavi.dvr.jni.NativeSignInterface;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.response.ResponseAccount;
import com.autonavi.paipai.common.bean.response.ResponseAccountLogin;
import com.autonavi.paipai.common.bean.response.ResponseAccountProfile;
import com.autonavi.paipai.common.bean.response.ResponseAccountProfileAndCredit;
import com.autonavi.paipai.common.bean.response.ResponseAccountProfileCreditRemain;
import com.autonavi.paipai.common.bean.response.ResponseAccountRemain;
import com.autonavi.paipai.common.bean.response.ResponseAccountUID;
import com.autonavi.paipai.common.bean.response.ResponseAccountVerifyCode;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * AOS帐号中心相关请求
 */
public class AOSRequestAccount {

    /**
     * One queue, fetched once when the class loads, is shared by every method here. Tagging each
     * request with its action name and calling cancelAll with that tag before adding a new one
     * means at most one request per action is pending from this class.
     */
    protected static RequestQueue requestQueue = RequestManager.getInstance(ConApplication.getContext())
            .getRequestQueue();

    /**
     * 登录模式
     */
    protected static final String LOGIN_MODE = "63";

    /**
     * 淘宝登录appKey
     */
    protected static final String TAOBAO_KEY = "YOUR_TAOBAO_APP_KEY";

    /**
     * 渠道取值
     */
    protected static final String CHANNEL_VALUE = "gongjiaopaipai";

    /**
     * 请求加密参数keyt的取值
     */
    protected static final String KEYT = "3";

    /**
     * 请求加密方式：加密方式
     */
    protected static final String ENT = "2";

    /**
     * 数据来源标识
     */
    protected static final String DIP = "18040";

    /**
     * 帐号中心接口URL配置
     *
     */
    private static interface AOSURL {
        /**
         * 注册
         */
        static final String REGISTER = "https://sns.amap.com//ws/pp/account/register";

        /**
         * 获取验证码
         */
        static final String GET_VERIFY_CODE = "https://sns.amap.com/ws/pp/verifycode/get/";

        /**
         * 验证验证码
         */
        static final String CHECK_VERIFY_CODE = "https://sns.amap.com/ws/pp/verifycode/check/";

        /**
         * 手机号快速登录
         */
        static final String MOBILE_QUICK_LOGIN = "https://sns.amap.com/ws/pp/account/login/mobile/";

        /**
         * 账号密码登录
         */
        static final String LOG_IN = "https://sns.amap.com/ws/pp/account/login/";

        /**
         * 淘宝账号登录账号中心
         */
        static final String LOGIN_BY_TAOBAO = "https://sns.amap.com/ws/pp/provider/login/taobao/";

        /**
         * 注销帐号
         */
        static final String CLOSE_ACCOUNT = "https://sns.amap.com/ws/pp/account/close/";

        /**
         * 退出登录
         */
        static final String LOG_OUT = "https://sns.amap.com/ws/pp/account/logout/";

        /**
         * 重设密码
         */
        static final String RESET_PASSWORD = "https://sns.amap.com/ws/pp/account/password/reset/";

        /**
         * 修改密码
         */
        static final String UPDATE_PASSWORD = "https://sns.amap.com/ws/pp/account/password/update/";

        /**
         * 绑定手机号
         */
        static final String BIND_MOBILE = "https://sns.amap.com/ws/pp/contact/bind/mobile/";

        /**
         * 绑定/替换邮箱
         */
        static final String BIND_EMAIL = "https://sns.amap.com/ws/pp/contact/bind/email/";

        /**
         * 获取用户信息
         */
        static final String GET_USER_PROFILE = "https://sns.amap.com/ws/pp/account/profile/get/?sign=";

        /**
         * 更新用户信息
         */
        static final String UPDATE_USER_PROFILE = "https://sns.amap.com/ws/pp/account/profile/update/";
        /**
         * 验证登录状态是否正常——返回uid
         */
        static final String CHECK_LOGIN = "https://sns.amap.com/ws/pp/account/check-login/?channel="
                + CHANNEL_VALUE
                + "&sign=";
        
    }

    /**
     * 男/女/未知
     */
    public enum Gender {
        /**
         * 未知/保密
         */
        SECRET(0),

        /**
         * 男
         */
        MALE(1),

        /**
         * 女
         */
        FEMALE(2);

        /**
         * Numeric value sent for this gender; it is the same number that setGender writes into the
         * profile-update parameters.
         */
        private int code;

        private Gender(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 获取验证码请求时的验证码类型
     *
     */
    public static class VerifyCodeType {
        /**
         * 注册
         */
        public static final int CODE_TYPE_REGISTER = 1;
        /**
         * 修改/忘记密码
         */
        public static final int CODE_TYPE_PASSWORD = 2;
        /**
         * 绑定手机号
         */
        public static final int CODE_TYPE_BIND_MOBILE = 3;
        /**
         * 绑定邮箱
         */
        public static final int CODE_TYPE_BIND_EMAIL = 4;

        /**
         * 线上叫车
         */
        public static final int CODE_TYPE_CALL_CAR = 5;
        /**
         * 签约
         */
        public static final int CODE_TYPE_SIGN = 6;

        /**
         * Code type sent when requesting a code for mobile quick login;
         * getVerifyCodeOfMobileQuickLogin is the only caller.
         */
        public static final int CODE_TYPE_MOBILE_QUICK_LOG_IN = 9;
    }

    //region 帐号中心请求相关封装

    /**
     * 在参数中加入渠道和数据来源标识，转换为URL参数串后用核心库的加密算法加密，
     * 返回包含ent、in、keyt三项的入参。
     *
     * @param params 请求参数
     * @return 加密后的入参
     */
    protected static Map<String, String> getEncryptedMap(Map<String, String> params) {
        // Mutates the caller's map. channel and dip are added before the map is serialised, so
        // both travel inside the encrypted in value rather than as plain fields.
        params.put("channel", AOSRequestAccount.CHANNEL_VALUE);
        //设置数据来源标识
        params.put("dip", DIP);
        // Example: {mobile=X, code=Y, mode=63, sign=S} plus the two added keys becomes one
        // "key=value&..." string in HashMap iteration order, and that whole string is what gets
        // encrypted.
        final String inParam = toUrlString(params);
        // 使用核心库提供的加密算法进行内容加密(对in字段加密)
        NativeSignInterface nativeSignInterface = new NativeSignInterface();
        // getBytes and new String below both use the platform default charset, so the encrypted
        // bytes are carried as a String without any further encoding.
        byte[] encryptBytes = nativeSignInterface.encrypt(inParam.getBytes());
        final String inString = new String(encryptBytes);
        // The returned map is a new map holding exactly three keys (ent, in, keyt); none of the
        // original keys are sent in the clear.
        final Map<String, String> encryptedParams = new HashMap<>();
        encryptedParams.put("ent", ENT);
        encryptedParams.put("in", inString);
        encryptedParams.put("keyt", KEYT);
        return encryptedParams;
    }

    /**
     * 将参数Map转换为 key=value&key=value 形式的字符串
     *
     * @param params 参数
     * @return 参数字符串，params为null时返回null
     */
    protected static String toUrlString(Map params) {
        if (params == null) {
            return null;
        }
        // Each entry is written as "key=value" and the entries are joined with "&", so
        // {mode=63, code=X} turns into "mode=63&code=X". Nothing is URL-encoded, so a key or value
        // containing "&" or "=" changes the result. Pair order follows the map's iteration order,
        // not insertion order.
        String contentStr = params.toString();
        // An empty map prints as "{}", which has length 2, so an empty map yields an empty string
        // rather than null. A null map yields null instead.
        if (contentStr.length() <= 2) {
            return "";
        }
        StringBuilder pairs = new StringBuilder();
        for (Object pair : params.entrySet()) {
            Map.Entry entry = (Map.Entry) pair;
            pairs.append(pairs.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return pairs.toString();

    }

    /** 注册命令字 */
    private static final String ACTION_REGISTER = "AOS_REGISTER";

    /**
     * 注册
     *
     * @param username
     * @param nickname
     * @param password
     * @param mobile
     * @param code
     * @param callback
     */
    protected static void registerWithAllParams(String username, String nickname, String password, String mobile, String code,
                                                RequestCallBack<ResponseAccountProfileAndCredit> callback) {

        // A null callback is only logged; the request is still built and sent.
        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        // Cancels a registration still in flight so that only the latest attempt reaches its
        // callback.
        requestQueue.cancelAll(ACTION_REGISTER);
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("nickname", nickname);
        params.put("mobile", mobile);
        params.put("code", code);
        // The signed text is the channel followed by username, mobile and password. With
        // registerByUserName the mobile is "", so the sign covers channel + username + password.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + username + mobile + password));
        // The callback passes through the save-cookie proxy before PostBaseResListener parses the
        // reply into ResponseAccountProfileAndCredit.
        PostRequest request = new PostRequest(
                AOSURL.REGISTER,
                new PostBaseResListener<>(ResponseAccountProfileAndCredit.class,
                        Utils_ProxyCallback.<ResponseAccountProfileAndCredit>getSaveCookieProxyCallback(callback)),
                getEncryptedMap(params),
                2);
        request.setTag(ACTION_REGISTER);
        requestQueue.add(request);

    }

    /**
     * 用户名注册，用于简化参数
     *
     * @param username
     * @param password
     * @param nickname
     * @param callback
     */
    public static void registerByUserName(String username, String password, String nickname,
                                          RequestCallBack<ResponseAccountProfileAndCredit> callback) {

        // Mobile and code are sent as empty strings, so the server receives mobile= and code= with
        // no value.
        registerWithAllParams(username, nickname, password, "", "", callback);

    }

    /**
     * 手机号注册，用于简化参数
     *
     * @param mobile
     * @param code
     * @param password
     * @param callback
     */
    public static void registerByMobile(String mobile, String code, String password,
                                        RequestCallBack<ResponseAccountProfileAndCredit> callback) {

        // Username and nickname are sent empty; the sign becomes channel + mobile + password.
        registerWithAllParams("", "", password, mobile, code, callback);

    }

    /**
     * 获取验证码命令字
     */
    private static final String ACTION_GET_VERIFY_CODE = "AOS_GET_VERIFY_CODE";

    /**
     * Shared builder for every verification-code request. codeType picks the purpose,
     * isPhoneNumber picks the target kind, willCheck sets mode, and mustBeLogin sets skip_new.
     */
    private static void getVerifyCode(int codeType, boolean isPhoneNumber, String tarValue,
                                      boolean willCheck, boolean mustBeLogin,
                                      RequestCallBack<ResponseAccountVerifyCode> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_GET_VERIFY_CODE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("code_type", codeType + "");
        // target_type is 2 for a phone number and 1 otherwise; the same 2 or 1 is repeated in the
        // sign text.
        params.put("target_type", (isPhoneNumber ? 2 : 1) + "");
        params.put("target_value", tarValue);
        // mode is 1 when willCheck is true, else 0. skip_new is the inverse of mustBeLogin: 0 when
        // it is true and 1 when it is false.
        params.put("mode", (willCheck ? 1 : 0) + "");
        params.put("skip_new", (mustBeLogin ? 0 : 1) + "");
        // Example: binding phone P gives code_type 3 and target_type 2, so the signed text is the
        // channel + "3" + "2" + P.
        params.put("sign",PublicUtil.getAOSSign(CHANNEL_VALUE + codeType + (isPhoneNumber ? 2 : 1)
                + tarValue));

        // Writes only the parameter names (the key set), not their values, to a "network" note
        // under CollectionData/log on external storage. channel and dip are not in the map yet at
        // this point.
        NoteUtils.writeToFile(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + File.separator
                        + "CollectionData/log",
                "network", AOSURL.GET_VERIFY_CODE + "\n request\n"+JSONObject.toJSONString(params.keySet()));

        PostRequest request = new PostRequest(
                AOSURL.GET_VERIFY_CODE,
                new PostBaseResListener<>(ResponseAccountVerifyCode.class, callback),
                getEncryptedMap(params),
                2);
        // The stored cookie is attached only when one exists; without it the request is still
        // sent.
        String cookie = Utils_AOSCookie.loadCookie();
        if(!TextUtils.isEmpty(cookie)) {
            LogUtil.i("张三", "获取验证码时设置Cookie");
            request.addHeaders("Cookie", cookie);
        }
        request.setTag(ACTION_GET_VERIFY_CODE);
        requestQueue.add(request);
    }

    /**
     * 验证验证码是否有效
     */
    public static void getVerifyCheck(int codeType,String code,boolean isPhoneNumber,String info,
                                      RequestCallBack<ResponseAccountVerifyCode> callback) {
        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        // Uses a literal tag string instead of a named constant; cancelAll and setTag must keep
        // the same text for cancellation to work.
        requestQueue.cancelAll("AOS_GET_VERIFY_CHECK");
        Map<String, String> params = new HashMap<String, String>();
        params.put("code_type", codeType+"");
        params.put("code", code+"");
        params.put("mobile", info+"");
        // Unlike the other requests, this map is sent as-is. channel is added here by hand, dip is
        // never added, and nothing is encrypted.
        params.put("sign",PublicUtil.getAOSSign(CHANNEL_VALUE + code));
        params.put("channel",CHANNEL_VALUE);

        NoteUtils.writeToFile(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + File.separator
                        + "CollectionData/log",
                "network", AOSURL.CHECK_VERIFY_CODE + "\n request\n"+ JSONObject.toJSONString(params.keySet()));

        // Passes params directly rather than getEncryptedMap(params), so code and mobile go out in
        // plain form.
        PostRequest request = new PostRequest(
                AOSURL.CHECK_VERIFY_CODE,
                new PostBaseResListener<>(ResponseAccountVerifyCode.class, callback),
                params,
                2);
        String cookie = Utils_AOSCookie.loadCookie();
        if(!TextUtils.isEmpty(cookie)) {
            LogUtil.i("张三", "获取验证码时设置Cookie");
            request.addHeaders("Cookie", cookie);
        }
        request.setTag("AOS_GET_VERIFY_CHECK");
        requestQueue.add(request);
    }

    /**
     * Register codes require the target to be new (skip_new 0) and are not pre-checked (mode 0).
     */
    public static void getVerifyCodeOfRegister(boolean isPhoneNumber, String tarValue,
                                                RequestCallBack<ResponseAccountVerifyCode> callback) {
        getVerifyCode(VerifyCodeType.CODE_TYPE_REGISTER, isPhoneNumber,
                tarValue, false, true, callback);
    }

    /**
     * Password codes are requested with skip_new 1 and mode 0.
     */
    public static void getVerifyCodeAboutPassword(boolean isPhoneNumber, String tarValue,
                                                RequestCallBack<ResponseAccountVerifyCode> callback) {
        getVerifyCode(VerifyCodeType.CODE_TYPE_PASSWORD, isPhoneNumber,
                tarValue, false, false, callback);
    }

    /**
     * Always sends the register code type with target_type 2, whatever isPhoneNumber holds, and
     * with skip_new 1.
     */
    public static void getVerifyCodeSign(String tarValue,boolean isPhoneNumber,
                                                  RequestCallBack<ResponseAccountVerifyCode> callback) {
        getVerifyCode(VerifyCodeType.CODE_TYPE_REGISTER, true,
                tarValue, false, false, callback);
    }

    /**
     * Sends code type 9 with mode 0 and skip_new 1.
     */
    public static void getVerifyCodeOfMobileQuickLogin(boolean isPhoneNumber, String tarValue,
                                                RequestCallBack<ResponseAccountVerifyCode> callback) {
        getVerifyCode(VerifyCodeType.CODE_TYPE_MOBILE_QUICK_LOG_IN, isPhoneNumber,
                tarValue, false, false, callback);
    }

    /**
     * Binding requests use mode 1 and skip_new 0, with target_type 2 for a phone.
     */
    public static void getVerifyCodeOfBindMobile(String phoneNumber, RequestCallBack<ResponseAccountVerifyCode> callback) {
        getVerifyCode(VerifyCodeType.CODE_TYPE_BIND_MOBILE, true, phoneNumber, true, true, callback);
    }

    /**
     * Same flags as phone binding, but target_type 1 for an email address.
     */
    public static void getVerifyCodeOfBindEmail(String email, RequestCallBack<ResponseAccountVerifyCode> callback) {
        getVerifyCode(VerifyCodeType.CODE_TYPE_BIND_EMAIL, false, email, true, true, callback);
    }

    /** 手机号快速登录命令字 */
    private static final String ACTION_MOBILE_QUICK_LOGIN = "AOS_MOBILE_QUICK_LOGIN";

    /**
     * 手机号快速登录
     *
     * @param phoneNumber
     * @param code
     * @param callback
     */
    public static void mobileQuickLogin(String phoneNumber, String code,
                                        RequestCallBack<ResponseAccountProfileAndCredit> callback) {
        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        // Login uses the fixed mode "63"; the sign covers channel + phone + code but not the mode.
        requestQueue.cancelAll(ACTION_MOBILE_QUICK_LOGIN);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNumber);
        params.put("code", code);
        params.put("mode", LOGIN_MODE);
        // Signed text is the channel followed by phone number and code, in that order.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + phoneNumber + code));
        PostRequest request = new PostRequest(
                AOSURL.MOBILE_QUICK_LOGIN,
                new PostBaseResListener<>(ResponseAccountProfileAndCredit.class,
                        Utils_ProxyCallback.<ResponseAccountProfileAndCredit>getSaveCookieProxyCallback(callback)),
                getEncryptedMap(params),
                2);
        request.setTag(ACTION_MOBILE_QUICK_LOGIN);
        requestQueue.add(request);
    }

    /** 账号登录命令字 */
    private static final String ACTION_LOGIN_BY_USER_ID = "AOS_LOGIN_BY_USER_ID";

    /**
     * 账号登录
     *
     * @param userId 用户名
     * @param password 密码
     * @param callback 回调函数
     */
    protected static void loginAOS(String userId, String password,
                                RequestCallBack<ResponseAccountLogin> callback) {
        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_LOGIN_BY_USER_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("password", password);
        params.put("mode", AOSRequestAccount.LOGIN_MODE);
        // Signed text is the channel + userId + password, matching the order of the fields the
        // server receives.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + userId + password));
        PostRequest request = new PostRequest(
                AOSRequestAccount.AOSURL.LOG_IN,
                new PostBaseResListener<>(ResponseAccountLogin.class,
                        Utils_ProxyCallback.<ResponseAccountLogin>getSaveCookieProxyCallback(callback)),
                getEncryptedMap(params),
                2);
        request.setTag(ACTION_LOGIN_BY_USER_ID);
        requestQueue.add(request);
    }

    /**
     *  淘宝授权登录命令字
     */
    private static final String ACTION_LOGIN_BY_TAOBAO = "AOS_LOGIN_BY_TAOBAO";

    /**
     * 淘宝授权登录
     * @param authCode 淘宝授权码
     * @param callback 回调函数
     */
    protected static void loginAosByTaoBao(String authCode, RequestCallBack<ResponseAccountLogin> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        // A null auth code throws synchronously before any cancel or enqueue, so the callback is
        // not called in that case.
        if (authCode == null) {
            throw new IllegalArgumentException("authCode为null！");
        }
        requestQueue.cancelAll(ACTION_LOGIN_BY_TAOBAO);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mode", LOGIN_MODE);
        params.put("key", TAOBAO_KEY);
        params.put("code", authCode);
        // Signed text is the channel + authCode + "63", with the mode placed last.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + authCode + LOGIN_MODE));

        PostRequest request = new PostRequest(
                AOSURL.LOGIN_BY_TAOBAO,
                new PostBaseResListener<>(ResponseAccountLogin.class,
                        Utils_ProxyCallback.<ResponseAccountLogin>getSaveCookieProxyCallback(callback)),
                getEncryptedMap(params),
                2);
        request.setTag(ACTION_LOGIN_BY_TAOBAO);
        requestQueue.add(request);
    }

    /**
     * 账号密码登录：先登录AOS，成功后用sessionId登录Boss
     *
     * @param userId 用户名
     * @param password 密码
     * @param callback 回调函数
     */
    public static void login(String userId, String password, final RequestCallBack<ContentUserInfo> callback) {
        // Two-stage login. The AOS reply arrives in successCallBack, the session id is read from
        // Utils_AOSCookie, and only then is CommonRequestManager.loginBoss called with the
        // caller's callback.
        loginAOS(userId, password, new RequestCallBack<ResponseAccountLogin>() {
            @Override
            public void successCallBack(ResponseAccountLogin response) {
                LogUtil.i("张三", "登录aos成功，即将登录Boss");
                String sessionId;
                try {
                    // Three specific response codes from an AOS reply are each turned into a
                    // failure with a fixed message, and the Boss login is skipped. Any other code
                    // goes on to read the session id.
                    if (response.getCode() == 10024L) {
                        ResponseError error = new ResponseError();
                        error.msg = "用户名或密码不正确";
                        callback.failedCallBack(error);
                        return;
                    }
                    if (response.getCode() == 3L) {
                        ResponseError error = new ResponseError();
                        error.msg = "用户名格式不正确";
                        callback.failedCallBack(error);
                        return;
                    }
                    if (response.getCode() == 300022L) {
                        ResponseError error = new ResponseError();
                        error.msg = "帐号或密码错误次数过多，请1小时后重试";
                        callback.failedCallBack(error);
                        return;
                    }
                    // Exceptions thrown while reading the session id are caught and reported as a
                    // failure that carries the exception message.
                    sessionId = Utils_AOSCookie.getSessionId();
                } catch (Exception e) {
                    LogUtil.i("张三", "获取sessionId失败");
                    ResponseError error = new ResponseError();
                    error.msg = e.getMessage();
                    callback.failedCallBack(error);
                    return;
                }
                // The password path passes null where the Taobao path passes the provider's
                // auth_username.
                CommonRequestManager.loginBoss(sessionId, null, response, callback);
            }

            @Override
            public void failedCallBack(ResponseError error) {
                LogUtil.i("张三", "登录AOS失败！");
                // The AOS error text is kept, and the login-failure text is appended after it
                // before the error is forwarded.
                error.msg = error.msg + "登录失败";
                callback.failedCallBack(error);
            }
        });
    }

    /**
     * 淘宝授权登录：先登录AOS，成功后用sessionId和auth_username登录Boss
     *
     * @param authCode 淘宝授权码
     * @param callback 回调函数
     */
    public static void loginByTaobao(String authCode, final RequestCallBack<ContentUserInfo> callback) {
        // The auth code goes to AOSRequestManager.loginAosByTaoBao rather than to the method in
        // this class; the reply still arrives here as a ResponseAccountLogin.
        AOSRequestManager.loginAosByTaoBao(authCode, new RequestCallBack<ResponseAccountLogin>() {
            @Override
            public void successCallBack(ResponseAccountLogin response) {
                LogUtil.i("张三", "与AOS通信成功！是否成功登录AOS：" + response.isResult());
                // Here success is judged by isResult rather than by specific codes. A false result
                // forwards the server's message as the error text.
                if (!response.isResult()) {
                    LogUtil.i("张三", "AOS返回的登录失败信息：" + response.getMessage());
                    ResponseError error = new ResponseError();
                    error.msg = response.getMessage();
                    callback.failedCallBack(error);
                    return;
                }
                String sessionId;
                try {
                    // Session id lookup failures are turned into a failure that carries the
                    // exception message, and loginBoss is not reached.
                    sessionId = Utils_AOSCookie.getSessionId();
                } catch (Exception e) {
                    ResponseError error = new ResponseError();
                    error.msg = e.getMessage();
                    callback.failedCallBack(error);
                    return;
                }
                // The Boss login needs the first provider's auth_username, so a profile with no
                // providers is reported as a failure.
                if (response.getProfile() != null && response.getProfile().getProviders() != null
                        && response.getProfile().getProviders().size() != 0) {
                    CommonRequestManager.loginBoss(sessionId,
                            response.getProfile().getProviders().get(0).getAuth_username(),
                            response, callback);
                    return;
                }
                LogUtil.e("张三", "访问AOS返回的response中没有包含特定数据。");
                ResponseError error = new ResponseError();
                error.msg = "访问AOS返回的response中没有包含特定数据。";
                callback.failedCallBack(error);
            }

            @Override
            public void failedCallBack(ResponseError error) {
                LogUtil.e("张三", "访问AOS获取sessionid、auth_username时失败！");
                // Prefixes a fixed explanation and a newline to the original error text before
                // forwarding.
                error.msg = "访问AOS获取sessionid、auth_username时失败！\n" + error.msg;
                callback.failedCallBack(error);
            }
        });
    }

    /** 注销帐号命令字 */
    private static final String ACTION_CLOSE_ACCOUNT = "AOS_CLOSE_ACCOUNT";

    /**
     * 销毁账号
     *
     * @param password 用户输入密码
     * @param callback  回调函数
     */
    public static void closeAccount(String password, RequestCallBack<ResponseAccount> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_CLOSE_ACCOUNT);
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", password);
        // Signed text is the channel + password.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + password));
        PostRequest request = new PostRequest(
                AOSURL.CLOSE_ACCOUNT,
                new PostBaseResListener<>(ResponseAccount.class, callback),
                getEncryptedMap(params),
                2);
        // Closing the account sends the stored cookie; an empty cookie is only logged and the
        // request still goes out.
        String cookie = Utils_AOSCookie.loadCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeaders("Cookie", cookie);
        } else {
            LogUtil.e("张三", "该请求需要Cookie，但Cookie的值为空！");
        }
        request.setTag(ACTION_CLOSE_ACCOUNT);
        requestQueue.add(request);
    }

    /** 退出登录命令字 */
    private static final String ACTION_LOG_OUT = "AOS_LOG_OUT";

    /**
     * 退出登录
     *
     * @param callback 回调函数
     */
    public static void logout(RequestCallBack<ResponseAccount> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_LOG_OUT);
        // No fields of its own. After getEncryptedMap the encrypted payload holds only channel and
        // dip, and no sign is sent.
        Map<String, String> params = new HashMap<String, String>();

        // Logout also routes its callback through the save-cookie proxy, like the login calls.
        PostRequest request = new PostRequest(
                AOSURL.LOG_OUT,
                new PostBaseResListener<>(ResponseAccount.class,
                        Utils_ProxyCallback.<ResponseAccount>getSaveCookieProxyCallback(callback)),
                getEncryptedMap(params),
                2);
        String cookie = Utils_AOSCookie.loadCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeaders("Cookie", cookie);
        } else {
            LogUtil.e("张三", "该请求需要Cookie，但Cookie的值为空！");
        }
        request.setTag(ACTION_LOG_OUT);
        requestQueue.add(request);
    }

    /**  命令字：修改密码*/
    private static final String ACTION_UPDATE_PASSWORD = "AOS_UPDATE_PASSWORD";

    /**
     * 修改密码
     *
     * @param oldPwd
     * @param newPwd
     * @param callback
     */
    public static void updatePassword(String oldPwd, String newPwd, RequestCallBack<ResponseAccount> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_UPDATE_PASSWORD);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldpassword", oldPwd);
        params.put("newpassword", newPwd);
        // Signed text is the channel + old password + new password.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + oldPwd + newPwd));

        PostRequest request = new PostRequest(
                AOSURL.UPDATE_PASSWORD,
                new PostBaseResListener<>(ResponseAccount.class, callback),
                getEncryptedMap(params),
                2);
        String cookie = Utils_AOSCookie.loadCookie();
        LogUtil.i("张三", "cookie is empty = " + TextUtils.isEmpty(cookie));
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeaders("Cookie", cookie);
        } else {
            LogUtil.e("张三", "该请求需要Cookie，但Cookie的值为空！");
        }
        request.setTag(ACTION_UPDATE_PASSWORD);
        requestQueue.add(request);

    }

    /**  命令字：重置密码*/
    private static final String ACTION_RESET_PASSWORD = "AOS_RESET_PASSWORD";
    
    /**
     * 重置密码
     *
     * @param newPwd
     * @param callback
     */
    public static void resetPassword(String code, String confirmation, String newPwd, RequestCallBack<ResponseAccountRemain> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_RESET_PASSWORD);
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("target_value", confirmation);
        params.put("password", newPwd);
        // The sign covers the channel, code and confirmation value but not the new password, and
        // the confirmation is sent as target_value. No cookie is attached.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + code + confirmation));

        PostRequest request = new PostRequest(
                AOSURL.RESET_PASSWORD,
                new PostBaseResListener<>(ResponseAccountRemain.class, callback),
                getEncryptedMap(params),
                2);
        request.setTag(ACTION_RESET_PASSWORD);
        requestQueue.add(request);

    }

    /**  命令字：获取用户信息*/
    private static final String ACTION_GET_USER_PROFILE = "AOS_GET_USER_PROFILE";
    /**
     * 获取用户信息
     */
    public static void getUserProfile(RequestCallBack<ResponseAccountProfile> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        //设置取消标记
        requestQueue.cancelAll(ACTION_GET_USER_PROFILE);

        // "gongjiaopaipai63" is the same text as CHANNEL_VALUE + LOGIN_MODE, written out
        // literally.
        String sign = PublicUtil.getAOSSign("gongjiaopaipai63");
        // Parameters travel in the query string, so the URL reads
        // ...profile/get/?sign=S&mode=63&channel=gongjiaopaipai, and the body map is empty and
        // unencrypted.
        String newUrl = AOSURL.GET_USER_PROFILE + sign + "&mode=63&channel=gongjiaopaipai";
        LogUtil.i("张三", "newUrl:" + newUrl);
        PostRequest request = new PostRequest(newUrl,
                new PostBaseResListener<>(ResponseAccountProfile.class, callback),
                new HashMap<String, String>(), 400);
        // Attaches the cookie through Utils_AOSCookie.addCookieToHeader instead of the loadCookie
        // check that the other calls use.
        Utils_AOSCookie.addCookieToHeader(request);
        request.setTag(ACTION_GET_USER_PROFILE);
        requestQueue.add(request);
    }

    /**  命令字：更新用户信息*/
    private static final String ACTION_UPDATE_USER_PROFILE = "AOS_UPDATE_USER_PROFILE";
    /**
     * 更新用户信息
     * @param nickname 昵称,传null表示不更新
     * @param gender 性别,传null表示不更新
     * @param year 生日--年份,传0表示不更新
     * @param month 生日--月份,传0表示不更新
     * @param day 生日--日期,传0表示不更新
     * @param callback
     */
    public static void updateUserProfile(String nickname, Gender gender, int year, int month, int day,
                                         RequestCallBack<ResponseAccountProfileAndCredit> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_UPDATE_USER_PROFILE);

        // The builder adds only the fields that were supplied, so a call with null, null, 0, 0, 0
        // sends just sign, channel and dip.
        Map<String, String> params = new UpdateProfileParamMapBuilder()
                .setNickName(nickname)
                .setGender(gender)
                .setBirthday(year, month, day)
                .build();
        // The sign covers the channel alone, whichever profile fields are present.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE));

        PostRequest request = new PostRequest(
                AOSURL.UPDATE_USER_PROFILE,
                new PostBaseResListener<>(ResponseAccountProfileAndCredit.class, callback),
                getEncryptedMap(params),
                2);
        String cookie = Utils_AOSCookie.loadCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeaders("Cookie", cookie);
        } else {
            LogUtil.e("张三", "该请求需要Cookie，但Cookie的值为空！");
        }
        request.setTag(ACTION_UPDATE_USER_PROFILE);
        requestQueue.add(request);
    }

    /**
     * 更新用户信息的参数Map的构建类
     *
     */
    static class UpdateProfileParamMapBuilder {
        /**
         * Created fresh for each builder; build hands back this same map, and the caller then adds
         * sign to it.
         */
        private Map<String, String> params;

        UpdateProfileParamMapBuilder() {
            params = new HashMap<String, String>();
        }

        public UpdateProfileParamMapBuilder setNickName(String nickName) {
            // Both null and "" leave nickname out of the request.
            if (!TextUtils.isEmpty(nickName)) {
                params.put("nickname", nickName);
            }
            return this;
        }

        /**
         * A null gender leaves the field out. Otherwise it writes "0", "1" or "2", the same values
         * as getCode.
         */
        public UpdateProfileParamMapBuilder setGender(Gender gender) {
            if (gender == null) {
                return this;
            }
            switch (gender) {
                case SECRET:
                    params.put("gender", "0");
                    break;
                case MALE:
                    params.put("gender", "1");
                    break;
                case FEMALE:
                    params.put("gender", "2");
                    break;
            }
            return this;
        }

        public UpdateProfileParamMapBuilder setBirthday(int year, int month, int day) {
            // The field is written if any part is nonzero, and without zero padding. For example,
            // 1990/5/3 gives "1990-5-3", and 0/5/0 gives "0-5-0".
            if (year != 0 || month != 0 || day != 0) {
                params.put("birthday", year + "-" + month + "-" + day);
            }
            return this;
        }

        public Map<String, String> build() {
            return params;
        }
    }

    /**  命令字：绑定手机号*/
    private static final String ACTION_BIND_MOBILE = "AOS_BIND_MOBILE";

    /**
     * 绑定手机号
     *
     * @param callback
     */
    public static void bindMobile(String mobile, String code, RequestCallBack<ResponseAccountProfileCreditRemain> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_BIND_MOBILE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        // Signed text is the channel + mobile + code.
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + mobile + code));

        PostRequest request = new PostRequest(
                AOSURL.BIND_MOBILE,
                new PostBaseResListener<>(ResponseAccountProfileCreditRemain.class, callback),
                getEncryptedMap(params),
                2);
        String cookie = Utils_AOSCookie.loadCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeaders("Cookie", cookie);
        } else {
            LogUtil.e("张三", "该请求需要Cookie，但Cookie的值为空！");
        }
        request.setTag(ACTION_BIND_MOBILE);
        requestQueue.add(request);
    }

    /**  命令字：绑定/替换邮箱*/
    private static final String ACTION_BIND_EMAIL = "AOS_BIND_EMAIL";

    /**
     * 绑定/替换邮箱
     *
     * @param callback 回调
     */
    public static void bindEmail(String email, String code, RequestCallBack<ResponseAccountProfileCreditRemain> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        requestQueue.cancelAll(ACTION_BIND_EMAIL);
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("code", code);
        // replace_type is always "0" here, and it is not part of the signed text.
        params.put("replace_type", "0");
        params.put("sign", PublicUtil.getAOSSign(CHANNEL_VALUE + email + code));

        PostRequest request = new PostRequest(
                AOSURL.BIND_EMAIL,
                new PostBaseResListener<>(ResponseAccountProfileCreditRemain.class, callback),
                getEncryptedMap(params),
                2);
        String cookie = Utils_AOSCookie.loadCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeaders("Cookie", cookie);
        } else {
            LogUtil.e("张三", "该请求需要Cookie，但Cookie的值为空！");
        }
        request.setTag(ACTION_BIND_EMAIL);
        requestQueue.add(request);
    }

    /**  命令字：验证登录状态是否正常——返回uid  */
    private static final String ACTION_CHECK_LOGIN = "AOS_CHECK_LOGIN";

    /**
     * 验证登录状态是否正常——返回uid
     * @param callback
     */
    public static void checkLogin(RequestCallBack<ResponseAccountUID> callback) {

        if (callback == null) {
            LogUtil.e("张三", "callback == null");
        }
        //设置取消标记
        requestQueue.cancelAll(ACTION_CHECK_LOGIN);

        // Signs the channel text alone. The URL constant already contains channel and ends in
        // "&sign=", so the sign is simply appended to it.
        String sign = PublicUtil.getAOSSign("gongjiaopaipai");
        String newUrl = AOSURL.CHECK_LOGIN + sign;
        // As with getUserProfile, an empty body map is used and the parameters ride on the URL.
        PostRequest request = new PostRequest(newUrl,
                new PostBaseResListener<>(ResponseAccountUID.class, callback),
                new HashMap<String, String>(), 400);
        // The cookie is attached when present; an empty cookie is not logged here, unlike the
        // other cookie-bearing calls.
        String cookie = Utils_AOSCookie.loadCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeaders("Cookie", cookie);
        }
        request.setTag(ACTION_CHECK_LOGIN);
        requestQueue.add(request);
    }
    //endregion
}
