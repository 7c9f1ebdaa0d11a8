/*
 * Builds and queues the wallet, withdrawal and signing requests in two styles. The bill and amount
 * calls put a sign into a params map, pass it through getEncryptedMap, wrap the callback in a
 * cookie-saving proxy and add cookies to the header. The other calls pack user fields and
 * sessionid into one encontent string and add base params and a serviceid, then post to
 * Urls.paipai.OPEN_API. Most methods first cancel any queued request with their tag, so repeated
 * calls leave one pending. gotoAMap only launches an external map app by URI.
 */
package com.autonavi.paipai.common.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.response.ResponseCash;
import com.autonavi.paipai.common.bean.response.ResponseCashTotal;
import com.autonavi.paipai.common.bean.response.ResponseIsCashList;
import com.autonavi.paipai.common.bean.response.ResponseIsSign;
import com.autonavi.paipai.common.bean.response.ResponseSign;
import com.autonavi.paipai.common.bean.response.ResponseSubmitRealNameInfo;
import com.autonavi.paipai.common.bean.response.ResponseUnSign;
import com.autonavi.paipai.common.bean.response.ResponseWalletAmount;
import com.autonavi.paipai.common.bean.response.ResponseWalletBills;
import com.autonavi.paipai.common.bean.response.ResponseWalletIncomeStatistics;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EncontentUtil;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * requestQueue and getEncryptedMap are not declared here and come from the AOSRequestAccount
 * superclass chain.
 */
public class AOSRequestManager extends AOSRequestAccount {

    /**
     * 账单来源模块的id
     */
    private static final String SOURCE_ID_BUS_LINE = "20";
    /**
     * getBillDetailsFromBusStation sends this as source_id, while getBillDetailsFromBusLine sends
     * SOURCE_ID_BUS_LINE.
     */
    private static final String SOURCE_ID_BUS_STATION = "21";

    /**
     * 详情状态，审核中
     */
    public static final int BILL_DETAIL_STATUS_CHECKING = 1;
    /**
     * 详情状态，可提现
     */
    public static final int BILL_DETAIL_STATUS_CAN_WITHDRAW = 2;
    /**
     * 详情状态，提现中
     */
    public static final int BILL_DETAIL_STATUS_WITHDRAWING = 3;
    /**
     * 详情状态，支付失败
     */
    public static final int BILL_DETAIL_STATUS_PAY_FAILURE = 4;
    /**
     * 详情状态，提现完成
     */
    public static final int BILL_DETAIL_STATUS_WITHDREW_FINISH = 5;
    /**
     * 详情状态，已冻结
     */
    public static final int BILL_DETAIL_STATUS_FROZEN = 6;

    /**
     * 支付宝状态，可发起支付(已签约)
     */
    public static final int BILL_DETAIL_STATUS_PAY_CAN = 7;

    /**
     * 得到钱包流水明细
     */
    public static void getBillDetails(int pageNum, int pageSize, int status, @Nullable String sourceId, @Nullable String sourceMd5,
                                      RequestCallBack<ResponseWalletBills> callback) {

        // A null callback is only logged; execution continues and the request is still built and
        // queued.
        if (null == callback) {
            LogUtil.e("DevLog","callback == null");
        }

        // 取消之前重复的网络请求
        requestQueue.cancelAll("AOS_BILL_DETAIL");

        // Each filter is added only when it carries a value, so 0 or an empty string leaves that
        // key out of the request entirely.
        Map<String, String> params = new HashMap<>();

        // Example: pageNum 1, pageSize 20, status 0, sourceId "20" and sourceMd5 null give
        // pagenum=1, pagesize=20 and source_id=20 plus sign. status is omitted because 0 fails the
        // > 0 test.
        if (pageNum > 0) {
            params.put("pagenum", String.valueOf(pageNum));
        }
        if (pageSize > 0) {
            params.put("pagesize", String.valueOf(pageSize));
        }
        // The BILL_DETAIL_STATUS constants above are 1 to 7, so each of them passes this test.
        if (status > 0) {
            params.put("status", String.valueOf(status));
        }
        // TextUtils.isEmpty treats null and "" alike, so either skips the key.
        if (!TextUtils.isEmpty(sourceId)) {
            params.put("source_id", sourceId);
        }
        if (!TextUtils.isEmpty(sourceMd5)) {
            params.put("source_md5", sourceMd5);
        }

        // The sign is added after the filters into the same map, which is then passed whole to
        // getEncryptedMap.
        params.put("sign", PublicUtil.getAOSSign("AOS_SIGN_KEY_PLACEHOLDER"));

        // The callback is wrapped by getSaveCookieProxyCallback before reaching
        // PostBaseResListener with the response class. The last argument 2 equals
        // ReqModule.FRAME_PARAMS_NO_KEY.
        PostRequest request = new PostRequest("https://sns.wallet.example/ws/wallet/bills/",
                new PostBaseResListener<>(ResponseWalletBills.class, Utils_ProxyCallback.getSaveCookieProxyCallback(callback)),
                getEncryptedMap(params), 2);
        // Must stay equal to the cancelAll string above, otherwise repeat calls no longer drop the
        // earlier request.
        request.setTag("AOS_BILL_DETAIL");
        // Cookies go onto the header before queuing; the OPEN_API calls below skip this and send
        // sessionid inside encontent instead.
        Utils_AOSCookie.addCookieToHeader(request);
        requestQueue.add(request);
    }

