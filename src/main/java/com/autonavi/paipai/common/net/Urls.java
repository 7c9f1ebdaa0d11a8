/*
 * Holds the endpoint addresses the app calls, grouped into nested classes by area: general and
 * account services, bus-line tasks, station tasks, and H5 page links. Most addresses are a base
 * host string joined with a path when their class is initialized, so editing a base changes every
 * address built from it but not those written as full literals. The bases are private static
 * fields exposed through getters. The paipai group's GET_CITY_INFO is assigned from this class's
 * static block rather than from its own declaration.
 */
package com.autonavi.paipai.common.net;

import com.autonavi.paipai.common.utils.LogUtil;

/**
 * 地址网络URL
 * 基础地址通过对应的get方法获取，line、station等分类下提供对外接口地址
 */
public class Urls {

    /**
     * Root of the account service. baseBossURL copies it and base_h5 extends it when their
     * declarations run, so a later change to base reaches neither.
     */
    private static String base = "https://boss-manager.example/";
    /**
     * Bus-line service root; the line group, paipai.GET_CITY_INFO and several paipai queries are
     * built on it.
     */
    private static String baseBuslineURL = "https://collect-line-app.example";//公交线路任务
    /**
     * Station service root, used by the station group, common.GET_SERVER_TIME and the
     * station-hosted paipai queries.
     */
    private static String baseStationURL = "https://collect-station-app.example";
    /**
     * Public and non-final, unlike the other bases; every H5 link below is base_h5 plus a page
     * path.
     */
    public static String base_h5 = base + "buslamb/";//公交DMB前段域名



    /**
     * Separate field seeded from base; the loginService, openapi and update addresses all derive
     * from it.
     */
    private static String baseBossURL=base;
    private static String BASE_GOLD_SHOP;


    /**
     * The getters return the current field values; the nested classes read the fields directly
     * instead.
     */
    public static String getBase() {
        return base;
    }

    public static String getBaseBuslineURL() {
        return baseBuslineURL;
    }

    public static String getBaseStationURL() {
        return baseStationURL;
    }

    public static String getBaseBossURL() {
        return baseBossURL;
    }


    public static String getBase_h5() {
        return base_h5;
    }

    public static String getBaseGoldShop() {
        return BASE_GOLD_SHOP;
    }

    static {
        // Logged once, when Urls is first initialized.
        LogUtil.i("李明", "当前为正式环境");
        // GET_CITY_INFO has no initializer, so this value survives whichever of Urls or paipai is
        // initialized first. If paipai starts first, its read of baseBossURL triggers this block
        // while paipai is still initializing, and the write is kept.
        paipai.GET_CITY_INFO = baseBuslineURL;
    }


    /**
     * Mixed general addresses. The non-final fields GET_CITY_INFO, UPGRADE_URL, GET_HEADER_DATA
     * and HOT_QUESTION_URL can be reassigned by callers; the final ones are fixed when the class
     * initializes.
     */
    public static final class paipai {
        public static String GET_CITY_INFO;
        /**
         * Because baseBossURL is not final, these concatenations run when paipai initializes and
         * are not compile-time constants.
         */
        public static final String OPEN_API = baseBossURL + "openapi";//开放接口
        /**
         * Full literal, independent of every base in this class.
         */
        public static final String GET_TAOBAO_TOKEN = "https://oauth.taobao.com/token";
        public static String UPGRADE_URL = baseBossURL + "Bus_System/update/android.json";//升级URL
        /**
         * Same address as common.LOGIN_URL, since both are baseBossURL plus "loginService".
         */
        public static String GET_HEADER_DATA = baseBossURL + "loginService";
        public static final String GOLD_SHOP_URL = BASE_GOLD_SHOP+"/services/prize/queryZonePrizies.do";
        public static final String GOLD_SHOP_BANNER_URL = BASE_GOLD_SHOP+"/services/activity/query.do";
        public static String HOT_QUESTION_URL = base_h5 + "/rddy/rddy.html";
        public static final String H5_CASH_GUIDE = base_h5 + "/xsgl/second.html?main=txcz";//提现指南
        public static final String H5_HOW_TO_PLAY =  base_h5 + "/level/rule.html";//等级攻略
        public static final String H5_HOW_TO_UPGRADE =  base_h5 + "/gold/rule.html";//淘金攻略
        /**
         * The username query value is left empty here, so the full link needs the user name
         * appended.
         */
        public static final String H5_COLLECTION_GRADE = base_h5+"/user/level.html?username=";//等级攻略
        public static final String H5_NOVICE_HELP =  base_h5 + "/xsgl/index.html";//新手帮助
        public static final String H5_NoVICE_HELP_BUSLINE =  base_h5 + "/xsgl/second.html?main=gjpp";//公交新手帮助

