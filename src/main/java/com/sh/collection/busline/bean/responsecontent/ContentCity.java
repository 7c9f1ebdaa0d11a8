/*
 * Top-level city payload; its one city field holds the resolved region and its sub-regions.
 */
package com.sh.collection.busline.bean.responsecontent;

/**
 * 用于解析http、服务器数据
 */
public class ContentCity {

    public ContentCityData city;
}
