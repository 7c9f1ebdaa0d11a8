/*
 * One sub-region inside ContentCityData, giving its adcode and its province, city and county names
 * as strings.
 */
package com.sh.collection.busline.bean.responsecontent;

/**
 * 用于解析http获取城市位置
 */
public class ContentCityChild {

    public String adcode;
    public String city;
    public String county;
    public String province;

}
