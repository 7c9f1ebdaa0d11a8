/*
 * Payload of ResponseAdcode holding a single adcode string.
 */
package com.autonavi.paipai.common.bean.responsecontent;

public class ContentAdcode {
    public String adcode;//拍照时所在城市的adcode
}