        /** 查询公交任务是否有新增任务*/
        public static final String GET_BUSLINE_NEW_COUNT = baseBuslineURL + "/services/lineQuery/getNewTaskCount";
        /**
         * Uses the station host, unlike the neighbouring line queries on the bus-line host;
         * QUERY_ALL_TASK_SUG and QUERY_TASK_COUNT_BY_XY do the same.
         */
        public final static String QUERY_ALL_TASK = baseStationURL+"/services/task/v2/queryAllTask";
        public static final String QUERY_BATCH_LIST = baseBuslineURL + "/services/lineQuery/queryBatchList";
        public static final String QUERY_LINE_TASK_LIST = baseBuslineURL + "/services/lineQuery/queryLineTaskList";
        public static final String QUERY_ALL_TASK_SUG = baseStationURL+"/services/task/queryAllTaskSug";
        public static final String GET_BUSLINE_TRACK = baseBuslineURL + "/services/lineQuery/getBusLineTrack";
        public static final String QUERY_TASK_COUNT_BY_XY = baseStationURL+"/services/task/queryTaskCountByXY";

        /**
         * Same string as OPEN_API.
         */
        public static final String ROOT_CHECK = OPEN_API;

    }

    /**
     * Account, login and wallet addresses. The loginService and openapi ones derive from
     * baseBossURL, GET_SERVER_TIME from the station host, and the aos-prefixed ones from aosHost.
     */
    public static final class common {
        public static final String LOGIN_URL = baseBossURL + "loginService";//pc端民工登陆接口
        /**
         * REGISTER and LOGIN_AOS are full literals on their own host, so they do not follow
         * aosHost.
         */
        public static final String REGISTER = "https://sns-testing.example/ws/pp/account/register";
        public static final String LOGIN_AOS = "https://sns-testing.example/ws/pp/account/login/";
        public static final String REPORT_DEVICE = baseBossURL + "openapi";
        public static final String GET_SERVER_TIME = baseStationURL+"/services/common/getSysdate";

        private static final String aosTestHost = "https://sns-testing.example/";
        private static final String aosOfficialHost = "https://sns.example/";
        /**
         * Selects the host that every aos-prefixed address below is built on. It is final and set
         * to the official host, so switching hosts means editing this line.
         */
        private static final String aosHost = aosOfficialHost;

        /**
         * -----------------交易中心接口
         */

        /** 客户端注册*/
        public static final String aosRegister =	aosHost + "/ws/pp/account/register";

        /** 客户端登录*/
        public static final String aosLogin =	aosHost + "ws/pp/account/login/";

        /** taobao登录*/
        public static final String aosLoginByTaobao = aosHost + "ws/pp/provider/login/taobao/";

        /** mobile快捷登录*/
        public static final String aosMobileQuickLogin = aosHost + "ws/pp/account/login/mobile/";
        /** 检查登录态*/
        public static final String aosCheckLogin = aosHost + "ws/pp/account/check-login/";

        /** 客户端登出*/
        public static final String aosLogout = aosHost + "ws/pp/account/logout/";

        /** 重置密码*/
        public static final String aosResetPassword = aosHost + "ws/pp/account/password/reset/";

        /** 更新密码前验证验证码*/
        public static final String aosVerifyCheck = aosHost + "ws/pp/verifycode/check/";

        /** 更新登录密码*/
        public static final String aosUpdatePassword = aosHost + "ws/pp/account/password/update/";

        /** 获取验证码*/
        public static final String aosVerifyCode = aosHost + "ws/pp/verifycode/get/";

        /** 获取用户资料*/
        public static final String aosGetUserProfile = aosHost + "ws/pp/account/profile/get/";

        /** 更新用户资料*/
        public static final String aosUpdateProfile = aosHost + "ws/pp/account/profile/update/";

        /** 绑定邮箱*/
        public static final String aosBindEmail = aosHost + "ws/pp/contact/bind/email/";