    /**
     * Fixes source_id to SOURCE_ID_BUS_LINE; every other argument passes straight through to
     * getBillDetails.
     */
    public static void getBillDetailsFromBusLine(int pageNum, int pageSize, int status, @Nullable String sourceMd5,
                                                 RequestCallBack<ResponseWalletBills> callback) {
        getBillDetails(pageNum, pageSize, status, SOURCE_ID_BUS_LINE, sourceMd5, callback);
    }

    /**
     * Fixes source_id to SOURCE_ID_BUS_STATION; every other argument passes straight through to
     * getBillDetails.
     */
    public static void getBillDetailsFromBusStation(int pageNum, int pageSize, int status, @Nullable String sourceMd5,
                                                    RequestCallBack<ResponseWalletBills> callback) {
        getBillDetails(pageNum, pageSize, status, SOURCE_ID_BUS_STATION, sourceMd5, callback);
    }

    /**
     * 得到钱包金额基础信息
     */
    public static void getWalletAmount(RequestCallBack<ResponseWalletAmount> callback) {

        // As in getBillDetails, a null callback is only logged and the request still goes out.
        if (null == callback) {
            LogUtil.e("DevLog","callback == null");
        }

        // 取消之前重复的网络请求
        requestQueue.cancelAll("AOS_WALLET_AMOUNT");

        // Only the sign is sent; the amount query takes no filters.
        Map<String, String> params = new HashMap<>();
        params.put("sign", PublicUtil.getAOSSign("AOS_SIGN_KEY_PLACEHOLDER"));

        // Same pipeline as getBillDetails, with ResponseWalletAmount as the response class.
        PostRequest request = new PostRequest("https://sns.wallet.example/ws/wallet/amount/",
                new PostBaseResListener<>(ResponseWalletAmount.class, Utils_ProxyCallback.getSaveCookieProxyCallback(callback)),
                getEncryptedMap(params), 2);
        // Keep identical to the cancelAll string above.
        request.setTag("AOS_WALLET_AMOUNT");
        Utils_AOSCookie.addCookieToHeader(request);
        requestQueue.add(request);
    }

    //收入统计
    public static void getWalletIncomeStatistics(String username,RequestCallBack<ResponseWalletIncomeStatistics> callBack ) {
        // Unlike the two wallet calls above, a null callback or username returns before anything
        // is queued, and no callback fires.
        if (callBack == null || username == null){
            LogUtil.e("DevLog", "callBack == null || userName == null");
            return;
        }
        // EncontentUtil packs this map into the single encontent value. The key here is lowercase
        // username while the 6000xx calls use userName, so keep each spelling as it is.
        Map<String, String> encontentMap = new HashMap<String, String>();
        encontentMap.put("username",username);
        // If getSessionId throws, the exception is logged, sessionid is left out of encontent, and
        // the request is still sent.
        try {
            encontentMap.put("sessionid", Utils_AOSCookie.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("AOSRequestManager", "sessionId为空");
        }
        // Base params come from CommonReqParams; encontent and serviceid are added on top of them.
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("encontent", EncontentUtil.getEncontent(encontentMap));
        // OPEN_API is shared by several methods here; besides encontent, the serviceid (100052 in
        // this case) is what differs between them.
        params.put("serviceid","100052");
        // 取消之前重复的网络请求
        requestQueue.cancelAll("COMMON_GET_WALLET_INCOME_STATISTICS");
        // 新起一个网络请求
        PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<ResponseWalletIncomeStatistics>(
                ResponseWalletIncomeStatistics.class, callBack), params, 2);
        // No cookie header is added here; session data only travels as sessionid inside encontent.
        request.setTag("COMMON_GET_WALLET_INCOME_STATISTICS");
        requestQueue.add(request);
    }

