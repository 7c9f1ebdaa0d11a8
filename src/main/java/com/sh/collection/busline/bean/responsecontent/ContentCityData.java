/*
 * City lookup result: an adcode, the province, city and country names, and a list of
 * ContentCityChild sub-regions.
 */
package com.sh.collection.busline.bean.responsecontent;

import java.util.List;

public class ContentCityData {

    public String adcode;
    public String city;
    public String country;
    public String province;
    public List<ContentCityChild> child;

}