        /** 绑定手机*/
        public static final String aosBindMobile = aosHost + "ws/pp/contact/bind/mobile/";

        /** 关闭账户*/
        public static final String aosCloseAccount = aosHost + "ws/pp/account/close/";

        /*----------------------------钱包接口--------------------------------------------------*/

        /**获取金额*/
        public static final String aosWalletAmount =	aosHost + "ws/wallet/amount/";

        public static final String aosCashout = aosHost + "ws/wallet/cashout/stat/info";
        public static final String aosBillDetail =	aosHost + "ws/wallet/bills/";


    }

    /**
     * Bus-line task endpoints, all on baseBuslineURL, followed by H5 guide pages on base_h5.
     */
    public static final class line {
        public static final String TO_BE_SUBMIT_TASK = baseBuslineURL + "/services/lineQuery/queryUnSubmitTask";//未提交与未审核任务列表,根据城市等条件查询
        public static final String UN_AUDITED_LIST = baseBuslineURL + "/services/lineQuery/v2/task/unAuditedList";//未提交与未审核任务列表,根据城市等条件查询
        public static final String AUDITED_LIST = baseBuslineURL + "/services/lineQuery/v2/task/auditedList";//已提交与审核任务列表,根据城市等条件查询
        public static final String GET_CITY_BY_XY = baseBuslineURL + "/services/lineQuery/getCityByXY";//根据经纬度获取CITY信息
        public static final String QUERY_LINE_BY_LINE_NAME = baseBuslineURL + "/services/lineQuery/queryLineBylineName";//根据传入的线路名称，查询当前城市已采集线路
        public static final String QUERY_NEW_AND_COUNT_DOWN = baseBuslineURL + "/services/lineQuery/queryNewAndCountDown";//获取任务倒计时,此处是查询紧急任务与新任务个数
        public static final String SERVICES_REWARD_LIST = baseBuslineURL + "/services/reward/list";//任务中心奖励列表
        public static final String SERVICES_REWARD_ATTEND = baseBuslineURL + "/services/reward/attend";//申请任务中心
        public static final String SERVICES_QUERY_LINE_BY_XY = baseBuslineURL + "/services/lineQuery/queryLineByXY";//获取抢任务列表
        public static final String SERVICES_QUERY_LINE_TASK = baseBuslineURL + "/services/lineQuery/queryLineTask";//根据唯一标识，轨迹时间与，行驶方向获取线路信息
        public static final String SERVICES_QUERY_PUSHED_TASKS = baseBuslineURL + "/services/lineQuery/queryPushedTasks";//紧急任务与新任务消息推送、声音播报
        public static final String SERVICES_BUS_LOCK_TASK = baseBuslineURL + "/services/bus/lockTask";//锁单
        /**
         * Same address as SERVICES_GET_UPFILE_UPLOAD, so both constants name one upload path.
         */
        public final static String UP_LOAD_TASK = baseBuslineURL + "/services/upfile/upload";//上传任务轨迹文件
        public final static String UP_LOAD_GET_SIZE = baseBuslineURL +"/services/upfile/getSize";//上传任务轨迹大小设置接口
        public static final String SERVICES_BUS_UN_LOCK_TASK = baseBuslineURL + "/services/bus/unLockTask";//解锁单
        public static final String SERVICES_GET_SYS_DATE = baseBuslineURL + "/services/lineQuery/getSysdate";//获取服务器端系统时间
        public static final String SERVICES_QUERY_NEAR_TASK_COUNT = baseBuslineURL + "/services/lineQuery/queryNearTaskCount";//查询经纬度周围公交任务个数
        public static final String UP_LOAD_NEW_LINE = baseBuslineURL + "/services/bus/newTheLine";//上报开新任务
        public static final String RENAME_THE_LINE = baseBuslineURL + "/services/bus/renameTheLine";
        public static final String OFF_THE_LINE = baseBuslineURL + "/services/bus/offTheLine";
        public static final String UP_LOAD_ERROR_LOG = baseBuslineURL + "/services/bus/appLog";
        public static final String SERVICES_UNLOCK_COMMENT = baseBuslineURL + "/services/bus/unLockComment";
        public static final String SERVICES_GET_UPFILE_UPLOAD = baseBuslineURL + "/services/upfile/upload";
        public static final String SERVICES_POST_POSITION_DATA_TRANS = baseBuslineURL + "/services/lineQuery/positionDataTrans";//坐标转换
        /***************************************h5页面***********************************************************************/
        public static final String GET_STRATEGY_H5 = base_h5 + "xsgl/second.html?main=gjpp&hide=true";
        /**
         * Ends with "?", leaving the query string to be appended by whoever opens the page;
         * H5_UNLOCK_COMMENT in the station group is built the same way.
         */
        public static final String UNLOCK_COMMENT_H5 = base_h5 + "unlock/unLockComment.html?";
        public static final String GET_RULE_X1 = base_h5 + "rule/rule_x1.html";
        public static final String GET_RULE_X2 = base_h5 + "rule/rule_x2.html";
        public static final String GET_RULE_X3 = base_h5 + "xsgl/newguide/index.html?type=1";