    /**
     * 实名认证信息提交
     *
     * @param username 用户名Y
     * @param name 姓名Y
     * @param idnumber 身份证号Y
     * @param requestCallBack 回调
     *
     */
    public static void submitRealNameInfo(String username,String name,String idnumber,RequestCallBack<ResponseSubmitRealNameInfo> requestCallBack){
        // Only name and idnumber are checked. username and requestCallBack pass on even when null,
        // and returning here gives the caller no callback.
        if (name == null || idnumber == null){
            return;
        }
        Map<String, String> encontentMap = new HashMap<String, String>(5);
        encontentMap.put("username",username);
        encontentMap.put("name",name);
        encontentMap.put("idnumber",idnumber);
        // getUserInfo() must return a non-null object before this call, or this line throws.
        encontentMap.put("stoken", ConApplication.getUserInfo().getStoken());
        // serviceid 300017 is placed both inside encontent and as a plain parameter below.
        encontentMap.put("serviceid","300017");

        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("encontent", EncontentUtil.getEncontent(encontentMap));
        params.put("serviceid","300017");
        // 新起一个网络请求
        PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<ResponseSubmitRealNameInfo>(
                ResponseSubmitRealNameInfo.class, requestCallBack), params, 2);
        // No cancelAll runs first, so each submit adds its own request even while an earlier one
        // is pending.
        request.setTag("SUBMIT_REAL_NAME_INFO");
        requestQueue.add(request);
    }

    //跳转高德地图
    public static void gotoAMap(Activity activity){
        // startActivity throws ActivityNotFoundException when no installed app handles the
        // androidamap scheme. That case, and a null activity, end in the toast below instead of
        // propagating.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("androidamap://openFeature?" +
                    "featureName=Wallet&sourceApplication=Wallet"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonToast.showShortToast("请安装高德地图");
        }
    }

    //获取是否签约信息
    public static void isSign(RequestCallBack<ResponseIsSign> callBack ) {
        // userName is read from the logged-in user info rather than passed in, so getUserInfo()
        // must not return null here.
        String userName = ConApplication.getUserInfo().getUserName();
        if (callBack == null || userName == null){
            LogUtil.e("DevLog", "callBack == null || userName == null");
            return;
        }
        Map<String, String> encontentMap = new HashMap<String, String>();
        encontentMap.put("userName",userName);
        try {
            encontentMap.put("sessionid", Utils_AOSCookie.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("AOSRequestManager", "sessionId为空");
        }
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("encontent", EncontentUtil.getEncontent(encontentMap));
        // The 6000xx methods below share this flow and differ in serviceid, response class and
        // tag; sign also adds four more encontent fields.
        params.put("serviceid","600001");
        // 取消之前重复的网络请求
        requestQueue.cancelAll("COMMON_GET_IS_SIGN");
        // 新起一个网络请求
        PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<ResponseIsSign>(
                ResponseIsSign.class, callBack), params, 2);
        // Must match the cancelAll string above.
        request.setTag("COMMON_GET_IS_SIGN");
        requestQueue.add(request);
    }

    //获取可提现数据统计
    public static void cashTotal(RequestCallBack<ResponseCashTotal> callBack ) {
        // Same flow as isSign, with serviceid 600004 and tag COMMON_GET_CASH_TOTAL.
        String userName = ConApplication.getUserInfo().getUserName();
        if (callBack == null || userName == null){
            LogUtil.e("DevLog", "callBack == null || userName == null");
            return;
        }
        Map<String, String> encontentMap = new HashMap<String, String>();
        encontentMap.put("userName",userName);
        try {
            encontentMap.put("sessionid", Utils_AOSCookie.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("AOSRequestManager", "sessionId为空");
        }
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("encontent", EncontentUtil.getEncontent(encontentMap));
        params.put("serviceid","600004");
        // 取消之前重复的网络请求
        requestQueue.cancelAll("COMMON_GET_CASH_TOTAL");
        // 新起一个网络请求
        PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<ResponseCashTotal>(
                ResponseCashTotal.class, callBack), params, 2);
        request.setTag("COMMON_GET_CASH_TOTAL");
        requestQueue.add(request);
    }

