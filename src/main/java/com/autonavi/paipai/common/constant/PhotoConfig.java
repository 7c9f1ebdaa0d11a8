/*
 * Two integer photo-retake thresholds, both set to 100.
 */
package com.autonavi.paipai.common.constant;

/**
 * 拍照配置文件
 */
public class PhotoConfig {
    public static final int MUST_RE_TAKE = 100;
    public static final int SUGGEST_RE_TAKE = 100;
}