        /**
         * GET_TASK_TYPE_12 and GET_TASK_TYPE_15 share a page and differ only in the type=1 query.
         */
        public static final String GET_TASK_TYPE_11 = base_h5 + "xsgl/sl-scz/unfind.html";
        public static final String GET_TASK_TYPE_12 = base_h5 + "xsgl/sl-scz/scz.html";
        public static final String GET_TASK_TYPE_13 = base_h5 + "xsgl/sl-scz/cnj.html";
        public static final String GET_TASK_TYPE_14 = base_h5 + "xsgl/sl-scz/tjz.html";
        public static final String GET_TASK_TYPE_15 = base_h5 + "xsgl/sl-scz/scz.html?type=1";
    }

    /**
     * Station task endpoints on baseStationURL. The reward list and attend paths match their
     * line-group counterparts but use the station host.
     */
    public static final class station {
        public static final String GET_USER_INFO = baseStationURL+"/services/task/getUserInfo";//获取民工信息
        public static final String GET_UN_LOCK_TASK = baseStationURL+"/services/task/v2/unLockTask";//申请解锁任务
        public static final String GET_LOCK_TASK = baseStationURL + "/services/task/v2/lockTask";//首页“申请任务”获取锁单信息和搜索关键词结果中每个站点任务的申请任务使用同一接口参数的
        public static final String GET_STOP_TASK = baseStationURL+"/services/task/queryTask";//根据经纬度范围查询采集任务列表列表
        public final static String GET_AD_CODE = baseStationURL +"/services/common/getAdCode";//根据经纬度信息，获取对应的区域代码
        /** 任务中心奖励列表*/
        public final static String GET_TASK_CENTER = baseStationURL +"/services/reward/list";
        /** 申请任务使用接*/
        public final static String ROB_TASK_CENTER = baseStationURL +"/services/reward/attend";
        /** 关键词搜索*/
        public final static String GET_SUG = baseStationURL+"/services/task/queryTaskSug";
        /** 根据经纬度查询任务*/
        public final static String GET_NEAR_STOP_TASK = baseStationURL+"/services/task/queryTaskByXY";
        /** 上传自己轨迹文件*/
        public static String getUploadUrl() {
            // Built on each call rather than stored, so it reads baseStationURL at call time;
            // getUploadUrlOld is the same path without the v2 segment.
            return baseStationURL +"/services/coll/v2/uploadFile";
        }
        public static String getUploadUrlOld() {
            return baseStationURL +"/services/coll/uploadFile";
        }
        /** 获取自己轨迹文件上传大小*/
        public static String getUploadSizeUrl() {
            return baseStationURL +"/services/coll/getUploadSize";
        }

        /**7.已申请未提交的任务查询*/
        public final static String GET_UN_SUBMIT_LIST = baseStationURL+"/services/task/unSubmitList";
        /**6.已提交未审核*/
        public final static String GET_TOBE_COMMIT = baseStationURL+"/services/task/unAuditList";
        /**8.已提交已审核*/
        public final static String GET_COMMITTED = baseStationURL+"/services/task/v2/auditedList";
        public final static String UNLOCK_COMMENT = baseStationURL + "/services/task/unLockComment";
        public static final String GET_TASK_STATION_INFO = baseStationURL + "/services/task/getTaskStationInfo";//点击站点信息查询任务
        public static final String H5_UNLOCK_COMMENT = base_h5 + "/unlock/stationUnLockComment.html?";
    }

    /**
     * Declares no members, so no subway addresses are defined.
     */
    public static final class subway {
    }
}