//    获取提现列表
//    type=2对应serviceid 600005
//    type=3对应serviceid 600006
//    type=5对应serviceid 600007
    public static void cashList(int pageIndex,int pageSize, int type, RequestCallBack<ResponseIsCashList> callBack ) {
        String userName = ConApplication.getUserInfo().getUserName();
        if (callBack == null || userName == null){
            LogUtil.e("DevLog", "callBack == null || userName == null");
            return;
        }
        // The tag embeds type, so cancelAll only drops an earlier list request of the same type.
        // For example, type 3 gives COMMON_GET_CASH_LIST3, and a pending type 2 request is kept.
        String cookId = "COMMON_GET_CASH_LIST"+type;
        String serviceId = "";
        // type maps to serviceid as 2 to 600005, 3 to 600006 and 5 to 600007. Any other value
        // leaves serviceid as the empty string, and the request is still sent.
        switch (type){
            case 2:
                serviceId = "600005";
                break;
            case 3:
                serviceId = "600006";
                break;
            case 5:
                serviceId = "600007";
                break;
        }
        Map<String, String> encontentMap = new HashMap<String, String>();
        encontentMap.put("userName",userName);
        try {
            encontentMap.put("sessionid", Utils_AOSCookie.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("AOSRequestManager", "sessionId为空");
        }
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("encontent", EncontentUtil.getEncontent(encontentMap));
        params.put("serviceid",serviceId);
        // 取消之前重复的网络请求
        requestQueue.cancelAll(cookId);
        // 新起一个网络请求
        PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<ResponseIsCashList>(
                ResponseIsCashList.class, callBack), params, 2);
        request.setTag(cookId);
        requestQueue.add(request);
    }

//    提现
    public static void cash(RequestCallBack<ResponseCash> callBack ) {
        // Same flow as isSign, with serviceid 600008 and tag COMMON_GET_CASH.
        String userName = ConApplication.getUserInfo().getUserName();
        if (callBack == null || userName == null){
            LogUtil.e("DevLog", "callBack == null || userName == null");
            return;
        }
        Map<String, String> encontentMap = new HashMap<String, String>();
        encontentMap.put("userName",userName);
        try {
            encontentMap.put("sessionid", Utils_AOSCookie.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("AOSRequestManager", "sessionId为空");
        }
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("encontent", EncontentUtil.getEncontent(encontentMap));
        params.put("serviceid","600008");
        // 取消之前重复的网络请求
        requestQueue.cancelAll("COMMON_GET_CASH");
        // 新起一个网络请求
        PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<ResponseCash>(
                ResponseCash.class, callBack), params, 2);
        request.setTag("COMMON_GET_CASH");
        requestQueue.add(request);
    }


//    发起签约请求
public static void sign( String realName,String idCardNo,String alipayAccountNo,String mobile,RequestCallBack<ResponseSign> callBack  ) {
    // Only callBack and userName are checked; realName, idCardNo, alipayAccountNo and mobile go
    // into encontent as given, null included.
    String userName = ConApplication.getUserInfo().getUserName();
    if (callBack == null || userName == null){
        LogUtil.e("DevLog", "callBack == null || userName == null");
        return;
    }
    Map<String, String> encontentMap = new HashMap<String, String>();
    encontentMap.put("realName",realName);
    encontentMap.put("idCardNo",idCardNo);
    encontentMap.put("alipayAccountNo",alipayAccountNo);
    encontentMap.put("mobile",mobile);
    encontentMap.put("userName",userName);
    try {
        encontentMap.put("sessionid", Utils_AOSCookie.getSessionId());
    } catch (Exception e) {
        e.printStackTrace();
        LogUtil.i("AOSRequestManager", "sessionId为空");
    }
    Map<String, String> params = CommonReqParams.getBaseParams();
    params.put("encontent", EncontentUtil.getEncontent(encontentMap));
    params.put("serviceid","600002");
    // 取消之前重复的网络请求
    requestQueue.cancelAll("COMMON_GET_SIGN");
    // 新起一个网络请求
    PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<ResponseSign>(
            ResponseSign.class, callBack), params, 2);
    request.setTag("COMMON_GET_SIGN");
    requestQueue.add(request);
}


//解约
public static void unSign( RequestCallBack<ResponseUnSign> callBack ) {
    // Same flow as isSign, with serviceid 600003 and tag COMMON_GET_UN_CASH.
    String userName = ConApplication.getUserInfo().getUserName();
    if (callBack == null || userName == null){
        LogUtil.e("DevLog", "callBack == null || userName == null");
        return;
    }
    Map<String, String> encontentMap = new HashMap<String, String>();
    encontentMap.put("userName",userName);
    try {
        encontentMap.put("sessionid", Utils_AOSCookie.getSessionId());
    } catch (Exception e) {
        e.printStackTrace();
        LogUtil.i("AOSRequestManager", "sessionId为空");
    }
    Map<String, String> params = CommonReqParams.getBaseParams();
    params.put("encontent", EncontentUtil.getEncontent(encontentMap));
    params.put("serviceid","600003");
    // 取消之前重复的网络请求
    requestQueue.cancelAll("COMMON_GET_UN_CASH");
    // 新起一个网络请求
    PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<ResponseUnSign>(
            ResponseUnSign.class, callBack), params, 2);
    request.setTag("COMMON_GET_UN_CASH");
    requestQueue.add(request);
}

}
