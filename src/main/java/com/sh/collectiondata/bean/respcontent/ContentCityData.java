/*
 * One region level with codes and names; child nests further ContentCityData levels, forming a
 * tree.
 */
package com.sh.collectiondata.bean.respcontent;

import java.util.List;

public class ContentCityData {
    public String adcode;
    public String county;
    public String city;
    public String province;
    public List<ContentCityData> child;
}
