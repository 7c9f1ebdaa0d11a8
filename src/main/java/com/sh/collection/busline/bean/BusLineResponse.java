/*
 * Holds the string return codes sent by the server; ParserResponse compares response codes against
 * CODE_SUCCESS.
 */
package com.sh.collection.busline.bean;

public class BusLineResponse{

    /**
     * 公共返回码
     */
    public static final String CODE_SUCCESS = "BUS_LINE_ALERT0000";

    // 保存（提交）成功返回码
    public static final String CODE_SAVE_SUCCESS = "BUS_LINE_ALERT0001";
    
    // 保存新增路线的返回码
    public static final String CODE_SAVE_NEW_SUCCESS = "BUS_LINE_ALERT0006";
}
