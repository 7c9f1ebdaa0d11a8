/*
 * Process-wide mutable static state shared between classes; City.parseToCitys writes
 * currentAdcode.
 */
package com.sh.collection.busline.bean;

import java.util.ArrayList;

public class Const {
    public static ArrayList<City> allCitys = new ArrayList<City>();
    /**
     * Null until City.parseToCitys runs.
     */
    public static String currentAdcode;
    
    /**
     * Starts at -1.
     */
    public static long serviceTime = -1;
    
    //根据最后采集情况是否提示
    public static boolean showBuslineError = false;
}
