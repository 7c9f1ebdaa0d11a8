/*
 * Shared constants for the network layer: the parameter encoding, the success code, the response
 * keys for error and data fields, a code for malformed JSON, and three request URL type ids.
 */
package com.autonavi.paipai.common.network;

import com.autonavi.gxdlib.anynetwork.AnyConfig;

public class GDNetworkConfig extends AnyConfig {
    public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    public static final int RESPONSE_CODE_SUCCESS = 0;
    public static final String RESPONSE_KEY_ERROR_MSG = "errinfo";
    public static final String RESPONSE_KEY_ERROR_NUM = "errno";
    public static final String RESPONSE_KEY_DATA = "data";
    public static final int RESPONSE_CODE_JSON_FORMAT_EEROR = -999;

    public final static int REQUEST_URL_TYPE_TAOJIN = 1;
    public final static int REQUEST_URL_TYPE_AOS = 2;
    public final static int REQUEST_URL_TYPE_OTHER = 3;
}
