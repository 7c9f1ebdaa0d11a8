// Stand-in for the AMap map SDK: a province of the offline map list with its cities.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
    private final String provinceName;
    private final String provinceCode;
    private final ArrayList<OfflineMapCity> cityList;

    OfflineMapProvince(String provinceName, String provinceCode, ArrayList<OfflineMapCity> cityList) {
        this.provinceName = provinceName;
        this.provinceCode = provinceCode;
        this.cityList = cityList;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }
}
