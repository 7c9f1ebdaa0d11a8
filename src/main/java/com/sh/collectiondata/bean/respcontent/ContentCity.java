/*
 * Wraps a single ContentCityData, reached through the public city field.
 */
package com.sh.collectiondata.bean.respcontent;

public class ContentCity {
    public ContentCityData city;
}
