/*
 * Wallet reply that receives code, timestamp and result as strings and converts them on demand in
 * the inherited getCode and isResult. Subclasses add the wallet payloads.
 */
package com.autonavi.paipai.common.bean.response;

import com.autonavi.paipai.common.utils.LogUtil;
import com.google.gson.annotations.SerializedName;

public class ResponseWallet extends ResponseCookie {
    @SerializedName("code")
    String code;
    @SerializedName("timestamp")
    String timestamp;
    @SerializedName("result")
    String result;

    @Override
    public long getCode() {
        // Long.valueOf throws NumberFormatException for null or non-numeric text such as "abc".
        // That is logged and -1 is returned, so -1 means unparseable.
        try {
            return Long.valueOf(code);
        } catch (Exception e) {
            LogUtil.e("张三", "强制转换出错！");
            e.printStackTrace();
        }
        return -1;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public boolean isResult() {
        try {
            // Boolean.valueOf yields true only for "true" in any letter case. "1", "yes" or null
            // give false.
            return Boolean.valueOf(result);
        } catch (Exception e) {
            LogUtil.e("张三", "强制转换出错！");
            e.printStackTrace();
        }
        return false;
    }
}
