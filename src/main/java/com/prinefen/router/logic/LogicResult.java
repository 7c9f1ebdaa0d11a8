/*
 * Immutable result of one logic run: code, data and message are fixed at construction.
 */
package com.prinefen.router.logic;

/**
 * 逻辑的结果：code 为 {@link #CODE_SUCCESS} 时成功，data 为逻辑交出的数据（失败时为失败的原因）。
 */
public class LogicResult {

    public static final int CODE_SUCCESS = 4;
    public static final int CODE_NETWORK_FAILURE = 5;
    public static final int CODE_FAILURE = 6;

    public final int code;
    public final Object data;
    public final String msg;

    public LogicResult(int code, Object data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isFailure() {
        // Any code but CODE_SUCCESS counts as failure, including CODE_NETWORK_FAILURE and codes
        // outside the three constants.
        return code != CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "LogicResult{code=" + code + ", data=" + data + ", msg=" + msg + "}";
    }
}
