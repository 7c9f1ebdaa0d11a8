// Stand-in for the AMap map SDK: a city of the offline map list (name and adcode).
package com.amap.api.maps.offlinemap;

public class City {
    private final String city;
    private final String adcode;

    City(String city, String adcode) {
        this.city = city;
        this.adcode = adcode;
    }

    public String getCity() {
        return city;
    }

    public String getAdcode() {
        return adcode;
    }
}
