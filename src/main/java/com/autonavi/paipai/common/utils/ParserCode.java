/*
 * Maps a response code string to the kind of alert the UI shows. For example "SYSTEM_ERROR_0001"
 * gives Dialog, and a null or empty code falls through to Toast because the emptiness check runs
 * before startsWith.
 */
package com.autonavi.paipai.common.utils;

import android.text.TextUtils;

import com.autonavi.paipai.common.enums.AlertType;

/**
 * 根据接口返回的 code 决定提示方式
 */
public class ParserCode {

    /**
     * "BS_CODE0000"（成功）为 Normal；登录失效的 "SYSTEM_ERROR_000x" 为 Dialog；
     * 其他（含空 code）为 Toast
     */
    public static AlertType parserCode(String code) {
        if ("BS_CODE0000".equals(code)) {
            return AlertType.Normal;
        }
        if (!TextUtils.isEmpty(code) && code.startsWith("SYSTEM_ERROR_000")) {
            return AlertType.Dialog;
        }
        return AlertType.Toast;
    }
}
