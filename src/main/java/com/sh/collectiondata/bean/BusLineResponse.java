/*
 * Holds only constant result-code strings and no instance state.
 */
package com.sh.collectiondata.bean;

public class BusLineResponse {
    public static final String CODE_SUCCESS       = "BUS_LINE_ALERT0000";
    public static final String CODE_SAVE_SUCCESS  = "BUS_LINE_ALERT0001";//保存成功
    public static final String CODE_SAVE_NEW_SUCCESS  = "BUS_LINE_ALERT0006";

}
