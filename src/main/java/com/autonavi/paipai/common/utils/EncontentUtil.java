/*
 * Produces the encontent string by handing the parameter map directly to Encrypt.endcodeMapData
 * and returning its result.
 */
package com.autonavi.paipai.common.utils;

import java.util.Map;

/**
 * The inner parameters of an openapi call ("encontent"): Base64 of RC4 of the JSON of the map,
 * the same encoding as the encrypted Volley modules.
 */
public class EncontentUtil {

    public static String getEncontent(Map<String, String> params) {
        return Encrypt.endcodeMapData(params);
    }
}
