/*
 * Compares six-digit adcodes at city level and maps them to the city code. Codes starting with 11,
 * 31, 12 or 50 are grouped by their first two digits, and all other codes by their first four.
 */
package com.autonavi.paipai.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdCodeUtil {

    /**
     * 判断两个城市是否相同，直辖市比较前两位，其他城市比较前四位
     *
     * @param itemCityCode filter 赋值的城市
     * @param mCityCode    地图中心点城市
     */
    public static boolean isSamePart(String itemCityCode, String mCityCode) {
        if (TextUtils.isEmpty(itemCityCode) || TextUtils.isEmpty(mCityCode)) {
            // A missing or short code counts as a match, so incomplete data never fails the
            // comparison.
            return true;
        }
        if (itemCityCode.length() < 6 || mCityCode.length() < 6) {
            return true;
        }
        // Example: "110105" compared with "110000" starts with "11" and shares that prefix, so the
        // result is true.
        if ((itemCityCode.startsWith("11") || itemCityCode.startsWith("31")
                || itemCityCode.startsWith("12") || itemCityCode.startsWith("50"))
                && itemCityCode.startsWith(mCityCode.substring(0, 2))) {//直辖市 前两位相同
            return true;
        }

        // Example: "330106" against "330100" shares "3301", so true; against "320100" it is false.
        if (itemCityCode.startsWith(mCityCode.substring(0, 4))) {//前四位相同则为市级相同
            return true;
        } else {
            return false;
        }

    }

    /**
     * 根据adcode获取所在城市的adcode
     *
     * @return 某个城市adcode
     */
    public static String getMaxAdcodeByCity(String adCode) {
        if (TextUtils.isEmpty(adCode)) {
            return "";
        }
        Pattern p = Pattern.compile("^\\d{6}$");
        Matcher m = p.matcher(adCode);
        boolean b = m.matches();
        // Only exactly six digits pass, so "12345" or "33010a" gives "".
        if (!b) {
            return "";
        }
        if (adCode.startsWith("11") || adCode.startsWith("31")
                || adCode.startsWith("12") || adCode.startsWith("50")) {//直辖市 前两位为adcode
            // Example: "110105" gives "110000", while "330106" goes to the else branch and gives
            // "330100".
            return adCode.substring(0, 2) + "0000";
        } else {
            return adCode.substring(0, 4) + "00";
        }
    }
}
