/*
 * Collects app-wide constants: a source tag and business type, the extra key under which an H5
 * address is passed, H5 page addresses, task jump types, message action codes, broadcast action
 * names and a size value. Each H5 address is built by prefixing Urls.base_h5 to a page path, so
 * all of them follow that base address.
 */
package com.sh.collectiondata.constant;

import com.autonavi.paipai.common.net.Urls;

public class Const {

    /** 来源*/
    public static final String SOURCE ="GJXL";
    
    /**
     * 业务代码  1-线路信息
     */
    public static final int BUSINESSTYPE = 1;
    
    /** 跳转传递数据的key*/
    public static final String H5_URL_KEY = "h5url";
    
    /**
     * H5跳转
     */
    public static final class H5_URL {
        /** 统一路径，网页入口*/
    	public static final String H5_XSGL_GJPP_GJGF_PAGE_1 = Urls.base_h5 +"/xsgl/gjpp/gjgf.html?t=0";
    	/**
    	 * Only the t query parameter differs between these pages: 0, 2 and 5 here for the gjpp
    	 * path, and 0 to 3 below for the gjzpp path.
    	 */
    	public static final String H5_XSGL_GJPP_GJGF_PAGE_3 = Urls.base_h5 +"/xsgl/gjpp/gjgf.html?t=2";
    	public static final String H5_XSGL_GJPP_GJGF_PAGE_6 = Urls.base_h5 +"/xsgl/gjpp/gjgf.html?t=5";
    	
    	public static final String H5_XSGL_GJPPZ_GJGF_PAGE_1 = Urls.base_h5 +"/xsgl/gjzpp/gjgf.html?t=0";
    	public static final String H5_XSGL_GJPPZ_GJGF_PAGE_2 = Urls.base_h5 +"/xsgl/gjzpp/gjgf.html?t=1";
    	public static final String H5_XSGL_GJPPZ_GJGF_PAGE_3 = Urls.base_h5 +"/xsgl/gjzpp/gjgf.html?t=2";
    	public static final String H5_XSGL_GJPPZ_GJGF_PAGE_4 = Urls.base_h5 +"/xsgl/gjzpp/gjgf.html?t=3";
    }
    
    /**
     * 任务跳转类型（1：公交任务list 2：公交任务详情）
     * */
    public static final int TASK_LIST_ACTIVITY = 1;
    /**
     * The values 1 and 2 tell apart the two jump targets named above; they are ints, unlike the
     * string action codes that follow.
     */
    public static final int SOURCE_TASK_SUB_ACTIVITY = 2;
    /**
	 * 消息跳转类型(10：支持显示内容，11：显示跳转H5地址，12: 弹窗提示，知道啦，13：弹窗提示，点击查看详情，14：退出登录)
	 * */
    public static final class MessageActionType {
		/**
		 * These codes are strings, so compare them with equals rather than ==; 1 to 3 are
		 * notification actions and 10 to 14 are in-app message actions.
		 */
		public static final String NOTIFICATION_START_APP = "1";  //点击启动APP
		public static final String NOTIFICATION_TO_PAGE = "2";    //跳转指定界面
		public static final String NOTIFICATION_TO_URL = "3";     //跳转指定URL
		public static final String MSG_SHOW_CONTENT = "10";       //显示内容
		public static final String MSG_SHOW_H5 = "11";            //H5显示
		public static final String MSG_SHOW_DIALOG_KNOW = "12";   //弹框知道了
		public static final String MSG_SHOW_DIALOG_TOSEE = "13";  //弹框去查看
		public static final String MSG_SHOW_LOGIN_OUT = "14";  //退出登录
	}
    
    /**
     * 发送编辑广播
     */
    public static final String ACTION_BUSLINE_UP_LOAD = "BUSLINE_UP_LOAD";//编辑广播
    /**
     * Sender and receiver must use the same constant, since the action is matched by this exact
     * string.
     */
    public static final String ACTION_STATION_UP_LOAD = "STATION_UP_LOAD";//站点编辑广播
    
    public static final String ACTION_EXIT = "ACTION_EXIT";//退出登录
    public static final long s_lApkSize = 0;
}
