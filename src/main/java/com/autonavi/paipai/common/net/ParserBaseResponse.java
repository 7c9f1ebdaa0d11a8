/*
 * Turns a parsed response's code string into a ResponseCode value stored in response.mStatus.
 * parserMessage fills message only for codes outside the success and session groups. praserLogin
 * judges login replies separately, by code "E0" and desc.
 */
package com.autonavi.paipai.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.constant.ResponseCode;

/**
 * 说明：网络请求结果解析
 */
public class ParserBaseResponse {

    /* 解析返回结果的状态码*/
    public static int praserBaseResponse(Context context, BaseResponse response) {
        if (response == null) {
            return ResponseCode.RESPONSE_NULL; // -3
        }

        String code = response.code;
        // An empty code counts as success and clears message.
        if (TextUtils.isEmpty(code)) {
            response.mStatus = ResponseCode.SUCCESS;
            response.message = "";
            return response.mStatus;
        }
        // These eight codes count as success, and message is left untouched.
        if (code.equals("BS_CODE0000") || code.equals("BS_CODE2001") || code.equals("BS_CODE2002")
            ||code.equals("BS_CODE2003") || code.equals("BS_CODE2004") || code.equals("BS_CODE2017")
            ||code.equals("BS_CODE2018") || code.equals("BS_CODE2000")) {
            response.mStatus = ResponseCode.SUCCESS;
            return ResponseCode.SUCCESS;
        } else if(code.equals("SYSTEM_ERROR_0000") || code.equals("SYSTEM_ERROR_0001") || code.equals("SYSTEM_ERROR_0002")
                    || code.equals("SYSTEM_ERROR_0003")){
            // These four codes map to SESSION_FAILD (-5) without setting a message.
            response.mStatus = ResponseCode.SESSION_FAILD;
            return response.mStatus;
        }else{
            // Any other code, such as BS_CODE0002, becomes OTHER (-6) and gets its message from
            // parserMessage.
            response.mStatus = ResponseCode.OTHER;
            parserMessage(response);
            return response.mStatus;
        }
    }

    /* 根据返回结果的code生成提示信息*/
    public static void parserMessage(BaseResponse response) {
        String code = response.code;
        if(TextUtils.isEmpty(code)){
            response.message = "未发现状态码";
        } else if(code.equals("BS_CODE1000")){
            response.message = "系统内部异常，请稍后重试";
        } else if(code.equals("BS_CODE0002")){
            response.message = "系统版本不可用!";
        } else if(code.equals("BS_CODE0003")){
            response.message = "系统暂停服务!";
        } else if(code.equals("BS_CODE1000")){
            response.message = "参数未填写";
        }
        // The fallback applies only while message is empty, so a message already present is kept
        // for unlisted codes.
        if(TextUtils.isEmpty(response.message)){
            response.message = "系统未知错误，请稍后重试";
        }
    }

    /* 解析登录结果*/
    public static int praserLogin(BaseResponse response) {
        if (response == null) {
            return ResponseCode.RESPONSE_NULL; // -3
        }
        // "E0" succeeds only for a ContentUserInfo instance; otherwise it returns OTHER.
        if (!TextUtils.isEmpty(response.code) && response.code.equals("E0")) {
            if (!ContentUserInfo.class.isInstance(response)) {
                return ResponseCode.OTHER;
            } else {
                return ResponseCode.SUCCESS;
            }

        } else {
            // Any desc already present is kept; the default text is written only when desc is
            // empty.
            if (TextUtils.isEmpty(response.desc)) {
                response.desc ="登录失败";
            }
            return ResponseCode.OTHER;
        }
    }

}
