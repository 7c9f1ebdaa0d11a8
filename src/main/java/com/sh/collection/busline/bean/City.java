/*
 * Turns a JSON reply into a list of cities and records the top city's region code in shared state.
 */
package com.sh.collection.busline.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class City {
    public String name;
    public String adcode;
    
    /**
     * Expects data.city, and its child array, to be present; optJSONObject and optJSONArray return
     * null for a missing key, so the chained calls would throw NullPointerException. The first
     * list element is always data.city itself, followed by one element for each child in array
     * order.
     */
    public static ArrayList<City> parseToCitys(JSONObject jsobj){
        ArrayList<City> citys = new ArrayList<City>();
        City city = new City();
        city.adcode = jsobj.optJSONObject("data").optJSONObject("city").optString("adcode", "-1");
        city.name = jsobj.optJSONObject("data").optJSONObject("city").optString("county", "");
        // Name falls back from county to city to province. For example, county "" and city "X"
        // give the name "X"; if all three are empty, the name stays "".
        if(TextUtils.isEmpty(city.name)) city.name = jsobj.optJSONObject("data").optJSONObject("city").optString("city", "");
        if(TextUtils.isEmpty(city.name)) city.name = jsobj.optJSONObject("data").optJSONObject("city").optString("province", "");
        // Side effect: every call overwrites the shared Const.currentAdcode with the top city's
        // code, or with "-1" if it has none.
        Const.currentAdcode = city.adcode;
        citys.add(city);
        JSONArray array = jsobj.optJSONObject("data").optJSONObject("city").optJSONArray("child");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            city = new City();
            city.adcode = obj.optString("adcode", "-1");
            city.name = obj.optString("county", "");
            if(TextUtils.isEmpty(city.name)) city.name = obj.optString("city", "");
            // Unlike the top city, a child with no county, city or province gets a fixed
            // placeholder name rather than "".
            if(TextUtils.isEmpty(city.name)) city.name = obj.optString("province", "未知");
            citys.add(city);
        }
        return citys;
    }
}
